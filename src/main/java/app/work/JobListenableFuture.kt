/*
 * Exposes a coroutine Job as a Guava ListenableFuture by delegating every future method to a
 * SettableFuture. The caller must supply the result through complete before the job ends normally.
 * The completion handler then carries cancellation or failure over to the future.
 */
package app.work

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class JobListenableFuture<R>(
    private val job: Job,
    private val underlying: SettableFuture<R> = SettableFuture.create()
) :
    ListenableFuture<R> by underlying {

    init {
        // Mirror the job's outcome onto the underlying future
        job.invokeOnCompletion {
            when {
                // On normal completion, require throws IllegalArgumentException if complete was
                // never called.
                it == null -> require(underlying.isDone)
                // Any other failure sets the exception on the future, unwrapping its cause when
                // one exists.
                it is CancellationException -> underlying.cancel(true)
                else -> underlying.setException(it.cause ?: it)
            }
        }
    }

    fun complete(value: R) {
        underlying.set(value)
    }
}
