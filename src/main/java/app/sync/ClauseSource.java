package app.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Abstraction for something that provides one or more 'clauses' that can be 'selected'.
 */
public abstract class ClauseSource<F> {
    /**
     * Determines whether the provided object is currently selectable.
     *
     * @param select The object in question.
     */
    public abstract boolean isSelectable(F select);

    /**
     * Takes the input, and returns the 'clauses' (continuations) belonging to it.
     *
     * @param select The object whose clauses will be returned.
     */
    public abstract Continuation<Unit>[] getClauses(F select);
}
