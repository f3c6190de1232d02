/*
 * Binds IaActivity to the address-search route on the shared apofinderChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaApofinderAddressSearchActivity : IaActivity() {

    override val routeId = "apofinderAddressSearchRoute"
    override val channelId = "apofinderChannel"
}
