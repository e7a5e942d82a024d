/*
 * Defines three enum constants, one of them Custom, with no attached data.
 */
package settings;

public enum ScaleType {
    Logarithm, Linear, Custom
}
