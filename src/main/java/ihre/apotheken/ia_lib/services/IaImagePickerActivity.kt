/*
 * Runs a short-lived screen that opens the system photo picker as soon as it is created. It copies
 * the chosen image into app storage as a JPEG and publishes the saved path through
 * IaImagePickerService.mutablePickedImage before finishing. An empty string is published when
 * nothing was chosen or the image could not be decoded or saved, so a caller waiting for a non-null
 * value is always released.
 */
package ihre.apotheken.ia_lib.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IaImagePickerActivity : AppCompatActivity() {
    private fun saveBitmapToFile(bitmap: Bitmap): String {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

        val filename = "IMG_$timeStamp.jpg"
        // getDir returns this app's private directory of that name and creates it if needed.
        val imagesDir = this.getDir("images", MODE_PRIVATE)

        val file = File(imagesDir, filename)

        var fileOutputStream: FileOutputStream? = null

        try {
            fileOutputStream = FileOutputStream(file)
            // Re-encodes at JPEG quality 50, whatever the source format was; a failed write gives
            // no path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream)) return ""
            fileOutputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            fileOutputStream?.close()
        }

        return file.absolutePath
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val pickImage =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                var bitmap: Bitmap? = null
                try{
                    bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }catch (e: Exception){
                    e.printStackTrace()
                }

                if(bitmap == null){
                    IaImagePickerService.mutablePickedImage.value = ""
                } else {
                    val filePath = saveBitmapToFile(bitmap)

                    IaImagePickerService.mutablePickedImage.value = filePath
                }
            } else {
                IaImagePickerService.mutablePickedImage.value = ""
            }

            // Finishes on every outcome, so the picker screen does not stay on top of the caller.
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pickImage.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}
