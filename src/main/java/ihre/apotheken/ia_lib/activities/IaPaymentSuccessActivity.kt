/*
 * Payment-success screen that installs a PaymentSuccessHandler bound to itself. On every resume it
 * sends "resumed" to Dart and hides the action bar. When it is finishing, it tells the main
 * engine's channel "draftCheckCancelled".
 */
package ihre.apotheken.ia_lib.activities

import android.os.Bundle
import ihre.apotheken.ia_lib.IaActivity
import ihre.apotheken.ia_lib.IaModule

class IaPaymentSuccessActivity : IaActivity() {

    /**
     * Starts false, so back presses are swallowed until this is set to true.
     */
    var backAllowed = false

    override val routeId = "paymentSuccessRoute"
    override val channelId = "paymentSuccessChannel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindings.callHandler = PaymentSuccessHandler(this)
    }

    override fun onResume() {
        super.onResume()
        bindings.channel?.invokeMethod("resumed", null)

        supportActionBar?.hide()
    }

    override fun onPause() {
        if (this.isFinishing) {
            IaModule.mainEngineBindings.channel?.invokeMethod("draftCheckCancelled", null)
        }

        super.onPause()
    }

    override fun onBackPressed() {
        if (backAllowed) {
            super.onBackPressed()
        }
    }
}
