/*
 * Shows the system permission prompt for the one category named in the launching intent and
 * publishes the outcome to IaPermissionsService, then closes. onCreate registers a result launcher
 * and picks the permission set from the "permissionCategory" extra. The callback turns the
 * returned grants into a single Boolean and writes it to the shared state flow, where the
 * service's waiting coroutine picks it up.
 */
package ihre.apotheken.ia_lib.services

import android.Manifest
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

class IaPermissionsRequestActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        // Registering before the activity reaches STARTED is required; registerForActivityResult
        // throws if it is called later in the lifecycle.
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsResultMap ->
                handlePermissionResult(permissionsResultMap)
            }

        super.onCreate(savedInstanceState)

        // A missing extras bundle throws NullPointerException, and an absent or unknown category
        // reaches the else branch and throws.
        when (val permissionCategory = intent.extras!!.getString("permissionCategory")) {
            "camera" -> {
                requestPermissionLauncher.launch(
                    arrayOf(Manifest.permission.CAMERA)
                )
            }

            "gallery" -> {
                requestPermissionLauncher.launch(
                    if (IaPermissionsService.usesMediaPermission) {
                        arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }
                )
            }

            "gps" -> {
                requestPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }

            else -> {
                throw RuntimeException("Permission category $permissionCategory not specified.")
            }
        }
    }

    private fun handlePermissionResult(permissionsResultMap: Map<String, Boolean>) {
        // Any single granted entry counts as success, so {FINE=false, COARSE=true} for "gps"
        // publishes true. A denied or dismissed prompt leaves every entry false or absent, which
        // publishes false.
        if (permissionsResultMap[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            IaPermissionsService.mutablePermissionStatus.value = true
        } else if (permissionsResultMap[Manifest.permission.ACCESS_COARSE_LOCATION] == true) {
            IaPermissionsService.mutablePermissionStatus.value = true
        } else if (permissionsResultMap[Manifest.permission.CAMERA] == true) {
            IaPermissionsService.mutablePermissionStatus.value = true
        } else if (permissionsResultMap[Manifest.permission.READ_MEDIA_IMAGES] == true) {
            IaPermissionsService.mutablePermissionStatus.value = true
        } else if (permissionsResultMap[Manifest.permission.READ_EXTERNAL_STORAGE] == true) {
            IaPermissionsService.mutablePermissionStatus.value = true
        } else {
            IaPermissionsService.mutablePermissionStatus.value = false
        }

        // Finishing only after the value is set means the service receives an answer before this
        // screen goes away.
        finish()
    }
}
