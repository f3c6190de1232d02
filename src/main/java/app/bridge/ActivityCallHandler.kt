/*
 * Adapts IaActivityBindings to a function of a method call and its result, so every call is
 * forwarded unchanged to the bindings' callHandler.
 */
package app.bridge

import ihre.apotheken.ia_lib.bindings.IaActivityBindings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ActivityCallHandler(private val bindings: IaActivityBindings) : (MethodCall, MethodChannel.Result) -> Unit  {

  override fun invoke(methodCall: MethodCall, result: MethodChannel.Result) {
    bindings.callHandler(methodCall, result)
  }

}
