/*
 * Hands a URL to whichever app handles it, choosing the intent action from its scheme.
 */
package ihre.apotheken.ia_lib.services

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import ihre.apotheken.ia_lib.IaModule

object IaUrlLauncherService {
    /** False when no app handles the URL. */
    fun launchUrl(url: String): Boolean {
        val intent = Intent(
            if (url.startsWith("tel:")) {
                Intent.ACTION_DIAL
            } else if (url.startsWith("mailto:")) {
                Intent.ACTION_SENDTO
            } else {
                Intent.ACTION_VIEW
            }
        )

        intent.data = Uri.parse(url)
        // Needed because the activity is started from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return try {
            IaModule.appContext.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
