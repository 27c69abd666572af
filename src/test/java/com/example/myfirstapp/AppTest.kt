/*
 * Robolectric UI tests that drive MainActivity through the Compose rule against an in-memory
 * ApiServer. The helpers find nodes by their visible text. Accounts and records are created either
 * through the UI or directly through AppApiService. The location tests grant the permission
 * through the activity shadow and then push a fake GPS fix. One of them also replaces Geocoder
 * through a shadow, so the fix resolves to a known address.
 */
package com.example.myfirstapp

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.myfirstapp.data.AppApiService
import com.example.myfirstapp.data.Record
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.logging.Filter
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import stubs.ApiServer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The server is set up in a field initializer, which puts its URL in place before the rule
     * starts the activity. Each test instance gets its own server, so no account carries over
     * between tests.
     */
    private val server = ApiServer().also { System.setProperty("app.api.url", it.url) }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @After fun stop() = server.stop()

    /**
     * Matches a substring and waits up to 5000 ms; the test fails if the text never appears.
     */
    private fun see(text: String) = app.waitUntilAtLeastOneExists(hasText(text, substring = true), 5000)
    private fun missing(text: String) = app.onNodeWithText(text, substring = true).assertDoesNotExist()
    private fun click(text: String) = app.onNodeWithText(text).performClick()
    /**
     * Finds the field by its label text and appends to what it already holds.
     */
    private fun type(field: String, text: String) = app.onNodeWithText(field).performTextInput(text)

    private fun signIn(button: String, password: String = "secret") {
        type("邮箱", "a@b.cn")
        type("密码", password)
        click(button)
    }

    private fun openAddRecord() {
        signIn("注册")
        see("记一笔")
        click("记一笔")
    }

    /**
     * Registers the test account over HTTP without the UI and returns the User, including its
     * token.
     */
    private fun registered() = runBlocking { AppApiService.create().register(mapOf("email" to "a@b.cn", "password" to "secret")) }

    /**
     * The order matters. First wait for the screen's effect to request the permission and check
     * that only fine location was asked for. Then grant it in the shadow and deliver the result so
     * the launcher callback starts updates. Wait again so the listener is registered before the
     * fix is simulated; otherwise nothing would receive it.
     */
    private fun locate() {
        app.waitForIdle()
        val activity = shadowOf(app.activity)
        val request = activity.lastRequestedPermission
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        activity.grantPermissions(ACCESS_FINE_LOCATION)
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        app.waitForIdle()
        shadowOf(app.activity.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.39 })
    }

    @Test fun startShowsLogin() {
        app.onNodeWithText("登录").assertExists()
    }

    @Test fun registerShowsHome() {
        val log = mutableListOf<String>()
        // The filter records every OkHttp log message and returns true so logging goes on. The
        // test needs at least one line logged and no line containing the password.
        Logger.getLogger(OkHttpClient::class.java.name).filter = Filter { log += it.message; true }
        signIn("注册")
        see("总支出：0.0")
        assertTrue(log.isNotEmpty() && log.none { "secret" in it })
    }

    @Test fun logInNeedsTheRightPassword() {
        registered()
        signIn("登录", "wrong")
        see("登录失败")
        missing("总支出")
        app.onNodeWithText("密码").performTextReplacement("secret")
        click("登录")
        see("总支出")
    }

    @Test fun homeShowsEachDayAndTheTotal() {
        val token = registered().token
        // Noon local time keeps the record well inside yesterday. The total is 30.0 + 12.5 = 42.5.
        val yesterday = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        runBlocking {
            AppApiService.create().uploadRecord(token, Record(System.currentTimeMillis(), "午饭", 0.0, 0.0, 30.0))
            AppApiService.create().uploadRecord(token, Record(yesterday, "车票", 0.0, 0.0, 12.5))
        }
        signIn("登录")
        see("总支出：42.5")
        see("支出：30.0")
        see("午饭：30.0")
        missing("车票")
        click("前一天")
        see("支出：12.5")
        see("车票：12.5")
        missing("午饭")
        click("后一天")
        see("午饭：30.0")
    }

    @Test fun saveAddsTheRecordAtHome() {
        openAddRecord()
        type("备注", "咖啡")
        type("金额", "18")
        click("保存")
        see("咖啡：18.0")
        see("总支出：18.0")
    }

    /**
     * With nothing typed, the amount is empty. Saving must then show this toast and leave the add
     * screen open.
     */
    @Test fun badAmountShowsToastAndStays() {
        openAddRecord()
        click("保存")
        app.waitForIdle()
        assertTrue(ShadowToast.showedToast("网络错误，请稍后重试"))
        app.onNodeWithText("保存").assertExists()
    }

    /**
     * Swaps Geocoder.getFromLocation for TiananmenGeocoder, so the fix resolves to one address.
     */
    @Config(shadows = [TiananmenGeocoder::class])
    @Test fun fixShowsPlaceAndIsSaved() {
        openAddRecord()
        locate()
        see("天安门")
        type("金额", "5")
        click("保存")
        see("总支出：5.0")
        // ViewModelProvider on the activity returns the same activity-scoped instance that MyApp
        // got from viewModel(). The 0.0 delta demands exact coordinates.
        val record = ViewModelProvider(app.activity)[AppViewModel::class.java].records.single()
        assertEquals(39.9, record.latitude, 0.0)
        assertEquals(116.39, record.longitude, 0.0)
    }

    /**
     * Without the shadow, this relies on the default Robolectric geocoder giving no address for
     * the fix.
     */
    @Test fun fixWithoutAddressShowsUnknown() {
        openAddRecord()
        locate()
        see("未知位置")
    }

    @Test fun lockShowsLocked() {
        openAddRecord()
        click("锁定位置")
        see("位置已锁定")
    }

    @Test fun logoutLeavesHomeBehind() {
        signIn("注册")
        see("退出登录")
        click("退出登录")
        see("登录")
        missing("总支出")
        // Pressing back after logout must not bring the home screen back, so home has to be gone
        // from the back stack.
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForIdle()
        missing("总支出")
    }
}

/* The device's geocoder, knowing one place. */
@Implements(Geocoder::class)
class TiananmenGeocoder {
    /**
     * Every coordinate gives the same single address, and maxResults is ignored.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) = listOf(Address(Locale.CHINA).apply { featureName = "天安门" })
}
