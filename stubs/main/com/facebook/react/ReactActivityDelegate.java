/*
 * Stand-in for React Native's ReactActivityDelegate: sets the activity's root view, from the
 * React host's surface with the new architecture or from createRootView without it, and hands
 * resume and activity results on.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected boolean isFabricEnabled() {
    return false;
  }

  public ReactRootView createRootView() {
    return new ReactRootView(activity);
  }

  public ReactHost getReactHost() {
    return ((ReactApplication) activity.getApplication()).getReactHost();
  }

  public void onCreate() {
    activity.setContentView(isFabricEnabled()
        ? getReactHost().createSurface(activity, mainComponentName)
        : createRootView());
  }

  public void onResume() {
    getReactHost().onHostResume(activity);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactHost().getCurrentReactContext().onActivityResult(activity, requestCode, resultCode, data);
  }
}
