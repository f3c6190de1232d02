/*
 * Answers the "launchCheckoutUrl" channel call by opening its String argument in a Custom Tab and
 * replying true, replying false when the argument is not a String; any other method name gets
 * notImplemented.
 */
package ihre.apotheken.ia_lib.activities

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import ihre.apotheken.ia_lib.IaModule
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CheckoutUrlHandler : ((MethodCall, MethodChannel.Result) -> Unit) {

    override fun invoke(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "launchCheckoutUrl") {
            result.notImplemented()
            return
        }

        val urlString = call.arguments as? String ?: run {
            result.success(false)
            return
        }

        val intent = CustomTabsIntent.Builder().build()
        // Android requires this flag when an activity is started from a context that is not an
        // Activity, such as an application context.
        intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.launchUrl(IaModule.appContext, Uri.parse(urlString))

        result.success(true)
        // IaCheckoutActivity.onResume reads this flag, sends checkDraftData to Dart and clears it.
        IaCheckoutActivity.didLaunchCheckout = true
    }

    companion object {

        val instance = CheckoutUrlHandler()
    }
}
