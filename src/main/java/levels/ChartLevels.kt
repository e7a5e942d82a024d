/*
 * Holds the fixed reference scale that the references dialog lists row by row. Each step pairs an
 * upper level in dB with a theme colour attribute, which is resolved when a row is shown, and a
 * string naming a sound of that loudness.
 */
package levels

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.solvevia.decibel.R

/** A step of the reference scale: levels up to threshold dB, its colour and its example. */
class ChartLevel(val threshold: Float, @AttrRes val colorAttr: Int, @StringRes val titleResId: Int)

/** The reference scale of everyday sounds, from quiet to harmful. */
object ChartLevels {
    /**
     * Kept in ascending threshold order, so the dialog's rows run from quiet to loud and each row
     * reads as "≤ threshold dB", from 30 up to 194.
     */
    val levelList = listOf(
        ChartLevel(30f, R.attr.scaleLevel1Color, R.string.ids_level_whisper),
        ChartLevel(50f, R.attr.scaleLevel2Color, R.string.ids_level_quiet_room),
        ChartLevel(60f, R.attr.scaleLevel3Color, R.string.ids_level_conversation),
        ChartLevel(70f, R.attr.scaleLevel4Color, R.string.ids_level_busy_office),
        ChartLevel(85f, R.attr.scaleLevel5Color, R.string.ids_level_heavy_traffic),
        ChartLevel(100f, R.attr.scaleLevel6Color, R.string.ids_level_subway),
        ChartLevel(120f, R.attr.scaleLevel7Color, R.string.ids_level_rock_concert),
        ChartLevel(194f, R.attr.scaleLevel8Color, R.string.ids_level_jet_engine)
    )
}
