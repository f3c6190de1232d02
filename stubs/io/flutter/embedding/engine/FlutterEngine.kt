/*
 * Stand-in for a Flutter engine (see stubs/io/flutter/FlutterInjector.kt): no Dart runs; each engine
 * has its own messenger, on which a run plays the Dart side, its lifecycle channel, the registry of
 * platform views and the plugins attached to it. Destroying it detaches its plugins.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.embedding.engine.systemchannels.LifecycleChannel
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val lifecycleChannel = LifecycleChannel()
    val platformViewRegistry = PlatformViewRegistry()
    val plugins = PluginRegistry(context.applicationContext, this)

    fun destroy() = plugins.removeAll()
}
