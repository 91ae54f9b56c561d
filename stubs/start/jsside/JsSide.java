/*
 * Stands in for the JS side of the app, whose bundle is not part of the project. It starts the
 * app under Robolectric with the app's own manifest and resources (MainApplication, then
 * MainActivity to RESUMED and the native modules of every package), prints one line naming the
 * modules and the activity's state, then reads one JSON object a line from standard input and
 * prints one JSON line for each, as React Native's bridge would hand calls and results across:
 *   {"call":"WfPhoto.render","args":[...]}   a @ReactMethod; {"resolve":...}, {"reject":...} or {"done":true}
 *   {"constants":"WfProfile"}                 the module's constants
 *   {"key":"KEYCODE_ESCAPE"}                  a down and an up to MainActivity.dispatchKeyEvent
 *   {"hover":[x,y]}                           a mouse hover move
 *   {"webview":true}                          a WebView with a page (PageView) and a button in the React root view
 *   {"leave":true}                            the user leaves the app (Home): the activity's user-leave hint; {"pip":..}
 * The device has a mounted primary storage volume, a Wi-Fi connection at 127.0.0.2 (loopback, so
 * that discovery finds servers on this machine) and picture-in-picture.
 * Events that native code sends to JS print as {"event":name,"data":...} when they come.
 */
package jsside;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.providers.media.MediaProvider;
import com.calvino.MainActivity;
import com.calvino.MainApplication;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Answers each request on the test thread, idling the main looper itself, and settles it before
 * reading the next line. React Native instead runs module methods on its own native-modules
 * thread, and JS does not wait for one call before sending the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsSide {

  /** Runs the start without JUnit's text listener, so standard output holds only JSON lines. */
  public static void main(String[] args) {
    Result result = new JUnitCore().run(JsSide.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  private static synchronized void print(JSONObject line) {
    System.out.println(line);
    System.out.flush();
  }

  /** A promise that keeps how it settled. */
  private static final class Outcome implements Promise {
    volatile JSONObject settled;

    @Override
    public void resolve(Object value) {
      settled = object("resolve", json(value));
    }

    @Override
    public void reject(String code, String message) {
      settled = object("reject", object("code", code, "message", message));
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      reject(code, message);
    }
  }

  /** A JSON object of key, value pairs. */
  private static JSONObject object(Object... pairs) {
    return object(new JSONObject(), pairs);
  }

  private static JSONObject object(JSONObject out, Object... pairs) {
    for (int i = 0; i < pairs.length; i += 2) {
      try {
        out.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return out;
  }

  /** Native values as JSON. */
  private static Object json(Object value) {
    if (value instanceof JavaOnlyMap) return json(((JavaOnlyMap) value).values);
    if (value instanceof JavaOnlyArray) return json(((JavaOnlyArray) value).values);
    if (value instanceof Map) {
      JSONObject out = new JSONObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out = object(out, String.valueOf(e.getKey()), json(e.getValue()));
      return out;
    }
    if (value instanceof List) {
      JSONArray out = new JSONArray();
      for (Object item : (List<?>) value) out.put(json(item));
      return out;
    }
    return value == null ? JSONObject.NULL : value;
  }

  /** JSON values as JS would hand them to native code. */
  private static Object readable(Object value) {
    if (value instanceof JSONObject) {
      JavaOnlyMap map = new JavaOnlyMap();
      JSONObject object = (JSONObject) value;
      for (String key : (Iterable<String>) object::keys) map.values.put(key, readable(object.opt(key)));
      return map;
    }
    if (value instanceof JSONArray) {
      JavaOnlyArray array = new JavaOnlyArray();
      for (int i = 0; i < ((JSONArray) value).length(); i++) array.values.add(readable(((JSONArray) value).opt(i)));
      return array;
    }
    return value == JSONObject.NULL ? null : value;
  }

  private static Object argument(Class<?> type, Object value) {
    Object v = readable(value);
    if (type == int.class || type == Integer.class) return ((Number) v).intValue();
    if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
    if (type == ReadableMap.class && !(v instanceof ReadableMap) && v != null) throw new IllegalArgumentException("expected an object");
    if (type == ReadableArray.class && !(v instanceof ReadableArray) && v != null) throw new IllegalArgumentException("expected an array");
    return v;
  }

  private static JSONObject call(ReactApplicationContext context, String target, JSONArray args) throws Exception {
    int dot = target.indexOf('.');
    NativeModule module = dot < 0 ? null : context.getNativeModule(target.substring(0, dot));
    if (module == null) return object("error", "unknown module: " + target);
    for (Method method : module.getClass().getMethods()) {
      if (!method.isAnnotationPresent(ReactMethod.class) || !method.getName().equals(target.substring(dot + 1))) continue;
      Class<?>[] types = method.getParameterTypes();
      boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
      Object[] values = new Object[types.length];
      Outcome outcome = new Outcome();
      for (int i = 0; i < types.length; i++) {
        values[i] = withPromise && i == types.length - 1 ? outcome : argument(types[i], args == null ? null : args.opt(i));
      }
      try {
        method.invoke(module, values);
      } catch (InvocationTargetException e) {
        return object("error", String.valueOf(e.getCause()));
      }
      if (!withPromise) {
        shadowOf(Looper.getMainLooper()).idle();
        return object("done", true);
      }
      // Gives up after 30 seconds, whereas a JS promise waits without limit.
      long deadline = System.currentTimeMillis() + 30_000;
      while (outcome.settled == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
      }
      return outcome.settled != null ? outcome.settled : object("error", "no answer in 30 s");
    }
    return object("error", "unknown method: " + target);
  }

  private static JSONObject answer(ActivityController<MainActivity> controller, ReactApplicationContext context, JSONObject in) throws Exception {
    MainActivity activity = controller.get();
    if (in.has("call")) return call(context, in.getString("call"), in.optJSONArray("args"));
    if (in.has("constants")) {
      NativeModule module = context.getNativeModule(in.getString("constants"));
      if (!(module instanceof ReactContextBaseJavaModule)) return object("error", "unknown module: " + in.getString("constants"));
      // Constants are read afresh on every request, whereas JS gets a module's constants once and
      // keeps them.
      return object("constants", json(((ReactContextBaseJavaModule) module).getConstants()));
    }
    if (in.has("key")) {
      int code = KeyEvent.keyCodeFromString(in.getString("key"));
      boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      boolean up = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      shadowOf(Looper.getMainLooper()).idle();
      return object("down", down, "up", up, "movedToBack", shadowOf(activity).isTaskMovedToBack());
    }
    if (in.has("hover")) {
      JSONArray at = in.getJSONArray("hover");
      MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, (float) at.getDouble(0), (float) at.getDouble(1), 0);
      event.setSource(InputDevice.SOURCE_MOUSE);
      activity.dispatchGenericMotionEvent(event);
      return object("done", true);
    }
    if (in.has("webview")) {
      ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
      LinearLayout page = new LinearLayout(activity);
      page.setOrientation(LinearLayout.VERTICAL);
      PageView web = new PageView(activity);
      Button button = new Button(activity);
      button.setText("Button");
      button.setFocusableInTouchMode(true);
      page.addView(web, new LinearLayout.LayoutParams(400, 300));
      page.addView(button, new LinearLayout.LayoutParams(200, 100));
      root.addView(page);
      // One frame, so that the views are laid out.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      return object("done", true);
    }
    if (in.has("leave")) {
      controller.userLeaving();
      shadowOf(Looper.getMainLooper()).idle();
      return object("pip", activity.isInPictureInPictureMode());
    }
    return object("error", "unknown request");
  }

  @Test
  public void start() throws Exception {
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    Context app = RuntimeEnvironment.getApplication();
    File storage = Environment.getExternalStorageDirectory();
    storage.mkdirs();
    shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
        new StorageVolumeBuilder("primary", storage, "Internal storage", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED)
            .setIsPrimary(true).build());
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    ReactApplicationContext context = ((MainApplication) activity.getApplication()).getReactHost().getCurrentReactContext();
    context.addJSEventListener((name, data) -> print(object("event", name, "data", json(data))));
    TreeSet<String> modules = new TreeSet<>();
    for (NativeModule module : context.getNativeModules()) modules.add(module.getName());
    print(object("modules", new JSONArray(modules), "activity", activity.isResumed() ? "RESUMED" : "NOT RESUMED"));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    for (String line; (line = in.readLine()) != null; ) {
      if (line.isBlank()) continue;
      JSONObject reply;
      try {
        reply = answer(controller, context, new JSONObject(line));
      } catch (Exception e) {
        reply = object("error", String.valueOf(e.getMessage()));
      }
      print(reply);
    }
  }
}
