/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.revenuecat.purchases.amazon;

public final class a_2 {

}
