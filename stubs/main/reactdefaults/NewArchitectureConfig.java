/* Stand-in for React Native's DefaultNewArchitectureEntryPoint settings. */
package reactdefaults;

public final class NewArchitectureConfig {
  private NewArchitectureConfig() {
  }

  public enum ReleaseLevel { STABLE, CANARY, EXPERIMENTAL }

  public static ReleaseLevel releaseLevel = ReleaseLevel.STABLE;

  public static boolean fabricEnabled = false;
}
