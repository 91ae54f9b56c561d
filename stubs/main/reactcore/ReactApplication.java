/* Stand-in for React Native's ReactApplication: the application that owns the React host. */
package reactcore;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();

  ReactHost getReactHost();
}
