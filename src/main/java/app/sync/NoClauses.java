package app.sync;

import cb.y_2;
import fb.d_2;

public final class NoClauses {
    /**
     * Raw array because Java cannot create generic arrays; zero length makes sharing harmless.
     */
    public final static d_2<y_2>[] EMPTY = new d_2[0];
}
