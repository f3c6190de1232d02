/*
 * Stand-in for the Flutter plugin interface (see stubs/io/flutter/FlutterInjector.kt). A plugin's
 * binding gives it the engine's messenger and platform view registry.
 */
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val applicationContext: Context, val flutterEngine: FlutterEngine) {
        val binaryMessenger: BinaryMessenger get() = flutterEngine.dartExecutor.binaryMessenger
        val platformViewRegistry: PlatformViewRegistry get() = flutterEngine.platformViewRegistry
    }
}
