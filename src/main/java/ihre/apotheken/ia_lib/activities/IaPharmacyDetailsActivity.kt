/*
 * Binds IaActivity to the pharmacy-details route on pharmacyDetailsChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaPharmacyDetailsActivity : IaActivity() {

    override val routeId = "pharmacyDetailsRoute"
    override val channelId = "pharmacyDetailsChannel"
}
