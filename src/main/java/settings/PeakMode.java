/*
 * Defines two enum constants, PEAK and Instantaneous, carrying no data or behavior.
 */
package settings;

public enum PeakMode {
    PEAK, Instantaneous
}
