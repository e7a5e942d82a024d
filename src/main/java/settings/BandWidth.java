/*
 * Defines three enum constants with no attached data, used as a fixed option set.
 */
package settings;

public enum BandWidth {
    Single, OneThird, OneSixth
}
