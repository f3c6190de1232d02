/*
 * Stand-in for an engine's platform view registry (see stubs/io/flutter/FlutterInjector.kt):
 * factories by view type. createView plays the Dart side's AndroidView: it creates the view by type
 * and attaches it to the Flutter view that shows it.
 */
package io.flutter.plugin.platform

import android.content.Context
import android.view.View

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean {
        if (factories.containsKey(viewTypeId)) return false
        factories[viewTypeId] = factory
        return true
    }

    fun createView(viewTypeId: String, context: Context, viewId: Int, args: Any?, flutterView: View): PlatformView {
        val factory = factories[viewTypeId] ?: throw IllegalStateException("Trying to create a platform view of unregistered type: $viewTypeId")
        return factory.create(context, viewId, args).also { it.onFlutterViewAttached(flutterView) }
    }
}
