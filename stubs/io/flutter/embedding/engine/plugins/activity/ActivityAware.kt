/*
 * Stand-in for the Flutter interface of plugins that want the host activity (see
 * stubs/io/flutter/FlutterInjector.kt).
 */
package io.flutter.embedding.engine.plugins.activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
