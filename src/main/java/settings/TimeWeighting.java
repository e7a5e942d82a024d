/*
 * Maps three constants to time constants stored as floats: Slow is 0.5, Fast is 0.2 and Impulse is
 * 0.05, read through getTimeConstant.
 */
package settings;

public enum TimeWeighting {
    Slow(0.5f), Fast(0.2f), Impulse(0.05f);

    TimeWeighting(float timeConstant) {
        this.timeConstant = timeConstant;
    }

    public final float getTimeConstant() {
        return timeConstant;
    }

    private final float timeConstant;
}
