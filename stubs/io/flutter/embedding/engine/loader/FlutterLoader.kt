/*
 * Stand-in for the Flutter engine's loader (see stubs/io/flutter/FlutterInjector.kt): it tells where
 * the app's Dart bundle lies, the embedding's default folder.
 */
package io.flutter.embedding.engine.loader

class FlutterLoader {
    fun findAppBundlePath(): String = "flutter_assets"
}
