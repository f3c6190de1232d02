/*
 * Binds IaActivity to the dashboard route on dashboardChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaDashboardActivity : IaActivity() {

    override val routeId = "dashboardRoute"
    override val channelId = "dashboardChannel"
}
