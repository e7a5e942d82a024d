/*
 * Reads a raw resource as text, line by line, and returns null if reading fails.
 */
package com.solvevia.base.utilities

import android.content.Context
import androidx.annotation.RawRes
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object RawResourceReader {
    fun readRawResource(context: Context, @RawRes resourceId: Int): String? {
        val inputStream: InputStream = context.resources.openRawResource(resourceId)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val body = StringBuilder()
        return try {
            var nextLine: String? = bufferedReader.readLine()
            while (nextLine != null) {
                body.append(nextLine)
                // Every line gets a newline after it, the last one included, so text with no final
                // newline comes back with one added; an empty resource gives an empty string.
                body.append('\n')
                nextLine = bufferedReader.readLine()
            }
            body.toString()
        } catch (e: IOException) {
            null
        } finally {
            // Runs on success and on failure, and closing the outer reader also closes the stream
            // it wraps.
            bufferedReader.close()
        }
    }
}
