/*
 * Lets coroutines suspend on a Play Services Task. If the task has already completed, the outcome
 * is returned or thrown right away. Otherwise the coroutine suspends until the task's completion
 * listener resumes it with the result, the exception or a cancellation.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T {
    return awaitImpl(this, null)
}

private suspend fun <T> awaitImpl(task: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
    if (task.isComplete) {
        task.exception?.let { e ->
            throw e
        }

        // A task that was cancelled without an exception surfaces as a CancellationException.
        return if (task.isCanceled) {
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            task.result
        }
    }

    // Suspend until the task reports completion, failure or cancellation
    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(DirectExecutor, { completedTask ->
            val exception = completedTask.exception
            // The exception is checked before cancellation, so a failure is reported as a failure.
            if (exception != null) {
                cont.resumeWithException(exception)
            } else {
                if (completedTask.isCanceled) {
                    // This cancels the waiting coroutine, which then throws a
                    // CancellationException at the suspension point.
                    cont.cancel(null)
                } else {
                    cont.resume(completedTask.result)
                }
            }
        })
    }
}
