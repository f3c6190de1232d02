/*
 * Part of the Flutter engine stand-in (see stubs/io/flutter/plugin/common/BinaryMessenger.kt): what
 * the Dart side receives for one call. Native may answer once; a second answer fails as it does in
 * Flutter.
 */
package io.flutter.plugin.common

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
