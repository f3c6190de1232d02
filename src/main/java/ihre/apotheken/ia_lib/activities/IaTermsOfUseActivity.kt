/*
 * Binds IaActivity to the terms-of-use route on legalTextChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaTermsOfUseActivity : IaActivity() {

    override val routeId = "termsOfUseRoute"
    override val channelId = "legalTextChannel"
}
