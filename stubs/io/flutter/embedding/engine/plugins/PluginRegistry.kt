/*
 * Stand-in for an engine's plugin registry (see stubs/io/flutter/FlutterInjector.kt): it attaches
 * plugins to the engine, and activity-aware plugins to the activity the engine is shown in, as a
 * Flutter host app's generated registrant and FlutterActivity do.
 */
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginRegistry(applicationContext: Context, engine: FlutterEngine) {
    private val binding = FlutterPlugin.FlutterPluginBinding(applicationContext, engine)
    private val plugins = ArrayList<FlutterPlugin>()
    private var activityBinding: ActivityPluginBinding? = null

    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun attachToActivity(activity: Activity) {
        detachFromActivity()
        val newBinding = ActivityPluginBinding(activity)
        activityBinding = newBinding
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(newBinding) }
    }

    fun removeAll() {
        detachFromActivity()
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }

    fun detachFromActivity() {
        if (activityBinding != null) {
            activityBinding = null
            plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        }
    }
}
