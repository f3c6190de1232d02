/*
 * Stand-in for Google Play services' location API, which only talks to the Play services app on a
 * device: the fused client answers from the platform LocationManager.
 */
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)
}
