/*
 * Shizuku's grant, the system checks, apply and restore with the log, Fix All, one app's fix and a
 * failing command, on the stand-in phone of stubs/: the sample device file with a few
 * lines changed, the screen driven by its texts, the phone's state read back from the device file.
 */
package com.melmetia.noticefix

import android.app.Application
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melmetia.noticefix.stubs.DeviceFile
import com.melmetia.noticefix.stubs.StandInPhone
import com.melmetia.noticefix.stubs.settle
import com.melmetia.noticefix.stubs.tap
import com.melmetia.noticefix.ui.MainActivity
import com.melmetia.noticefix.ui.NoticeFixViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The qualifier gives a window 2600dp tall, so more rows of the lazy lists are composed and text
 * lookups can find them without scrolling.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2600dp")
class ShizukuJobsTest {

    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * start assigns this and stop closes it, so every test must call start or ready before it
     * ends.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The app's own package, used to read its own keys in DeviceFile.
     */
    private val self = "com.melmetia.noticefix"

    /**
     * Each change is "key=value". Any sample line with the same key is dropped and the change is
     * appended, so "shizuku=running,granted" replaces the sample's shizuku line. StandInPhone.boot
     * runs before the activity launches, and the view model is returned for state checks.
     */
    private fun start(vararg changes: String): NoticeFixViewModel {
        val keys = changes.map { it.substringBefore('=') }
        // substringBefore('=') returns the whole line when there is no '=', so such a line is
        // compared as its own key.
        val lines = File("stubs/device-sample.txt").readLines().filterNot { it.substringBefore('=') in keys } + changes
        val file = File.createTempFile("device", ".txt").apply { deleteOnExit() }
        file.writeText(lines.joinToString("\n", postfix = "\n"))
        StandInPhone.boot(app, file)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.settle()
        lateinit var vm: NoticeFixViewModel
        // onActivity runs the block before it returns, so vm is assigned by the time start returns
        // it.
        scenario.onActivity { vm = ViewModelProvider(it)[NoticeFixViewModel::class.java] }
        return vm
    }

    /**
     * The extra changes come after the Shizuku line. Only sample lines are filtered by key, so
     * passing another shizuku change would leave two lines with that key.
     */
    private fun ready(vararg changes: String) = start("shizuku=running,granted", *changes)

    /**
     * The match is by substring, so a test can name just part of a longer text, such as one
     * command inside a log row.
     */
    private fun shown(text: String) =
        assertTrue("not on screen: $text", rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())

    @After
    fun stop() {
        // The activity is closed before the phone is shut down.
        scenario.close()
        StandInPhone.shutdown()
    }

    @Test
    fun grantShizukuMakesTheCardReadyAndWhitelistsTheAppOnce() {
        start()
        rule.onNodeWithText("Shizuku Permission Needed").assertExists()
        rule.tap("Grant Shizuku")
        rule.settle()
        rule.onNodeWithText("Shizuku Ready").assertExists()
        // After the grant, the app's own entries are written: deviceidle "user", the
        // RUN_ANY_IN_BACKGROUND op "allow" and bucket "10".
        assertEquals("running,granted", DeviceFile["shizuku"])
        assertEquals("user", DeviceFile["deviceidle.$self"])
        assertEquals("allow", DeviceFile["appops.$self.RUN_ANY_IN_BACKGROUND"])
        assertEquals("10", DeviceFile["bucket.$self"])
        // Shizuku restarts: the card is ready again, and the self whitelist does not run again.
        DeviceFile["bucket.$self"] = "40"
        // Shutting the phone down makes the card report Not Running; startShizuku then brings it
        // back to Ready without relaunching the activity.
        StandInPhone.shutdown()
        rule.settle()
        rule.onNodeWithText("Shizuku Not Running").assertExists()
        StandInPhone.startShizuku(app)
        rule.settle()
        rule.onNodeWithText("Shizuku Ready").assertExists()
        assertEquals("40", DeviceFile["bucket.$self"])
    }

    @Test
    fun systemChecksReadTheDevice() {
        // A value of 0 for deepsleep_switch_state makes sleep_standby already optimal, which is
        // why only the first of the four checks reports true.
        val vm = ready("settings.secure.deepsleep_switch_state=0")
        // Each text is looked for by substring, anywhere on the screen.
        listOf("RMX3888", "V15.0.0", "0 → 0", "Optimal", "1 → 0", "Apply (0)", "Try Disable Athena").forEach(::shown)
        val checks = vm.uiState.value.systemChecks
        assertEquals(listOf("sleep_standby", "cached_freezer", "gms_net_control", "athena"), checks.map { it.id })
        assertEquals(listOf(true, false, false, false), checks.map { it.isOptimal })
    }

    @Test
    fun applyThenRestoreChangeTheDeviceAndShowInTheLogUntilCleared() {
        ready()
        // Apply writes 0 and Restore writes 1. Each writes one command to the log, which is why
        // the Tools tab then counts 2.
        rule.tap("Apply (0)")
        rule.settle()
        assertEquals("0", DeviceFile["settings.secure.deepsleep_switch_state"])
        rule.tap("Restore")
        rule.settle()
        assertEquals("1", DeviceFile["settings.secure.deepsleep_switch_state"])
        rule.tap("Tools")
        rule.settle()
        listOf("Shizuku Command Log (2)", "deepsleep_switch_state 0", "deepsleep_switch_state 1").forEach(::shown)
        // Clear empties the log, so the header falls to (0) and the empty text appears.
        rule.tap("Clear")
        rule.settle()
        listOf("Shizuku Command Log (0)", "No commands executed yet.").forEach(::shown)
    }

    @Test
    fun fixAllFixesPendingChecksAndInstalledAppsOnly() {
        val vm = ready()
        rule.tap("Fix All (Messenger + GMS + System)")
        rule.settle()
        // The banner counts 3 apps, matching the three package names expected in the log below.
        shown("Optimized 3 apps & system settings.")
        assertEquals("0", DeviceFile["settings.secure.deepsleep_switch_state"])
        assertEquals("disabled", DeviceFile["settings.global.cached_apps_freezer"])
        assertEquals("0", DeviceFile["settings.global.oplus_comm_trafficmonitor_gms_network_control"])
        // The package keeps its enabled entry, because Fix All issues no disable command for it;
        // the athena check is left out of the optimal check below for the same reason.
        assertEquals("Athena,system,enabled", DeviceFile["package.com.oplus.athena"])
        val state = vm.uiState.value
        assertTrue(state.systemChecks.filter { it.id != "athena" }.all { it.isOptimal })
        assertTrue(state.targetApps.filter { it.isInstalled }.all { it.isOptimal })
        // Commands are split on spaces and '+', and only tokens with two or more dots are kept.
        // For example, com.google.android.gms has three dots and is kept, while "--user" and "0"
        // have none and are dropped.
        val named = state.logs.flatMap { it.command.split(' ', '+') }.filter { it.count { c -> c == '.' } > 1 }.toSet()
        assertEquals(setOf("com.facebook.orca", "com.zing.zalo", "com.google.android.gms"), named)
    }

    @Test
    fun fixBgAndDozeMakesOneAppOptimal() {
        val vm = ready()
        rule.tap("Apps")
        rule.settle()
        // The button is matched together with a sibling showing the package name, which picks that
        // one app's row out of several identical buttons.
        rule.onNode(hasText("Fix Bg & Doze") and hasAnySibling(hasText("com.facebook.orca"))).performClick()
        rule.settle()
        rule.onNode(hasText("Optimal") and hasAnySibling(hasText("com.facebook.orca"))).assertExists()
        shown("Optimized com.facebook.orca")
        val apps = vm.uiState.value.targetApps.filter { it.isInstalled }.associate { it.packageName to it.isOptimal }
        // Only installed apps are compared, and only the tapped package changes to optimal.
        assertEquals(mapOf("com.google.android.gms" to true, "com.facebook.orca" to true, "com.zing.zalo" to false), apps)
    }

    @Test
    fun aFailingCommandShowsErrorAndMarksItsLogEntry() {
        // The trailing "protected" flag on the package entry makes the disable command fail with a
        // SecurityException.
        val vm = ready("package.com.oplus.athena=Athena,system,enabled,protected")
        rule.tap("Try Disable Athena")
        rule.settle()
        // The exception's text is shown after an "Error: " prefix.
        shown("Error: java.lang.SecurityException: Cannot disable a protected package: com.oplus.athena")
        // single() also checks that the failed attempt produced exactly one log entry.
        val entry = vm.uiState.value.logs.single()
        assertEquals("pm disable-user --user 0 com.oplus.athena" to true, entry.command to entry.isError)
        rule.tap("Tools")
        rule.settle()
        // The failed command still appears in the Tools tab's log.
        shown(entry.command)
    }
}
