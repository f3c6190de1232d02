/*
 * Binds IaActivity to "mainRoute" on mainChannel, which network logs share.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaOnboardingActivity : IaActivity() {

    override val routeId = "mainRoute"
    override val channelId = "mainChannel"
}
