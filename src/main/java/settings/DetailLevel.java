/*
 * Defines two enum constants, Detailed and Preview, with no data or behavior.
 */
package settings;

public enum DetailLevel {
    Detailed, Preview
}
