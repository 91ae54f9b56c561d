/* Stand-in for react-native-video's plugin interface: told of each player made and removed. */
package com.brentvatne.react

interface RNVPlugin {
  fun onInstanceCreated(id: String, player: Any)

  fun onInstanceRemoved(id: String, player: Any)
}
