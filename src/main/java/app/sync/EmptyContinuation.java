/*
 * Provides one shared continuation that has an empty coroutine context and discards whatever
 * result it is resumed with.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {

    public final static EmptyContinuation INSTANCE = new EmptyContinuation();
    private final static CoroutineContext context = EmptyCoroutineContext.INSTANCE;

    /**
     * The private constructor keeps INSTANCE the only object of this class.
     */
    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    // Intentionally ignores the value it is resumed with.
    @Override
    public void resumeWith(Object o) {

    }
}
