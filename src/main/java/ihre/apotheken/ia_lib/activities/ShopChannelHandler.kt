/*
 * Handles shop-related channel calls. It stores and reads the PZN that PznArgHandler also serves
 * through IaProductDetailsActivity.pznArg, restarts the activity stack at the shop page, and
 * forwards cart amount updates through IaModule.notifyAll.
 */
package ihre.apotheken.ia_lib.activities

import android.content.Intent
import ihre.apotheken.ia_lib.IaModule
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ShopChannelHandler : ((MethodCall, MethodChannel.Result) -> Unit) {
    override fun invoke(call: MethodCall, result: MethodChannel.Result) {


        when (call.method) {

            "setPzn" -> {
                // Expects a String; a null or other argument throws before the result is answered.
                IaProductDetailsActivity.pznArg = call.arguments as String
                result.success(true)
            }

            "getPzn" -> {
                result.success(IaProductDetailsActivity.pznArg)

            }

            "goToShop" -> {
                // Finishes the open module activities before the shop page starts in a new task.
                IaModule.finishAllActivities()

                val intent = Intent(IaModule.appContext, IaShopPageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                IaModule.appContext.startActivity(intent)

                result.success(true)
            }

            "updateCartAmount" -> {
                IaModule.notifyAll("updateCartAmount", call.arguments as String)

                result.success(true)
            }

            else -> {
                result.notImplemented()
            }
        }
    }
}
