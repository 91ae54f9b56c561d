/*
 * Stand-in for react-native-video's plugin registry: keeps the registered plugins and hands each
 * player's creation and removal on to them, as the player library does.
 */
package com.brentvatne.react

import java.util.concurrent.CopyOnWriteArrayList

class ReactNativeVideoManager private constructor() {
  private val plugins = CopyOnWriteArrayList<RNVPlugin>()

  fun registerPlugin(plugin: RNVPlugin) {
    plugins.addIfAbsent(plugin)
  }

  fun onInstanceCreated(id: String, player: Any) = plugins.forEach { it.onInstanceCreated(id, player) }

  fun onInstanceRemoved(id: String, player: Any) = plugins.forEach { it.onInstanceRemoved(id, player) }

  companion object {
    private val instance = ReactNativeVideoManager()

    fun getInstance() = instance
  }
}
