/*
 * Pharmacy-contact screen on productDetailsChannel. After the base onCreate has run, it installs a
 * fresh PznArgHandler as its call handler.
 */
package ihre.apotheken.ia_lib.activities

import android.os.Bundle
import ihre.apotheken.ia_lib.IaActivity

class IaPharmacyContactActivity : IaActivity() {

    override val routeId = "pharmacyContactRoute"
    override val channelId = "productDetailsChannel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindings.callHandler = PznArgHandler()
    }
}
