/*
 * Answers only getPzn, returning the PZN last stored on IaProductDetailsActivity.pznArg by
 * ShopChannelHandler's setPzn; every other method is reported as not implemented.
 */
package ihre.apotheken.ia_lib.activities

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PznArgHandler : ((MethodCall, MethodChannel.Result) -> Unit) {
    override fun invoke(call: MethodCall, result: MethodChannel.Result) {


        when (call.method) {

            "getPzn" -> {
                result.success(IaProductDetailsActivity.pznArg)

            }

            else -> {
                result.notImplemented()
            }
        }
    }
}
