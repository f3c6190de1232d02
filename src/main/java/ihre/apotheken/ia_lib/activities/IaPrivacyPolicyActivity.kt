package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

/**
 * Legal text screen for privacyPolicyRoute.
 */
class IaPrivacyPolicyActivity : IaActivity() {

    override val routeId = "privacyPolicyRoute"
    override val channelId = "legalTextChannel"
}
