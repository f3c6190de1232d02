/*
 * Stand-in for Google Play services' fused location client (see LocationServices.kt beside this
 * file): the current location is the platform LocationManager's latest fix from the provider that
 * the priority stands for, or null. Without a location permission the task fails, as the service
 * refuses such a client.
 */
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val context: Context) {
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location?> {
        if (listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            return Task(null, SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission"))
        }
        val provider = if (priority == Priority.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return Task(locationManager.getLastKnownLocation(provider))
    }
}
