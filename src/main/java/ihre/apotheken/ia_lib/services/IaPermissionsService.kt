/*
 * Answers Flutter method-channel calls about camera, gallery and location permissions. It either
 * reports the current grant state at once or asks the user through IaPermissionsRequestActivity. A
 * request starts that activity, then a main-thread coroutine waits on the shared flow for a
 * non-null value, resets it to null and replies to Flutter. Keeping the flow null between requests
 * is what makes each request wait for a fresh answer.
 */
package ihre.apotheken.ia_lib.services

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ihre.apotheken.ia_lib.IaModule
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

object IaPermissionsService {
    /**
     * Null means no outcome is pending; only the request activity's callback writes true or false.
     */
    var mutablePermissionStatus: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    var permissionGranted: StateFlow<Boolean?> = mutablePermissionStatus.asStateFlow()

    /**
     * True on API 33 and later, where READ_MEDIA_IMAGES exists and is used; earlier versions use
     * READ_EXTERNAL_STORAGE.
     */
    val usesMediaPermission: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU


    fun checkCameraPermissionsStatus(result: MethodChannel.Result) {
        result.success(ContextCompat.checkSelfPermission(IaModule.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }

    fun checkGalleryPermissionsStatus(result: MethodChannel.Result) {
        // Only the permission matching usesMediaPermission is checked. For example, on API 33 a
        // READ_EXTERNAL_STORAGE grant alone yields false.
        val permissionGranted =
            (usesMediaPermission && (ActivityCompat.checkSelfPermission(IaModule.appContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
                    || (!usesMediaPermission && (ActivityCompat.checkSelfPermission(IaModule.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)))

        result.success(permissionGranted)
    }

    fun checkGpsPermissionsStatus(result: MethodChannel.Result) {
        // Either coarse or fine location counts as granted, matching how the request activity
        // treats the result map.
        val permissionGranted = (ContextCompat.checkSelfPermission(
            IaModule.appContext,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(
            IaModule.appContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)

        result.success(permissionGranted)
    }

    fun requestCameraPermission(result: MethodChannel.Result) {
        launchPermissionRequest("camera", result)
    }

    fun requestGalleryPermission(result: MethodChannel.Result) {
        launchPermissionRequest("gallery", result)
    }

    fun requestGpsPermission(result: MethodChannel.Result) {
        launchPermissionRequest("gps", result)
    }

    private fun launchPermissionRequest(permissionCategory: String, result: MethodChannel.Result) {
        val requestPermissionActivityIntent =
            Intent(IaModule.appContext, IaPermissionsRequestActivity::class.java)
        // Starting an activity from an application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        requestPermissionActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        requestPermissionActivityIntent.putExtra("permissionCategory", permissionCategory)

        IaModule.appContext.startActivity(requestPermissionActivityIntent)

        // Waits for the request activity to publish the outcome and hands it back to Flutter
        GlobalScope.launch(Dispatchers.Main) {
            // Suspends until the activity replaces null with true or false.
            val granted = permissionGranted.filterNotNull().first()
            // Resetting to null before replying stops the next request from returning this stale
            // value immediately.
            mutablePermissionStatus.value = null
            result.success(granted)
        }
    }
}
