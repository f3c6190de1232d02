/*
 * Stand-in for the Flutter engine's Android embedding (io.flutter.*), which needs the native
 * engine and is not served here. The injector hands out the loader that knows the Dart bundle.
 */
package io.flutter

import io.flutter.embedding.engine.loader.FlutterLoader

class FlutterInjector private constructor(private val loader: FlutterLoader) {
    fun flutterLoader(): FlutterLoader = loader

    companion object {
        private val injector = FlutterInjector(FlutterLoader())

        @JvmStatic
        fun instance(): FlutterInjector = injector
    }
}
