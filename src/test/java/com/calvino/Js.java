package com.calvino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the JS side does in the tests: a promise that records how it settled, and the events. */
final class Js implements Promise {
  volatile boolean settled;
  volatile Object value;
  volatile String code;
  volatile String message;

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled = true;
  }

  @Override
  public void reject(String code, String message) {
    this.code = code;
    this.message = message;
    settled = true;
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    reject(code, message);
  }

  /** Lets the main looper run until the promise settles (30 s at most). */
  Js await() throws InterruptedException {
    long deadline = System.currentTimeMillis() + 30_000;
    while (!settled && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    if (!settled) throw new AssertionError("no answer in 30 s");
    return this;
  }

  /** Events sent to JS, as "name data". */
  static List<String> events(ReactApplicationContext context) {
    List<String> events = new CopyOnWriteArrayList<>();
    context.addJSEventListener((name, data) -> events.add(name + " " + data));
    return events;
  }
}
