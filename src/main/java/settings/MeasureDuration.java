/*
 * Maps two constants to durations in seconds: Short is 5 and Long is 180.
 */
package settings;

public enum MeasureDuration {
    Short(5), Long(3 * 60);

    MeasureDuration(int seconds) {
        this.seconds = seconds;
    }

    public final int getSeconds() {
        return seconds;
    }

    private final int seconds;
}
