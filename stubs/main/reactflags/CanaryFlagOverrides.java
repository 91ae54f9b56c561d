/* Stand-in for React Native's canary feature flag defaults. */
package reactflags;

public class CanaryFlagOverrides {
}
