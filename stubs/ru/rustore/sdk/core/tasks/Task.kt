// Stand-in for the pay SDK's core Task (ru.rustore.sdk.core.tasks): the pay SDK is not served by any
// registry. A task completes once, later, on the main looper; listeners added after completion are
// called at once.
package ru.rustore.sdk.core.tasks

import android.os.Handler
import android.os.Looper

class Task<T> internal constructor() {
    private var completed = false
    private var result: T? = null
    private var exception: Throwable? = null
    private val successListeners = mutableListOf<(T) -> Unit>()
    private val failureListeners = mutableListOf<(Throwable) -> Unit>()

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (!completed) successListeners += listener
        @Suppress("UNCHECKED_CAST")
        if (completed && exception == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> {
        if (!completed) failureListeners += listener
        exception?.let(listener)
        return this
    }

    private fun finish(value: T?, error: Throwable?) {
        completed = true
        result = value
        exception = error
        @Suppress("UNCHECKED_CAST")
        if (error == null) successListeners.forEach { it(value as T) } else failureListeners.forEach { it(error) }
        successListeners.clear()
        failureListeners.clear()
    }

    internal companion object {
        /** Runs the work later on the main looper; what it throws fails the task. */
        fun <T> later(work: () -> T): Task<T> {
            val task = Task<T>()
            Handler(Looper.getMainLooper()).post {
                val value = try {
                    work()
                } catch (e: Exception) {
                    task.finish(null, e)
                    return@post
                }
                task.finish(value, null)
            }
            return task
        }
    }
}
