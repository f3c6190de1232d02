/*
 * Binds IaActivity to the Apofinder selection route on the shared apofinderChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaApofinderSelectionActivity : IaActivity() {

    override val routeId = "apofinderSelectionRoute"
    override val channelId = "apofinderChannel"
}
