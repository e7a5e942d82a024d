/*
 * Holds three Symbol constants, each created once when the class loads, so every user refers to
 * the same instances.
 */
package app.sync;

import kotlinx.coroutines.internal.Symbol;

/**
 * Marker symbols used as special values.
 */
public final class SpecialSymbols {
    public static final Symbol NULL_SYMBOL = new Symbol("NULL");

    public static final Symbol UNINITIALIZED_SYMBOL = new Symbol("UNINITIALIZED");

    public static final Symbol DONE_SYMBOL = new Symbol("DONE");
}
