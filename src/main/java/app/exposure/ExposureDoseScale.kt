/*
 * Holds one dose-scale entry: an exposed percentage and its color resource id.
 */
package app.exposure

data class ExposureDoseScale(val exposedPercent: Float, val colorResId: Int)
