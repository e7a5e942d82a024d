/*
 * Holds a single zero-length Continuation array; having no elements, it can be shared by every
 * caller.
 */
package app.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoClauses {
    public final static Continuation<Unit>[] EMPTY = new Continuation[0];
}
