/*
 * Dispatches Flutter method-channel calls from the payment success screen to native actions on the
 * shared cart state, the hosting IaPaymentSuccessActivity and the other module activities. Each
 * named method answers its result exactly once, almost always with true, and unknown methods fall
 * through to notImplemented.
 */
package ihre.apotheken.ia_lib.activities

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import ihre.apotheken.ia_lib.IaIsolateData
import ihre.apotheken.ia_lib.IaLibPlugin
import ihre.apotheken.ia_lib.IaModule
import ihre.apotheken.ia_lib.IhreApothekenSdk
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PaymentSuccessHandler(private val activity: IaPaymentSuccessActivity) :
    ((MethodCall, MethodChannel.Result) -> Unit) {
    override fun invoke(call: MethodCall, result: MethodChannel.Result) {
        // Stays true for every named method because each branch answers the result itself; only
        // the else branch clears it, so notImplemented is never sent after a success.
        var handled = true

        when (call.method) {
            "paymentSuccess" -> {
                activity.backAllowed = true
                IaIsolateData.clearCart()

                result.success(true)
            }

            "closeRequested" -> {
                IaIsolateData.clearCart()
                IaModule.finishAllActivities()
                // Activities are finished before the Dart side is told, and the safe call skips
                // the notification when the plugin channel is null.
                IaLibPlugin.channel?.invokeMethod("paymentSuccessCloseRequested", null)
                result.success(true)
            }

            "provideDermanosticsOrderIds" -> {
                // The signature pair is built once per stored code: clearing
                // hostAppPrescriptionsCode afterwards makes a repeated call answer true without
                // touching orderSignature. The argument must be a String.
                if (IaIsolateData.CartData.hostAppPrescriptionsCode != null) {
                    IaIsolateData.CartData.orderSignature.value =
                        IhreApothekenSdk.SignatureCodes(
                            call.arguments as String,
                            IaIsolateData.CartData.hostAppPrescriptionsCode!!
                        )
                    IaIsolateData.CartData.hostAppPrescriptionsCode = null
                }
                result.success(true)
            }

            "launchCheckoutUrl" -> {
                val url = call.arguments as? String
                // A missing or non-string argument answers false and opens nothing.
                if (null == url) {
                    result.success(false)
                } else {
                    val customTabsIntent = CustomTabsIntent.Builder().build()
                    // Android requires this flag when an activity is started from a context that
                    // is not an Activity.
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    customTabsIntent.launchUrl(IaModule.appContext, Uri.parse(url))

                    result.success(true)
                    IaCheckoutActivity.didLaunchCheckout = true
                }

            }

            "setCheckStatus" -> {
                activity.backAllowed = true

                result.success(true)
            }

            else -> {
                handled = false
            }
        }

        if (!handled) {
            result.notImplemented()
        }
    }
}
