/*
 * Stand-in for Google Play services' Task (see stubs/com/google/android/gms/location): a task that
 * has already ended, with its result or with the exception it failed with; a success or failure
 * listener added to it is told at once, and a cancel listener never is.
 */
package com.google.android.gms.tasks

class Task<T>(private val result: T, private val exception: Exception? = null) {

    fun interface OnSuccessListener<T> {
        fun onSuccess(result: T)
    }

    fun interface OnFailureListener {
        fun onFailure(exception: Exception)
    }

    fun interface OnCanceledListener {
        fun onCanceled()
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (exception == null) listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    fun addOnCanceledListener(listener: OnCanceledListener): Task<T> = this
}
