/*
 * Defines three enum constants, Light, Dark and Red, with no attached data.
 */
package settings;

public enum ColorTheme {
    Light, Dark, Red
}
