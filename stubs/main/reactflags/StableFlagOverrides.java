/* Stand-in for React Native's stable feature flag defaults. */
package reactflags;

public class StableFlagOverrides {
}
