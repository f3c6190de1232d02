/*
 * Stand-in for Flutter's platform view (see stubs/io/flutter/FlutterInjector.kt): a native view
 * shown inside a Flutter screen.
 */
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View?

    fun onFlutterViewAttached(flutterView: View) {}

    fun onFlutterViewDetached() {}

    fun dispose()
}
