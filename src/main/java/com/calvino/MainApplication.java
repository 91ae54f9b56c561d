/*
 * Sets up the app process. It builds the React Native host with its native module packages, wraps
 * the default proxy selector so loopback traffic skips proxies, and starts SoLoader with a merged
 * library mapping. It then applies feature flag overrides and loads native libraries, in that
 * order within onCreate. Under memory pressure it clears in-memory image caches.
 */
package com.calvino;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.defaults.DefaultSoLoader;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Canary_Android;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Experimental_Android;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android;

import android.app.Application;
import android.content.Context;

import com.brentvatne.react.ReactNativeVideoManager;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.calvino.lan.LanPackage;
import com.calvino.photo.PhotoPackage;
import com.calvino.profile.ProfilePackage;
import com.calvino.remote.RemoteControlPackage;
import com.calvino.remote.VideoBoost;
import com.calvino.smb.SmbPackage;

import extmodules.ExtensionPackage;
import libmodules.LibraryPackage;
import pluginmodules.PluginPackage;
import vendormodules.VendorPackage;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

public final class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public List<ReactPackage> getPackages() {
          // Arrays.asList is fixed-size, so it is copied into an ArrayList before the app's own
          // packages are appended; calling add on it directly would throw
          // UnsupportedOperationException. A new list is built on every call.
          List<ReactPackage> packages = new ArrayList<ReactPackage>(Arrays.<ReactPackage>asList(new VendorPackage(0),
              new LibraryPackage(3),
              new LibraryPackage(5),
              new LibraryPackage(6),
              new PluginPackage(3),
              new VendorPackage(2),
              new LibraryPackage(1),
              new PluginPackage(0),
              new LibraryPackage(0),
              new ReanimatedPackage(),
              new ExtensionPackage(0),
              new ExtensionPackage(1),
              new SvgPackage(),
              new LibraryPackage(2),
              new ReactVideoPackage(),
              new PluginPackage(2),
              new LibraryPackage(4),
              new PluginPackage(1)));
          packages.add(new SmbPackage());
          packages.add(new RemoteControlPackage());
          packages.add(new LanPackage());
          packages.add(new PhotoPackage());
          packages.add(new ProfilePackage());
          return packages;
        }

        @Override
        public String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        public boolean isNewArchEnabled() {
          return true;
        }

        @Override
        public Boolean isHermesEnabled() {
          return true;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public ReactHost getReactHost() {
    Context applicationContext = getApplicationContext();
    ReactNativeHost reactNativeHost = getReactNativeHost();
    // mReactNativeHost is always a DefaultReactNativeHost subclass and this class is final, so
    // this branch is always taken.
    if (reactNativeHost instanceof DefaultReactNativeHost) {
      return ((DefaultReactNativeHost) reactNativeHost).toReactHost$ReactAndroid_release(
          applicationContext,
          null
      );
    }
    throw new IllegalArgumentException("You can call getDefaultReactHost only with instances of DefaultReactNativeHost");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ReactNativeVideoManager.Companion.getInstance().registerPlugin(VideoBoost.INSTANCE);
    bypassProxyForLoopback();
    try {
      OpenSourceMergedSoMapping mapping = OpenSourceMergedSoMapping.INSTANCE;
      synchronized (SoLoader.class) {
        // The mapping is set under the SoLoader class lock and before SoLoader.init so that init
        // sees it; an IOException from init is rethrown unchecked and stops startup.
        SoLoader.externalSoMapping = mapping;
      }
      SoLoader.init(this, 0);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // Apply the feature flag overrides that match the configured release level.
    int ordinal = DefaultNewArchitectureEntryPoint.releaseLevel.ordinal();
    // Ordinal 0 selects the stable overrides and 1 the canary ones; any other ordinal gets the
    // experimental set.
    if (ordinal == 0) {
      ReactNativeFeatureFlagsCxxInterop.override(new ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android());
    } else if (ordinal == 1) {
      ReactNativeFeatureFlagsCxxInterop.override(new ReactNativeFeatureFlagsOverrides_RNOSS_Canary_Android());
    } else {
      ReactNativeFeatureFlagsCxxInterop.override(new ReactNativeFeatureFlagsOverrides_RNOSS_Experimental_Android());
    }
    // MainActivity reads fabricEnabled when it builds its delegate.
    DefaultNewArchitectureEntryPoint.fabricEnabled = true;
    DefaultSoLoader.maybeLoadSoLibrary();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // TRIM_MEMORY_RUNNING_LOW is 10, so RUNNING_MODERATE (5) is ignored, while RUNNING_LOW,
    // RUNNING_CRITICAL, UI_HIDDEN (20) and all background levels clear the caches; failures are
    // swallowed so trimming cannot crash the app.
    if (level >= TRIM_MEMORY_RUNNING_LOW) {
      try {
        Fresco.getImagePipeline().clearMemoryCaches();
      } catch (Exception ignored) {}
    }
  }

  private void bypassProxyForLoopback() {
    ProxySelector selector = ProxySelector.getDefault();
    // Without a default selector there is nothing to delegate to, so no wrapper is installed.
    if (selector == null) return;
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public java.util.List<Proxy> select(URI uri) {
        // Hosts are lowercased with Locale.ROOT so that LOCALHOST matches in any device locale.
        // URI.getHost returns IPv6 literals in brackets, so both ::1 and [::1] are listed.
        String host = (uri != null && uri.getHost() != null)
            ? uri.getHost().toLowerCase(Locale.ROOT)
            : null;
        if (host != null) {
          switch (host) {
            case "127.0.0.1":
            case "localhost":
            case "::1":
            case "[::1]":
              return CollectionsKt.listOf(Proxy.NO_PROXY);
          }
        }
        return selector.select(uri);
      }

      @Override
      public void connectFailed(URI uri, java.net.SocketAddress sa, java.io.IOException ioe) {
        selector.connectFailed(uri, sa, ioe);
      }
    });
  }
}
