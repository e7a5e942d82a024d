/*
 * Defines three enum constants for lines, dots or both, without attached data.
 */
package settings;

public enum GraphStyle {
    LinesAndDots, Lines, Dots
}
