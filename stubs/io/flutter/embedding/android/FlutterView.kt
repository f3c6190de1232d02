/*
 * Stand-in for Flutter's view (see stubs/io/flutter/FlutterInjector.kt): it holds its surface and
 * the engine it shows, one at a time.
 */
package io.flutter.embedding.android

import android.content.Context
import android.widget.FrameLayout
import io.flutter.embedding.engine.FlutterEngine

class FlutterView(context: Context, flutterSurfaceView: FlutterSurfaceView) : FrameLayout(context) {
    var attachedFlutterEngine: FlutterEngine? = null
        private set

    init {
        addView(flutterSurfaceView)
    }

    fun attachToFlutterEngine(flutterEngine: FlutterEngine) {
        attachedFlutterEngine = flutterEngine
    }

    fun detachFromFlutterEngine() {
        attachedFlutterEngine = null
    }
}
