/*
 * Binds IaActivity to the Apofinder map route on apofinderChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaApofinderMapActivity : IaActivity() {

    override val routeId = "apofinderMapRoute"
    override val channelId = "apofinderChannel"
}
