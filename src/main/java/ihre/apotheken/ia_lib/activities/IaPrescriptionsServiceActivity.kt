/*
 * Prescription-service screen that sends "pop" to Dart for the back button and the toolbar home
 * button, and never finishes itself directly. It sends "pop" again when the activity is finishing
 * as it pauses.
 */
package ihre.apotheken.ia_lib.activities

import android.view.MenuItem
import ihre.apotheken.ia_lib.IaActivity

class IaPrescriptionsServiceActivity : IaActivity() {

    override val routeId = "prescriptionsServiceRoute"
    override val channelId = "prescriptionUploadChannel"

    override fun onBackPressed() {
        bindings.channel?.invokeMethod("pop", null)
    }

    override fun onPause() {
        if (this.isFinishing) {
            // This runs before super.onPause.
            bindings.channel!!.invokeMethod("pop", null)
        }
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            bindings.channel?.invokeMethod("pop", null)
        }
        // Every menu item is consumed, not only home.
        return true
    }
}
