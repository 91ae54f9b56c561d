/*
 * Tests the remote-control module against a set-up MainActivity. The tests cover key events
 * dispatched through the activity, input-mode and focus events sent to JS, system bar colours and
 * immersive behaviour, orientation, picture-in-picture, and fetching a dev script over HTTP.
 * start() takes "WFRemote" from the app's React context and records every JS event as "name data".
 * Several tests compare that list exactly, so both the order and the number of events matter.
 */
package com.calvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import com.calvino.remote.RemoteControlModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jsside.PageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
  private MainActivity activity;
  private ReactApplicationContext context;
  private RemoteControlModule remote;
  private List<String> events;
  private WebView web;
  private Button button;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    context = ((MainApplication) activity.getApplication()).getReactHost().getCurrentReactContext();
    remote = (RemoteControlModule) context.getNativeModule("WFRemote");
    // The listener is added after the activity is set up, so only events caused by each test's own
    // actions are recorded.
    events = Js.events(context);
  }

  /** What JS would render: a WebView above a button. */
  private void renderPage() {
    // The page is added to the first child of the content view. Each view gets a fixed 400x200
    // size so the button sits directly below the WebView.
    LinearLayout page = new LinearLayout(activity);
    page.setOrientation(LinearLayout.VERTICAL);
    web = new PageView(activity);
    button = new Button(activity);
    // Lets requestFocus reach the button even when the window is in touch mode.
    button.setFocusableInTouchMode(true);
    page.addView(web, new LinearLayout.LayoutParams(400, 200));
    page.addView(button, new LinearLayout.LayoutParams(400, 200));
    ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(page);
    // Idling for a second lets layout and focus handling run before the test acts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void remoteKeysReachJsAndCapturedOnesStop() {
    JavaOnlyArray keys = new JavaOnlyArray();
    keys.values.add("KEYCODE_DPAD_UP");
    // Only DPAD_UP is captured. dispatchKeyEvent returns true for it and false for the uncaptured
    // DPAD_DOWN.
    remote.captureKeys(keys);
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
    String up = KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_UP);
    assertTrue(events.contains("WFRemoteKey {key=" + up + ", action=down, repeat=0}"));
    // Not a remote key: not reported.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    // Exactly three events so far; KEYCODE_A added none.
    assertEquals(3, events.size());
  }

  @Test
  public void inputModeChangesOnHoverThenKey() {
    // Two hovers from a mouse source followed by a D-pad key must yield mode=pointer then
    // mode=keys as the first two events, so the repeated hover emits no second pointer event.
    MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 5, 5, 0);
    hover.setSource(InputDevice.SOURCE_MOUSE);
    activity.dispatchGenericMotionEvent(hover);
    activity.dispatchGenericMotionEvent(hover);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    assertEquals(List.of("WFRemoteInputMode {mode=pointer}", "WFRemoteInputMode {mode=keys}"),
        events.subList(0, 2));
  }

  @Test
  public void focusIntoAndOutOfAWebViewReachesJs() {
    renderPage();
    web.requestFocus();
    button.requestFocus();
    // Focus entering and then leaving the WebView gives exactly these two events.
    assertEquals(List.of("WFRemoteFocus {web=true}", "WFRemoteFocus {web=false}"), events);
  }

  @Test
  public void focusWebViewThenReleaseFocusDown() {
    renderPage();
    remote.focusWebView();
    assertTrue(web.hasFocus());
    // "down" is expected to move focus from the WebView to the button below it.
    remote.releaseFocus("down");
    assertTrue(button.isFocused());
  }

  @Test
  public void systemBarsTakeTheColour() {
    // The colour applies to both bars, and the true flag is expected to turn on light status bar
    // appearance. setStatusBarStyle("light") then turns that appearance off.
    remote.setSystemBars("#336699", true);
    assertEquals(Color.parseColor("#336699"), activity.getWindow().getStatusBarColor());
    assertEquals(Color.parseColor("#336699"), activity.getWindow().getNavigationBarColor());
    WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
    assertTrue(bars.isAppearanceLightStatusBars());
    remote.setStatusBarStyle("light");
    assertFalse(bars.isAppearanceLightStatusBars());
  }

  @Test
  public void immersiveHidesTheSystemBarsUntilASwipe() {
    remote.setImmersive(true);
    WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
    // Immersive mode is expected to hide the bars with the behaviour that lets a swipe show them
    // for a moment.
    assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
  }

  @Test
  public void orientation() {
    // landscape and portrait map to the sensor variants, and auto maps to FULL_USER.
    remote.setOrientation("landscape");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    remote.setOrientation("portrait");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    remote.setOrientation("auto");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
  }

  @Test
  public void pictureInPictureWhereTheDeviceHasIt() throws Exception {
    // Without the picture-in-picture feature the call resolves false. Once the feature is
    // declared, it resolves true and the activity is in that mode.
    Js without = new Js();
    remote.enterPip(without);
    assertEquals(false, without.await().value);
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    Js with = new Js();
    remote.enterPip(with);
    assertEquals(true, with.await().value);
    assertTrue(activity.isInPictureInPictureMode());
  }

  @Test
  public void devScriptIsFetchedAndKept() throws Exception {
    // Binds to an ephemeral loopback port. Only /dev.js has a handler, so /none.js gets the
    // server's 404.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/dev.js", exchange -> {
      byte[] body = "console.log(1)".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      Js loaded = new Js();
      // The second argument names the file kept under filesDir, which the next assertion reads
      // back.
      remote.loadDevScript(base + "/dev.js", "dev.js", loaded);
      assertEquals("console.log(1)", loaded.await().value);
      assertEquals("console.log(1)", Files.readString(new File(activity.getFilesDir(), "dev.js").toPath()));
      Js missing = new Js();
      remote.loadDevScript(base + "/none.js", "none.js", missing);
      // A failed fetch rejects with E_DEV_SCRIPT and a non-null message.
      assertEquals("E_DEV_SCRIPT", missing.await().code);
      assertNotEquals(null, missing.message);
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }
}
