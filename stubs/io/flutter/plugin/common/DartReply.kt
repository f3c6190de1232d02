/*
 * Part of the Flutter engine stand-in (see stubs/io/flutter/plugin/common/BinaryMessenger.kt): what
 * the Dart side receives for one call. Native may answer once, on the main thread; a second answer,
 * or one from another thread, fails as it does in Flutter.
 */
package io.flutter.plugin.common

import android.os.Looper

class DartReply : MethodChannel.Result {
    var answered = false
        private set
    var value: Any? = null
        private set
    var errorCode: String? = null
        private set
    var errorMessage: String? = null
        private set
    var notImplemented = false
        private set

    private fun answer() {
        check(Looper.getMainLooper().isCurrentThread) { "Methods marked with @UiThread must be executed on the main thread" }
        check(!answered) { "Reply already submitted" }
        answered = true
    }

    override fun success(result: Any?) {
        answer()
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answer()
        this.errorCode = errorCode
        this.errorMessage = errorMessage
    }

    override fun notImplemented() {
        answer()
        notImplemented = true
    }
}
