/*
 * Binds IaActivity to the products-disclaimer route on the shared legalTextChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaProductsLegalDisclaimerActivity : IaActivity() {

    override val routeId = "productsLegalDisclaimerRoute"
    override val channelId = "legalTextChannel"
}
