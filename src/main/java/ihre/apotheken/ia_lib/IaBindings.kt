/*
 * One method lets a binding answer a Flutter method call through its result.
 */
package ihre.apotheken.ia_lib

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

interface IaBindings {
    fun callHandler(call: MethodCall, result: MethodChannel.Result)
}
