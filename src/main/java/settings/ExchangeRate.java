/*
 * Pairs each of three constants with a fixed decibel value of 3, 4 or 5, returned by getDecibels.
 */
package settings;

public enum ExchangeRate {
    dB3(3f), dB4(4f), dB5(5f);

    ExchangeRate(float decibels) {
        this.decibels = decibels;
    }

    public final float getDecibels() {
        return decibels;
    }

    private final float decibels;
}
