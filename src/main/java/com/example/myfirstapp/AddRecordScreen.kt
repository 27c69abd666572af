/*
 * Holds the new-record form's note, amount and coordinates in remembered Compose state. On first
 * composition it either starts location updates at once, when fine location is already granted, or
 * asks for the permission and starts them only if the user grants it. Each location update reaches
 * updateAddress through LocationUpdateListener. updateAddress writes the coordinates and then sets
 * the shown location text from a background address lookup. Saving hands the state holders
 * themselves to SaveRecordAction on the main dispatcher.
 */
package com.example.myfirstapp

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Geocoder
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/* The new-record form; it asks for the location once, and saves the draft with its coordinates. */
@Composable
fun AddRecordScreen(viewModel: AppViewModel, onSaved: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val content = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    // Both coordinates stay 0.0 until the first fix reaches updateAddress.
    val lat = remember { mutableDoubleStateOf(0.0) }
    val lon = remember { mutableDoubleStateOf(0.0) }
    // This placeholder text stays until the geocoding callback or the lock button replaces it. If
    // the permission is denied, nothing else ever sets it.
    val locationInfo = remember { mutableStateOf("正在定位…") }
    // Each call registers a new listener on the GPS provider with a 0 ms minimum time and a 0 m
    // minimum distance, so the first fix is delivered as soon as one exists. Both callers reach
    // this only with the permission granted; without it, requestLocationUpdates throws a
    // SecurityException.
    val locate = {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, LocationUpdateListener(lm, scope, lat, lon, context, locationInfo))
    }
    // The launcher has to be created during composition, which is why it lives here and not inside
    // the effect below. A denial (it == false) does nothing.
    val permission = rememberLauncherForActivityResult(RequestPermission()) { if (it) locate() }
    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition. Location is therefore requested once per visit.
    LaunchedEffect(Unit) {
        if (context.checkSelfPermission(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) locate() else permission.launch(ACCESS_FINE_LOCATION)
    }
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(content.value, { content.value = it }, label = { Text("备注") })
        OutlinedTextField(amount.value, { amount.value = it }, label = { Text("金额") })
        Text(locationInfo.value)
        // The lock action gets only the text state, not lat or lon.
        Button({ LockedLocationAction(locationInfo).lock() }) { Text("锁定位置") }
        // The coroutine belongs to this screen's scope, so it is cancelled if the screen leaves
        // composition. Passing the state holders, not their values, lets the save read whatever is
        // current when it runs.
        Button({ scope.launch(Dispatchers.Main) { SaveRecordAction(viewModel, onSaved, context, content, amount, lat, lon).save() } }) { Text("保存") }
        Button(onBack) { Text("返回") }
    }
}

/* Keeps the fix's coordinates, then labels it with its reverse-geocoded address. */
internal fun updateAddress(
    scope: CoroutineScope,
    lat: MutableDoubleState,
    lon: MutableDoubleState,
    context: Context,
    locationInfo: MutableState<String>,
    latitude: Double,
    longitude: Double
) {
    // The coordinates are stored before the lookup starts. A save made while the address is still
    // loading then already carries the fix.
    lat.doubleValue = latitude
    lon.doubleValue = longitude
    scope.launch(Dispatchers.Main) {
        // getFromLocation blocks while it resolves, so it runs on IO. Its result can be null or
        // empty, and either case goes on to UpdateAddressAction back on Main, where the Compose
        // state is written.
        val addresses = withContext(Dispatchers.IO) { Geocoder(context).getFromLocation(latitude, longitude, 1) }
        UpdateAddressAction(addresses, locationInfo).update()
    }
}
