/*
 * Keeps email, password and an error message in remembered state. Both buttons go through signIn,
 * which takes the API call, login or register, as a suspend function. signIn sends a map with the
 * keys email and password, stores the returned User as the view model's current user and then
 * calls onLoginSuccess. Any exception from the call sets the error text instead and leaves the
 * screen where it is.
 */
package com.example.myfirstapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.myfirstapp.data.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/* Email and password; logging in or registering signs the user in, a failure shows an error. */
@Composable
fun LoginScreen(viewModel: AppViewModel, onLoginSuccess: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // email and password are read when the coroutine runs, so they are the field values at the
    // moment of the click.
    fun signIn(call: suspend (Map<String, String>) -> User) {
        scope.launch(Dispatchers.Main) {
            try {
                // currentUser is set before navigating, so the home screen already sees the
                // signed-in user.
                viewModel.currentUser = call(mapOf("email" to email, "password" to password))
                onLoginSuccess()
            } catch (e: Exception) {
                // Any exception shows this one message, whether it came from wrong credentials, a
                // taken email or a network failure.
                error = "登录失败，请检查邮箱和密码"
            }
        }
    }
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(email, { email = it }, label = { Text("邮箱") })
        OutlinedTextField(password, { password = it }, label = { Text("密码") }, visualTransformation = PasswordVisualTransformation())
        // The method references fit the signIn parameter because login and register both take the
        // credentials map and return a User.
        Button({ signIn(viewModel.api::login) }) { Text("登录") }
        Button({ signIn(viewModel.api::register) }) { Text("注册") }
        Text(error)
    }
}
