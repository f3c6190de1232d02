/*
 * Stand-in for Google Play services' Task (see stubs/com/google/android/gms/location): a task that
 * has already succeeded with its result; a success listener added to it is told at once, and a
 * cancel listener never is.
 */
package com.google.android.gms.tasks

class Task<T>(private val result: T) {

    fun interface OnSuccessListener<T> {
        fun onSuccess(result: T)
    }

    fun interface OnCanceledListener {
        fun onCanceled()
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        listener.onSuccess(result)
        return this
    }

    fun addOnCanceledListener(listener: OnCanceledListener): Task<T> = this
}
