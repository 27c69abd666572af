/*
 * Shows the record-entry screen for its navigation route and connects the screen's callbacks to
 * the shared view model and nav controller.
 */
package com.example.myfirstapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AddRecordDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    /* Route entry for the new-record flow. */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The screen calls onSaved after a save succeeds; the record list is reloaded first, then
        // this entry is popped so the previous screen is shown again.
        AddRecordScreen(
            viewModel = viewModel,
            onSaved = {
                viewModel.fetchRecords()
                navController.popBackStack()
            },
            onBack = { navController.popBackStack() }
        )
    }
}
