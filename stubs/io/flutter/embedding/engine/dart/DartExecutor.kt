/*
 * Stand-in for the Flutter engine's Dart executor (see stubs/io/flutter/FlutterInjector.kt): it
 * keeps the entrypoint an engine runs and the engine's own messenger.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()

    /** The entrypoint this engine runs, null until one is executed. */
    var entrypoint: DartEntrypoint? = null
        private set

    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        check(entrypoint == null) { "This DartExecutor has already executed a Dart entrypoint." }
        entrypoint = dartEntrypoint
    }

    data class DartEntrypoint(val pathToBundle: String, val dartEntrypointFunctionName: String)
}
