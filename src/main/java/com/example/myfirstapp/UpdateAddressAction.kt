package com.example.myfirstapp

import android.location.Address
import androidx.compose.runtime.MutableState

/**
 * Turns a reverse geocoding result into the location label.
 */
internal class UpdateAddressAction(
    private val addresses: List<Address>?,
    private val locationInfo: MutableState<String>
) {
    /**
     * Uses the first address's feature name, then its first address line, as the label.
     */
    fun update() {
        if (!addresses.isNullOrEmpty()) {
            val address = addresses[0]
            // The first fallback label is used only when both featureName and the first address
            // line are null.
            locationInfo.value = address.featureName ?: address.getAddressLine(0) ?: "未知地点"
        } else {
            // A null or empty result gets its own fallback label.
            locationInfo.value = "未知位置"
        }
    }
}
