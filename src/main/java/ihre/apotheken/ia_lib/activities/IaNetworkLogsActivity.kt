/*
 * Binds IaActivity to the network-logs route on mainChannel.
 */
package ihre.apotheken.ia_lib.activities

import ihre.apotheken.ia_lib.IaActivity

class IaNetworkLogsActivity : IaActivity() {

    override val routeId = "networkLogsRoute"
    override val channelId = "mainChannel"
}
