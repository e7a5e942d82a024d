/*
 * Defines five enum constants, from TypeA to TypeZ, with no attached data.
 */
package settings;

public enum WeightingCurve {
    TypeA, TypeB, TypeC, Type468, TypeZ
}
