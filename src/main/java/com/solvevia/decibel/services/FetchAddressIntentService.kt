/*
 * Turns a Location from an intent into one address string on the IntentService worker thread and
 * returns it through the ResultReceiver carried in the same intent. onHandleIntent stores the
 * receiver in a field first, since deliverResult sends through that field. Success sends code 0
 * with the address lines joined by commas; any failure sends code 1 with a message.
 */
package com.solvevia.decibel.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver

import timber.log.Timber

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

class FetchAddressIntentService: IntentService("FetchAddress") {
    private var resultReceiver: ResultReceiver? = null

    private fun deliverResult(resultCode: Int, address: String) {
        val bundle = Bundle()
        bundle.putString("com.solvevia.decibel.LOCATION_ADDRESS_RESULT_DATA_KEY", address)
        resultReceiver?.send(resultCode, bundle)
    }

    override fun onHandleIntent(intent: Intent?) {
        resultReceiver = intent?.getParcelableExtra("com.solvevia.decibel.LOCATION_ADDRESS_RECEIVER")

        // Without a receiver nothing can be delivered, so this returns without calling
        // deliverResult.
        if ((intent == null) || (resultReceiver == null)) {
            Timber.e("No receiver received. There is nowhere to send the results.")
            return
        }

        val location = intent.getParcelableExtra<Location>("com.solvevia.decibel.LOCATION_ADDRESS_DATA_EXTRA")

        // Handle case where no location was passed.
        if (location == null) {
            val errorMessage = ""
            Timber.e(errorMessage)
            deliverResult(1, errorMessage)
            return
        }


        // Uses the device's default locale, so address lines come back in that language.
        val geocoder = Geocoder(this, Locale.getDefault())


        var errorMessage = ""
        var addresses: List<Address> = emptyList()
        // A caught exception leaves addresses empty and sets errorMessage, so the empty branch
        // reports that error instead of No address found.
        try {
            // Get just a single address.
            addresses = geocoder.getFromLocation(
                location.latitude, location.longitude,
                1
            ) ?: emptyList()
        } catch (ioException: IOException) {
            // Catch network or other I/O problems.
            errorMessage = "Service not available!"
            Timber.e(errorMessage)
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "Invalid lat long!"
            Timber.e(errorMessage)
        }

        if (addresses.isEmpty()) {
            if (errorMessage.isEmpty()) {
                errorMessage = "No address found"
                Timber.e(errorMessage)
            }

            deliverResult(1, errorMessage)
        } else {
            val address = addresses[0]
            // construct a string out of the address lines
            val addressLines = ArrayList<String>()
            // The range is inclusive, so a maxAddressLineIndex of 2 adds three lines, later joined
            // with commas.
            for (i in 0..address.maxAddressLineIndex) {
                addressLines.add(address.getAddressLine(i))
            }

            // Reused here only as the log text for success.
            errorMessage = "Address found"
            Timber.i(errorMessage)

            deliverResult(0, addressLines.joinToString(", "))
        }
    }
}
