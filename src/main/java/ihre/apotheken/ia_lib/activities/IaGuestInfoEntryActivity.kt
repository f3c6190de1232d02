/*
 * Binds IaActivity to the guest-info route, reusing cartChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaGuestInfoEntryActivity : IaActivity() {

    override val routeId = "guestInfoEntryRoute"
    override val channelId = "cartChannel"
}
