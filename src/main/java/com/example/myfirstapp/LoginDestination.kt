/*
 * Shows the login screen for its route and, after a successful login, loads records and replaces
 * login with home.
 */
package com.example.myfirstapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class LoginDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    /* Route entry for the login screen. */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Records are requested before navigating so home can show them. The inclusive
        // popUpTo("login") drops login from the back stack, so back on home does not return to it.
        LoginScreen(
            viewModel = viewModel,
            onLoginSuccess = {
                viewModel.fetchRecords()
                navController.navigate("home") { popUpTo("login") { inclusive = true } }
            }
        )
    }
}
