/*
 * Stand-in for Google Play services' Task (see stubs/com/google/android/gms/location): a finished
 * task, succeeded with a result or cancelled; a listener added to it is told at once.
 */
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val canceled: Boolean) {

    fun interface OnSuccessListener<T> {
        fun onSuccess(result: T)
    }

    fun interface OnCanceledListener {
        fun onCanceled()
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (!canceled) listener.onSuccess(result as T)
        return this
    }

    fun addOnCanceledListener(listener: OnCanceledListener): Task<T> {
        if (canceled) listener.onCanceled()
        return this
    }

    companion object {
        fun <T> succeeded(result: T): Task<T> = Task(result, false)

        fun <T> canceled(): Task<T> = Task(null, true)
    }
}
