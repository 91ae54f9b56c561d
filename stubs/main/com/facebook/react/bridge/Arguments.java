/* Stand-in for React Native's Arguments: makes maps and arrays backed by Java collections. */
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
