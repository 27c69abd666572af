/*
 * Holds the signed-in user, that user's records and the server-reported total as Compose state,
 * which `fetchRecords` loads from the API in a coroutine. `currentUser` must be set before a
 * fetch, and `logout` resets all three values. The day queries filter the in-memory records by
 * matching `yyyy-MM-dd` strings, so they reflect only the last successful fetch.
 */
package com.example.myfirstapp

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myfirstapp.data.AppApiService
import com.example.myfirstapp.data.Record
import com.example.myfirstapp.data.User
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    val api = AppApiService.create()
    /**
     * Null means signed out, and `fetchRecords` then returns without launching anything.
     */
    var currentUser by mutableStateOf<User?>(null)
    val records = mutableStateListOf<Record>()
    var totalAmount by mutableDoubleStateOf(0.0)

    fun fetchRecords() {
        val user = currentUser ?: return
        viewModelScope.launch {
            try {
                // Retrofit leaves a null `@Query` out of the URL, so this asks for all records.
                val resultList = api.getRecords(user.token, null)
                // The list is replaced only after `getRecords` succeeds; if `getSummary` then
                // throws, the new list stays, `totalAmount` keeps its old value and the error is
                // only logged.
                records.clear()
                records.addAll(resultList)
                val summary = api.getSummary(user.token)
                totalAmount = summary.totalAmount
            } catch (e: Exception) { Log.e("AppViewModel", "Fetch error", e) }
        }
    }

    fun logout() { currentUser = null; records.clear(); totalAmount = 0.0 }

    fun getDailySpend(date: LocalDate): Double {
        val dateStr = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        return records.filter {
            // The record time is formatted in the device's default time zone, so a record counts
            // for the local day it falls on. For example, matches of 12.5 and 7.5 sum to 20.0, and
            // no match gives 0.0.
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(it.date)) == dateStr
        }.sumOf { it.amount }
    }

    fun getDayRecords(date: LocalDate): List<Record> {
        val dateStr = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // This uses the same date matching as `getDailySpend`, and the result keeps the order of
        // `records`.
        return records.filter {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(it.date)) == dateStr
        }
    }
}
