/*
 * Defines three enum constants with no fields or behavior of their own.
 */
package settings;

public enum AspectRatio {
    k1x1, k3x4, k9x16
}
