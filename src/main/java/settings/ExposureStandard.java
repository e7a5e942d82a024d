/*
 * Defines three enum constants, one of them Custom, with no attached data.
 */
package settings;

public enum ExposureStandard {
    NIOSH, OSHA, Custom
}
