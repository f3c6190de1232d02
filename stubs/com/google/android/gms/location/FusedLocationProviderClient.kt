/*
 * Stand-in for Google Play services' fused location client (see LocationServices.kt beside this
 * file): the current location is the platform LocationManager's latest fix from the provider that
 * the priority stands for, or null.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val context: Context) {
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location?> {
        val provider = if (priority == Priority.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return Task(locationManager.getLastKnownLocation(provider))
    }
}
