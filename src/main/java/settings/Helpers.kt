/*
 * Gathers small shared helpers used across screens. They convert PCM samples, parse saved band
 * JSON, and format durations and times as text. They resolve theme colours and map values between
 * ranges. They also show toasts and dialogs, open settings and store pages, and find a navigation
 * controller without throwing. Finally, they capture a view as a bitmap, copy files into the
 * shared gallery and Base64-encode images. Each helper stands alone, with no state shared between
 * them.
 */
package settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import bands.FrequencyBand
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.solvevia.decibel.R
import java.io.ByteArrayOutputStream
import java.util.Locale

/** 16-bit PCM samples as floats in -1..1. */
fun ShortArray.pcm16ToFloats(): FloatArray = FloatArray(size) { this[it] / 32768f }

/** The calibration bands saved as JSON, or null when the text holds none. */
fun parseFrequencyBands(context: Context, json: String): List<FrequencyBand>? = try {
    // A null result from Gson stays null through ?.toList(). Malformed JSON throws
    // JsonParseException, whose syntax subclass is caught below and also gives null.
    Gson().fromJson(json, Array<FrequencyBand>::class.java)?.toList()
} catch (e: JsonParseException) {
    null
}

/** "hh:mm:ss" for a number of seconds. */
fun formatDuration(seconds: Float): String {
    val total = seconds.toInt()
    // Fractions are dropped and hours are not wrapped. For example, 3725.9 s gives 01:02:05, and
    // 360000 s gives 100:00:00. Locale.US keeps the digits ASCII.
    return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
}

/** The colour a theme attribute names. */
@ColorInt
fun Context.resolveThemeAttribute(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A reference to a colour resource is resolved through ContextCompat. Otherwise the attribute
    // held a literal colour in data. An attribute the theme lacks leaves both at zero, giving 0.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

fun Activity.showToastMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

/** Tells that a feature is premium; OK goes on with the listener. */
fun Activity.showPremiumRequiredDialog(message: String, listener: DialogInterface.OnClickListener) {
    MaterialAlertDialogBuilder(this)
        .setMessage(message)
        .setNegativeButton(R.string.ids_cancel, null)
        .setPositiveButton(R.string.ids_ok, listener)
        .show()
}

/**
 * Opens the system page with this app's details, where permissions can be granted after being
 * refused.
 */
fun openAppSettingsFrom(activity: Activity) = activity.startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))

/** The app's store page, in the store app or else on the web. */
fun Activity.openAppInStore(packageName: String) = try {
    // This tries the store app's scheme first and falls back to the web page when no installed app
    // handles it.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
} catch (e: ActivityNotFoundException) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
}

/** What the view shows, or null before it is laid out. */
fun View.captureBitmap(): Bitmap? {
    // Bitmap.createBitmap rejects zero sizes, so a view that has not been laid out yields null
    // instead of throwing.
    if (width == 0 || height == 0) return null
    // Draws the view's own hierarchy into a new ARGB bitmap of its size in pixels.
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
}

fun Fragment.findNavControllerOrNull(): NavController? = try {
    // NavHostFragment throws IllegalStateException when the fragment is not inside a navigation
    // host; that case becomes null here.
    NavHostFragment.findNavController(this)
} catch (e: IllegalStateException) {
    null
}

/** value moved from the range inMin..inMax to outMin..outMax. */
fun Float.mapRange(inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
    outMin + (this - inMin) * (outMax - outMin) / (inMax - inMin)

/**
 * The extension and this function would compile to the same static JVM signature, so JvmName keeps
 * them apart. Both map 0.5 from 0..1 to 10..20 as 15. Neither clamps, so 2 gives 30, and equal
 * inMin and inMax divide by zero.
 */
@JvmName("mapRangeOf")
fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
    value.mapRange(inMin, inMax, outMin, outMax)

/** A message with an OK button. */
fun showMessageDialog(context: Context, message: String) {
    MaterialAlertDialogBuilder(context).setMessage(message).setPositiveButton(R.string.ids_ok, null).show()
}

/** A duration in words, in its largest whole unit: "30 seconds", "5 min", "2 h". */
fun formatTimeText(context: Context, seconds: Float): String = when {
    // Values are rounded to whole numbers of the chosen unit in the default locale. For example,
    // 45 gives "45 seconds", 90 gives "2 min", and 3599 gives "60 min" because it stays below the
    // hour bound.
    seconds < 60 -> String.format("%.0f %s", seconds, context.getString(R.string.ids_seconds))
    seconds < 3600 -> String.format("%.0f %s", seconds / 60, context.getString(R.string.ids_min))
    else -> String.format("%.0f %s", seconds / 3600, context.getString(R.string.ids_hour))
}

/** Copies a picture (type 0) or a video (type 1) into the shared gallery, in the given album. */
fun Context.saveMedia(type: Int, path: String, album: String) {
    // Any type other than 0 is treated as a video.
    val file = java.io.File(path)
    val values = android.content.ContentValues().apply {
        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(android.provider.MediaStore.MediaColumns.MIME_TYPE, if (type == 0) "image/jpeg" else "video/mp4")
        put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
            (if (type == 0) android.os.Environment.DIRECTORY_PICTURES else android.os.Environment.DIRECTORY_MOVIES) + "/" + album)
    }
    val collection = if (type == 0) android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    else android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    // A failed insert returns without copying anything.
    val uri = contentResolver.insert(collection, values) ?: return
    // The file's bytes are streamed into the new gallery entry, and both streams are closed by
    // use.
    contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
}

/**
 * Compresses the bitmap at quality 100 and encodes it with NO_WRAP, giving one line with no
 * newlines.
 */
fun Bitmap.encodeBitmapToBase64(format: Bitmap.CompressFormat): String =
    ByteArrayOutputStream().also { compress(format, 100, it) }.toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) }

fun Context.encodeResourceToBase64(@DrawableRes id: Int, format: Bitmap.CompressFormat): String =
    BitmapFactory.decodeResource(resources, id).encodeBitmapToBase64(format)
