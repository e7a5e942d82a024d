package settings

import android.content.Context
import bands.FrequencyBand
import com.google.gson.Gson
import com.google.gson.JsonParseException

/** 16-bit PCM samples as floats in -1..1. */
fun ShortArray.pcm16ToFloats(): FloatArray = FloatArray(size) { this[it] / 32768f }

/** The calibration bands saved as JSON, or null when the text holds none. */
fun parseFrequencyBands(context: Context, json: String): List<FrequencyBand>? = try {
    Gson().fromJson(json, Array<FrequencyBand>::class.java)?.toList()
} catch (e: JsonParseException) {
    null
}
