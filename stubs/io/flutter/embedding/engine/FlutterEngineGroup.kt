/*
 * Stand-in for the Flutter engine group (see stubs/io/flutter/FlutterInjector.kt): every engine it
 * makes is a new engine running the given entrypoint.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngineGroup(context: Context) {
    fun createAndRunEngine(context: Context, dartEntrypoint: DartExecutor.DartEntrypoint): FlutterEngine {
        val engine = FlutterEngine(context)
        engine.dartExecutor.executeDartEntrypoint(dartEntrypoint)
        return engine
    }
}
