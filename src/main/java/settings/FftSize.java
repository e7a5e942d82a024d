/*
 * Maps four constants to power-of-two sizes from 1024 to 8192, which getSize returns as an int.
 */
package settings;

public enum FftSize {
    S1024(1024),
    S2048(2048),
    S4096(4096),
    S8192(8192);

    FftSize(int size) {
        this.size = size;
    }

    public final int getSize() {
        return size;
    }

    private final int size;
}
