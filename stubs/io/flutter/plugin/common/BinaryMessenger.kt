/*
 * Stand-in for an engine's messenger (see stubs/io/flutter/FlutterInjector.kt). Native method
 * channels keep their handlers here by channel name, and what native invokes toward Dart is kept in
 * order. No Dart runs, so a run (the example, a test) plays the Dart side through callFromDart and
 * invokedOnDart. Values cross as the standard codec would hand them over: maps and lists as new
 * HashMap and ArrayList copies.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val sentToDart = ArrayList<Pair<String, MethodCall>>()

    internal fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun sendToDart(channel: String, method: String, arguments: Any?) {
        sentToDart.add(channel to MethodCall(method, decoded(arguments)))
    }

    /** The Dart side calls [method] on [channel]; the reply is filled when native answers. */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): DartReply {
        val reply = DartReply()
        val handler = handlers[channel]
        if (handler == null) reply.notImplemented() else handler.onMethodCall(MethodCall(method, decoded(arguments)), reply)
        return reply
    }

    /** The calls native invoked toward Dart on [channel], oldest first. */
    fun invokedOnDart(channel: String): List<MethodCall> =
        sentToDart.filter { it.first == channel }.map { it.second }

    private fun decoded(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associateTo(HashMap()) { decoded(it.key) to decoded(it.value) }
        is List<*> -> value.mapTo(ArrayList()) { decoded(it) }
        else -> value
    }
}
