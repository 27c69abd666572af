/*
 * Builds an expense record from Compose form state and the current time, then uploads it with the
 * signed-in user's token. After the upload it calls the caller's onSaved. The note falls back to a
 * fixed default when the content is empty, and the amount is parsed from text. Any exception from
 * parsing or uploading is logged and shown as a long toast, and onSaved is not called.
 */
package com.example.myfirstapp

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import com.example.myfirstapp.data.Record

/**
 * Saves the current form draft as a record.
 */
internal class SaveRecordAction(
    private val viewModel: AppViewModel,
    private val onSaved: () -> Unit,
    private val context: Context,
    private val content: MutableState<String>,
    private val amount: MutableState<String>,
    private val lat: MutableDoubleState,
    private val lon: MutableDoubleState
) {
    /**
     * Builds a record from the current input state and uploads it to the API.
     */
    suspend fun save() {
        try {
            // With no signed-in user the method returns quietly: nothing is uploaded, no toast
            // appears and onSaved is not run.
            val user = viewModel.currentUser ?: return
            viewModel.api.uploadRecord(
                token = user.token,
                record = Record(
                    date = System.currentTimeMillis(),
                    note = content.value.ifEmpty { "日常支出" },
                    latitude = lat.doubleValue,
                    longitude = lon.doubleValue,
                    amount = amount.value.toDouble()
                )
            )
            // Reached only when uploadRecord returns without throwing.
            onSaved()
        } catch (e: Exception) {
            Log.e("AddRecord", "Error saving", e)
            Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_LONG).show()
        }
    }
}
