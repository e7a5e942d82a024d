/*
 * Maps nine constants to interval lengths in seconds, stored as floats, from 180 for Minute3 to
 * 10800 for Hour3; getSeconds returns the stored value.
 */
package settings;

public enum ReportInterval {
    Minute3(3 * 60f),
    Minute5(5 * 60f),
    Minute10(10 * 60f),
    Minute15(15 * 60f),
    Minute20(20 * 60f),
    Minute30(30 * 60f),
    Hour1(60 * 60f),
    Hour2(2 * 60 * 60f),
    Hour3(3 * 60 * 60f);

    ReportInterval(float seconds) {
        this.seconds = seconds;
    }

    public final float getSeconds() {
        return seconds;
    }

    private final float seconds;
}
