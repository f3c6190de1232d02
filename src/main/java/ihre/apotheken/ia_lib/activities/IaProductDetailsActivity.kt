/*
 * Product-details screen that installs a ShopChannelHandler. It forwards back presses and the home
 * button to Dart as "onBackGesture" and ignores both while inputBlocked is set.
 */
package ihre.apotheken.ia_lib.activities

import android.os.Bundle
import android.view.MenuItem
import ihre.apotheken.ia_lib.IaActivity

class IaProductDetailsActivity : IaActivity() {

    override val routeId = "productDetailsRoute"
    override val channelId = "productDetailsChannel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindings.callHandler = ShopChannelHandler()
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
        // Every menu item is reported as handled.
        return true
    }

    companion object {
        /**
         * Nullable and shared process-wide through the companion object. It starts as null.
         */
        var pznArg: String? = null
    }
}
