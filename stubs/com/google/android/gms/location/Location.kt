// Stand-in for the fused location provider (com.google.android.gms:play-services-location), whose
// served versions need AndroidX past this build's: it answers from the platform's LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationRequest {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    /** The newest fix any provider has, or null. */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(priority: Int, token: CancellationToken): Task<Location> {
        if (token.isCancellationRequested) return Tasks.forCanceled()
        val manager = context.getSystemService(LocationManager::class.java)
        // Ignores priority and returns the newest cached fix; the real client requests a current
        // location.
        return Tasks.forResult<Location>(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time })
    }
}

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
