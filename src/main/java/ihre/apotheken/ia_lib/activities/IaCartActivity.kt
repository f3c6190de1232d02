/*
 * Cart screen that never finishes itself on back. Both the back press and the toolbar home button
 * are forwarded to Dart as "onBackGesture", and both are ignored while inputBlocked is set. Every
 * menu item is reported as handled.
 */
package ihre.apotheken.ia_lib.activities

import android.view.MenuItem
import ihre.apotheken.ia_lib.IaActivity

class IaCartActivity : IaActivity() {

    override val routeId = "cartRoute"
    override val channelId = "cartChannel"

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
}
