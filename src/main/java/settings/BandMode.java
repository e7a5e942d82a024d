/*
 * Defines four enum constants, including Custom, that carry no data or behavior.
 */
package settings;

public enum BandMode {
    Linear, OctaveSingle, OctaveOneThird, Custom
}
