/*
 * Serves GPS status and one-off location requests for the Dart side, using the platform
 * LocationManager and the fused location client from Google Play services. Successful fixes are
 * also kept in latestLocation.
 */
package ihre.apotheken.ia_lib.services

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import ihre.apotheken.ia_lib.IaModule
import io.flutter.plugin.common.MethodChannel

object IaLocationService {
    var latestLocation: Map<String, Double>? = null

    fun checkGpsServiceStatus(result: MethodChannel.Result) {
        val locationManager =
            IaModule.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // When GPS is off, the user is sent to location settings and the call answers false at
        // once, without waiting for the setting to change.
        if (!gpsEnabled) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            IaModule.appContext.startActivity(intent)

            result.success(false)
        } else {
            result.success(true)
        }
    }

    private fun replyWithNull(result: MethodChannel.Result) {
        result.success(null)
    }

    fun getCurrentLocation(result: MethodChannel.Result) {
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(IaModule.appContext)

        // Requests a single high-accuracy fix through the fused provider.
        val current = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            CancellationTokenSource().token
        )

        // A cancelled or failed request answers null, the same reply as a fix that comes back empty.
        current.addOnCanceledListener { replyWithNull(result) }
        current.addOnFailureListener { replyWithNull(result) }

        current.addOnSuccessListener { location ->
            if (location == null) {
                result.success(null)
            } else {
                // Only a non-null fix replaces latestLocation, so a null result leaves the
                // previous map in place; the reply is a map such as {latitude: 52.5, longitude:
                // 13.4}.
                latestLocation = mapOf(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude
                )
                result.success(latestLocation)
            }
        }
    }
}
