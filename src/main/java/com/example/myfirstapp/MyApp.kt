/*
 * Creates the app's single AppViewModel outside the NavHost, so it is scoped to the activity. The
 * same instance goes to all three routes, which means a user set at login is seen by the home and
 * add screens. Each route builds a destination object and invokes it with the composable's scope
 * and back-stack entry.
 */
package com.example.myfirstapp

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/* The app's one view model and its three routes, starting at the login screen. */
@Composable
fun MyApp() {
    val viewModel: AppViewModel = viewModel()
    val navController = rememberNavController()
    NavHost(navController, startDestination = "login") {
        composable("login") { LoginDestination(viewModel, navController)(this, it) }
        composable("home") { HomeDestination(viewModel, navController)(this, it) }
        composable("add_record") { AddRecordDestination(viewModel, navController)(this, it) }
    }
}
