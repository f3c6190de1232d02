/*
 * Answers a location request with a map holding the latitude under "lat" and the longitude under
 * "lng", and also stores that map as the service's latest location.
 */
package app.services

import android.location.Location
import ihre.apotheken.ia_lib.services.IaLocationService
import io.flutter.plugin.common.MethodChannel

class LocationResultHandler(private val result: MethodChannel.Result) : (Location) -> Unit {

  override fun invoke(location: Location) {
    IaLocationService.apply {
      latestLocation = hashMapOf(
        "lat" to location.latitude,
        "lng" to location.longitude
      )
      result.success(latestLocation)
    }
  }

}
