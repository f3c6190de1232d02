/*
 * Binds IaActivity to the company-info route on the shared legalTextChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaCompanyInfoActivity : IaActivity() {

    override val routeId = "companyInfoRoute"
    override val channelId = "legalTextChannel"
}
