package app.sync;

import fb.d_2;
import fb.g_2;
import fb.h_2;

final class EmptyContinuation implements d_2<Object> {

    /**
     * The only instance, since the constructor is private; resuming it discards the value.
     */
    public final static EmptyContinuation INSTANCE = new EmptyContinuation();
    private final static g_2 context = h_2.a;

    private EmptyContinuation() {
    }

    @Override
    public g_2 a() {
        return context;
    }

    // Intentionally ignores the value it is resumed with.
    @Override
    public void j(Object o) {

    }
}
