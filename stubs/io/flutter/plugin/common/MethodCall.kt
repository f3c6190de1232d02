/*
 * Stand-in for Flutter's method call (see stubs/io/flutter/plugin/common/BinaryMessenger.kt).
 */
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?
}
