/*
 * Adapts IaSystemServiceBindings to a function type usable as a method-call handler, passing every
 * call and its result straight to callHandler.
 */
package app.bridge

import ihre.apotheken.ia_lib.bindings.IaSystemServiceBindings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SystemServiceCallHandler(private val bindings: IaSystemServiceBindings) : (MethodCall, MethodChannel.Result) -> Unit {

  override fun invoke(methodCall: MethodCall, result: MethodChannel.Result) {
    bindings.callHandler(methodCall, result)
  }

}
