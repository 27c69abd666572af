/*
 * Receives fixes from LocationManager for the add-record form. It forwards each fix's latitude and
 * longitude, together with the form's state holders and scope, to updateAddress, which stores them
 * and starts the address lookup. It keeps the manager only so it can unregister itself.
 */
package com.example.myfirstapp

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/* Stops listening after the first location update. */
internal class LocationUpdateListener(
    private val lm: LocationManager,
    private val scope: CoroutineScope,
    private val lat: MutableDoubleState,
    private val lon: MutableDoubleState,
    private val context: Context,
    private val locationInfo: MutableState<String>
) : LocationListener {
    /**
     * The listener was registered on the main thread without a looper, so this runs on the main
     * looper. That is what lets updateAddress write Compose state directly.
     */
    override fun onLocationChanged(location: Location) {
        updateAddress(scope, lat, lon, context, locationInfo, location.latitude, location.longitude)
        // Unregisters itself after the first fix, so each registration triggers one address
        // update.
        lm.removeUpdates(this)
    }
}
