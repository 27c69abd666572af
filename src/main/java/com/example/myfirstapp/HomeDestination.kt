/*
 * Shows the home screen for its route and turns its add and logout events into navigation.
 */
package com.example.myfirstapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HomeDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    /* Route entry for the main expense overview screen. */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Adding pushes "add_record" on top of home, so popping there returns here. Logout clears
        // session state through the view model first, then pops up to and including "home" while
        // going to "login", so back from login cannot reach the signed-out home.
        HomeScreen(
            viewModel = viewModel,
            onAddClick = { navController.navigate("add_record") },
            onLogout = {
                viewModel.logout()
                navController.navigate("login") { popUpTo("home") { inclusive = true } }
            }
        )
    }
}
