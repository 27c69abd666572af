package com.example.myfirstapp

import androidx.compose.runtime.MutableState

internal class LockedLocationAction(
    private val locationInfo: MutableState<String>
) {
    /* Marks the current location as locked in the label. */
    fun lock() {
        // Only the label changes; the coordinate states are left as they are.
        locationInfo.value = "位置已锁定"
    }
}
