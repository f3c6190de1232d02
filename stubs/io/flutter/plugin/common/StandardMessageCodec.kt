/*
 * Stand-in for Flutter's standard codec (see stubs/io/flutter/plugin/common/BinaryMessenger.kt,
 * which hands values over as it would).
 */
package io.flutter.plugin.common

class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
