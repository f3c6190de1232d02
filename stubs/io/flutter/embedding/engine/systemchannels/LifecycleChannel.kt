/*
 * Stand-in for the Flutter engine's lifecycle channel (see stubs/io/flutter/FlutterInjector.kt): it
 * keeps the last lifecycle state told to the Dart side.
 */
package io.flutter.embedding.engine.systemchannels

class LifecycleChannel {
    var lastState: String? = null
        private set

    fun appIsResumed() {
        lastState = "AppLifecycleState.resumed"
    }
}
