/*
 * Keeps the shown day in remembered state, starting at today. The two buttons move it back or
 * forward one day, and every recomposition re-reads the view model's total, that day's spend and
 * that day's records. Nothing is loaded here; all figures come from AppViewModel.
 */
package com.example.myfirstapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/* The total, then one chosen day's spend and records; today comes first. */
@Composable
fun HomeScreen(viewModel: AppViewModel, onAddClick: () -> Unit, onLogout: () -> Unit) {
    // Plain remember is lost when this screen leaves composition, so returning from the add screen
    // starts at today again.
    var day by remember { mutableStateOf(LocalDate.now()) }
    Column(Modifier.padding(16.dp)) {
        Text("总支出：${viewModel.totalAmount}")
        Row {
            Button({ day = day.minusDays(1) }) { Text("前一天") }
            Button({ day = day.plusDays(1) }) { Text("后一天") }
        }
        // Recomputed from day on each recomposition. For example, one press of the previous-day
        // button from today shows yesterday's spend and records.
        Text("$day 支出：${viewModel.getDailySpend(day)}")
        viewModel.getDayRecords(day).forEach { Text("${it.note}：${it.amount}") }
        Button(onAddClick) { Text("记一笔") }
        Button(onLogout) { Text("退出登录") }
    }
}
