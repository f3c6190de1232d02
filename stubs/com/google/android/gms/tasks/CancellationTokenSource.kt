/*
 * Stand-in for Google Play services' cancellation token and its source (see Task.kt beside this
 * file).
 */
package com.google.android.gms.tasks

class CancellationTokenSource {
    val token = CancellationToken()

    fun cancel() {
        token.isCancellationRequested = true
    }
}

class CancellationToken internal constructor() {
    var isCancellationRequested = false
        internal set
}
