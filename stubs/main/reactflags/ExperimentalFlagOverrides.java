/* Stand-in for React Native's experimental feature flag defaults. */
package reactflags;

public class ExperimentalFlagOverrides {
}
