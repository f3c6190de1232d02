/*
 * Adapts IaIsolateDataBindings to a function type usable as a method-call handler, passing every
 * call and its result straight to callHandler.
 */
package app.bridge

import ihre.apotheken.ia_lib.bindings.IaIsolateDataBindings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class IsolateDataCallHandler(private val bindings: IaIsolateDataBindings) : (MethodCall, MethodChannel.Result) -> Unit {

  override fun invoke(methodCall: MethodCall, result: MethodChannel.Result) {
    bindings.callHandler(methodCall, result)
  }

}
