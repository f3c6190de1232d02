/*
 * Shop-page screen sharing productSearchChannel and the shop menu with product search. Tapping the
 * cart icon closes this page and opens IaCartActivity in a new task. Back and toolbar home forward
 * "onBackInvoked" to Dart, except while inputBlocked is set.
 */
package ihre.apotheken.ia_lib.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import app.bridge.ActivityLauncher
import ihre.apotheken.ia_lib.IaActivity
import ihre.apotheken.ia_lib.IaModule
import ihre.apotheken.ia_lib.R

class IaShopPageActivity : IaActivity() {

    override val routeId = "shopPageRoute"
    override val channelId = "productSearchChannel"

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.shop_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.cart_icon -> {
                // Closing this page before the launch keeps it off the stack beneath the cart.
                finish()

                val intent = Intent(IaModule.appContext, IaCartActivity::class.java)
                // The intent comes from IaModule.appContext, not this activity, hence
                // FLAG_ACTIVITY_NEW_TASK.
                ActivityLauncher.launch(intent, Intent.FLAG_ACTIVITY_NEW_TASK, IaModule, intent)
            }
            android.R.id.home -> {
                if (!inputBlocked) {
                    bindings.channel?.invokeMethod("onBackInvoked", null)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the cart and home items reach this line, and both count as handled.
        return true
    }

    override fun onBackPressed() {
        if (!inputBlocked) {
            bindings.channel?.invokeMethod("onBackInvoked", null)
        }
    }
}
