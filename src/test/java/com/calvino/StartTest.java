/*
 * Robolectric tests of how the app starts and reacts once running. One test starts MainActivity
 * and checks its theme, the React packages, the native modules and the current activity. The
 * others check that loopback URLs bypass the proxy, that memory trimming clears the image cache,
 * and that an Escape key-up sends the task to the back. Every test shares the application object
 * that Robolectric creates for the run, and reaches the React host through it.
 */
package com.calvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.view.KeyEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * Cast to the app's class so the tests can reach both React hosts and onTrimMemory.
   */
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  @Test
  public void startsWithTheAppsPackagesAndModules() {
    // setup() runs create, start and resume, so the activity delegate has set the root view and
    // passed the activity to the React context.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    assertEquals(AppResources.style.AppTheme, activity.getThemeResId());
    assertTrue(activity.isResumed());
    List<ReactPackage> packages = app.getReactNativeHost().getPackages();
    // Counts every package the host lists, including library packages that add no modules, so this
    // number and the module names below differ.
    assertEquals(23, packages.size());
    Set<String> names = new TreeSet<>();
    // The first getCurrentReactContext call builds the context and registers each package's
    // modules under their names.
    for (NativeModule module : app.getReactHost().getCurrentReactContext().getNativeModules()) {
      names.add(module.getName());
    }
    assertEquals(Set.of("WfPhoto", "WfProfile", "WFDownloads", "WFRemote", "WFLan", "WFSmb"), names);
    // onHostResume during setup stores the activity in the React context.
    assertEquals(activity, app.getReactHost().getCurrentReactContext().getCurrentActivity());
  }

  @Test
  public void loopbackSkipsProxiesAndOtherHostsUseThePreviousSelector() throws Exception {
    // With a proxy host set and nonProxyHosts empty, the JDK's own selector would proxy every
    // host, loopback included.
    System.setProperty("http.proxyHost", "proxy.invalid");
    System.setProperty("http.nonProxyHosts", "");
    try {
      for (String url : new String[] {"http://localhost/", "http://127.0.0.1/", "http://[::1]/"}) {
        assertEquals(List.of(Proxy.NO_PROXY), ProxySelector.getDefault().select(new URI(url)));
      }
      // A non-loopback host is handed to the earlier selector, which returns the HTTP proxy from
      // the properties.
      assertEquals(Proxy.Type.HTTP, ProxySelector.getDefault().select(new URI("http://example.org/")).get(0).type());
    } finally {
      // Cleared even when an assertion fails, because system properties outlive the test.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.nonProxyHosts");
    }
  }

  @Test
  public void trimsImageMemoryFromRunningLow() {
    // One entry in the pipeline's memory cache is enough to show whether a trim level clears it.
    Fresco.getImagePipeline().memoryCache.put("a", new Object());
    // At the moderate level the entry must stay, while at running-low the cache must be emptied.
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
    assertEquals(1, Fresco.getImagePipeline().memoryCache.size());
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    assertTrue(Fresco.getImagePipeline().memoryCache.isEmpty());
  }

  @Test
  public void escapeGivesOneBackAndSendsTheTaskBehind() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A canceled up event is still consumed but must not send the task back.
    KeyEvent canceled = KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE), KeyEvent.FLAG_CANCELED);
    assertTrue(activity.dispatchKeyEvent(canceled));
    assertFalse(shadowOf(activity).isTaskMovedToBack());
    // The down press alone is consumed and does not move the task; the move comes on the up event.
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE)));
    assertFalse(shadowOf(activity).isTaskMovedToBack());
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE)));
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    // The task goes behind other tasks while the activity keeps running.
    assertFalse(activity.isFinishing());
  }
}
