/* Stand-in for React Native's JavaOnlyArray: a WritableArray kept in a Java ArrayList. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike React Native's JavaOnlyArray, only maps can be pushed here.
 */
public final class JavaOnlyArray implements WritableArray {
  public final List<Object> values = new ArrayList<>();

  @Override public int size() { return values.size(); }
  @Override public String getString(int index) { return (String) values.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
  @Override public void pushMap(ReadableMap value) { values.add(value); }

  @Override
  public String toString() {
    return values.toString();
  }
}
