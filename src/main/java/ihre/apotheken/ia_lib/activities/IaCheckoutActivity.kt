/*
 * Checkout screen that installs the shared CheckoutUrlHandler and forwards back presses and the
 * home button to Dart as "onBackGesture" unless inputBlocked is set. When it resumes after that
 * handler has opened a checkout URL, it sends "checkDraftData" once.
 */
package ihre.apotheken.ia_lib.activities

import android.os.Bundle
import android.view.MenuItem
import ihre.apotheken.ia_lib.IaActivity

class IaCheckoutActivity : IaActivity() {

    override val routeId = "checkoutRoute"
    override val channelId = "checkoutChannel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindings.callHandler = CheckoutUrlHandler.instance
    }

    override fun onBackPressed() {
        if (!inputBlocked) {
            bindings.channel?.invokeMethod("onBackGesture", null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (!inputBlocked) {
                bindings.channel?.invokeMethod("onBackGesture", null)
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        if (didLaunchCheckout) {
            bindings.channel?.invokeMethod("checkDraftData", null)
            didLaunchCheckout = false
        }
    }

    companion object {
        /**
         * Static, so it outlives the instance that opened the tab, and it is cleared after a
         * single use in onResume.
         */
        var didLaunchCheckout = false
    }
}
