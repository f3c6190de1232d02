/*
 * Starts IaImagePickerActivity and answers the channel call asynchronously with the image path
 * that activity publishes into a shared state flow.
 */
package ihre.apotheken.ia_lib.services

import android.content.Intent
import ihre.apotheken.ia_lib.IaModule
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

object IaImagePickerService {
    /**
     * Null means no pick is pending; the activity writes a file path, or an empty string when
     * nothing usable was picked.
     */
    var mutablePickedImage: MutableStateFlow<String?> = MutableStateFlow(null)
    var pickedImage: StateFlow<String?> = mutablePickedImage.asStateFlow()

    fun pickImageFile(result: MethodChannel.Result) {
        val intent = Intent(
            IaModule.appContext,
            IaImagePickerActivity::class.java
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        IaModule.appContext.startActivity(intent)

        // Answers the call on the main thread, as Flutter requires, once the picker activity has
        // published a path
        GlobalScope.launch(Dispatchers.Main) {
            val path = pickedImage.filterNotNull().first()
            // Resets to null so the next pickImageFile call waits for a new value instead of
            // reading this one.
            mutablePickedImage.value = null
            result.success(path)
        }
    }
}
