/*
 * Suspends until a Play services Task completes. It resumes with the task's result on success and
 * otherwise throws the task's exception.
 */
package de.peltetro.lookup.ui.util

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun <T> awaitTask(task: Task<T>): T = suspendCoroutine { continuation ->
    task.addOnCompleteListener { taskResult ->
        if (taskResult.isSuccessful) {
            continuation.resume(taskResult.result)
        } else {
            // If a failed task holds no exception, the !! throws a NullPointerException instead.
            continuation.resumeWithException(taskResult.exception!!)
        }
    }
}
