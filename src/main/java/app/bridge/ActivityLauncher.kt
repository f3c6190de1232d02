package app.bridge

import android.content.Intent
import ihre.apotheken.ia_lib.IaModule

/**
 * Adds the flags to the intent and starts it from the module's application context.
 */
object ActivityLauncher {
    fun launch(intent: Intent, flags: Int, module: IaModule, startIntent: Intent) {
        intent.addFlags(flags)
        module.appContext.startActivity(startIntent)
    }
}
