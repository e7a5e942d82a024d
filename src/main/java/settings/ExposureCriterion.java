/*
 * Pairs each of three constants with a fixed decibel level of 80, 85 or 90, returned by
 * getDecibels.
 */
package settings;

public enum ExposureCriterion {
    dB80(80f), dB85(85f), dB90(90f);

    ExposureCriterion(float decibels) {
        this.decibels = decibels;
    }

    public final float getDecibels() {
        return decibels;
    }

    private final float decibels;
}
