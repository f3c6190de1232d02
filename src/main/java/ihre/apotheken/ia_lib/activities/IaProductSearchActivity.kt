/*
 * Product-search screen that shows the shop menu. Its cart icon finishes this screen and then
 * launches IaCartActivity with FLAG_ACTIVITY_NEW_TASK. Back and toolbar home send "onBackInvoked"
 * to Dart unless inputBlocked is set.
 */
package ihre.apotheken.ia_lib.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import app.bridge.ActivityLauncher
import ihre.apotheken.ia_lib.IaActivity
import ihre.apotheken.ia_lib.IaModule
import ihre.apotheken.ia_lib.R

class IaProductSearchActivity : IaActivity() {

    override val routeId = "productSearchRoute"
    override val channelId = "productSearchChannel"

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.shop_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.cart_icon -> {
                // Finishing first means this screen is not left beneath the cart.
                finish()

                val intent = Intent(IaModule.appContext, IaCartActivity::class.java)
                // The new-task flag is passed because the intent is built from IaModule.appContext
                // rather than from this activity.
                ActivityLauncher.launch(intent, Intent.FLAG_ACTIVITY_NEW_TASK, IaModule, intent)
            }
            android.R.id.home -> {
                if (!inputBlocked) {
                    bindings.channel?.invokeMethod("onBackInvoked", null)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Cart and home clicks are consumed here, while other items fall through to the base
        // class.
        return true
    }

    override fun onBackPressed() {
        if (!inputBlocked) {
            bindings.channel?.invokeMethod("onBackInvoked", null)
        }
    }
}
