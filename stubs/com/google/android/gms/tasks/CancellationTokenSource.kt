/*
 * Stand-in for Google Play services' cancellation token and its source (see Task.kt beside this
 * file); nothing here cancels.
 */
package com.google.android.gms.tasks

class CancellationTokenSource {
    val token = CancellationToken()
}

class CancellationToken internal constructor()
