/*
 * Stand-in for Flutter's method channel (see stubs/io/flutter/plugin/common/BinaryMessenger.kt): a
 * named channel on one engine's messenger. A handler that throws answers the Dart side with an
 * error, as Flutter does.
 */
package io.flutter.plugin.common

import android.util.Log

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler?.let {
            MethodCallHandler { call, result ->
                try {
                    it.onMethodCall(call, result)
                } catch (e: RuntimeException) {
                    result.error("error", e.message, Log.getStackTraceString(e))
                }
            }
        })
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.sendToDart(name, method, arguments)
    }
}
