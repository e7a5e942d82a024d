/*
 * Defines three enum constants, Hanning, Hamming and Blackman, with no attached data.
 */
package settings;

public enum WindowFunction {
    Hanning, Hamming, Blackman
}
