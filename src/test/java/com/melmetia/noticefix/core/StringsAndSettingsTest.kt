/*
 * Checks three things in the core package under Robolectric. resolveStrings picks a string set
 * from AppLanguage and the default Locale. The auto-launch shortcut falls back to the standard app
 * settings screen until a resolvable vendor activity exists. The FCM diagnostics shortcut copies a
 * dialer code and starts a dial intent. Started activities and the clipboard are read back through
 * the Robolectric shadows of the application.
 */
package com.melmetia.noticefix.core

import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StringsAndSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun languageSettingPicksTheStrings() {
        // The default Locale is process-wide, so it is saved here and restored in finally;
        // otherwise later tests would resolve SYSTEM to Vietnamese.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale("vi", "VN"))
            assertEquals("Tổng quan", resolveStrings(AppLanguage.SYSTEM).tabOverview)
            assertEquals("Overview", resolveStrings(AppLanguage.EN).tabOverview)
            Locale.setDefault(Locale.US)
            assertEquals("Overview", resolveStrings(AppLanguage.SYSTEM).tabOverview)
            // assertSame shows that resolveStrings returns one shared instance per language and
            // that fromCode("vi") maps to VI.
            assertSame(resolveStrings(AppLanguage.VI), resolveStrings(AppLanguage.fromCode("vi")))
            assertEquals("Binding UserService...", resolveStrings(AppLanguage.EN).shizukuConnectingDesc)
            assertEquals("Downloading 42%", resolveStrings(AppLanguage.EN).otaDownloading(42))
            // Unknown codes and null both fall back to SYSTEM instead of failing.
            assertEquals(AppLanguage.SYSTEM, AppLanguage.fromCode("fr"))
            assertEquals(AppLanguage.SYSTEM, AppLanguage.fromCode(null))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun shortcutFallsBackToTheStandardScreen() {
        HiddenSettingsLauncher.openAutoLaunch(app)
        val standard = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, standard.action)
        // Only the NEW_TASK bit is compared, since other flags may be set. Starting an activity
        // from the application context needs that bit.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, standard.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        val colorOs = ComponentName("com.oplus.safecenter", "com.oplus.safecenter.startupapp.StartupAppListActivity")
        // Registering the activity with an ACTION_MAIN filter makes it resolvable, so the same
        // call now targets that component instead of the fallback.
        shadowOf(app.packageManager).addActivityIfNotPresent(colorOs)
        shadowOf(app.packageManager).addIntentFilterForActivity(colorOs, IntentFilter(Intent.ACTION_MAIN))
        HiddenSettingsLauncher.openAutoLaunch(app)
        assertEquals(colorOs, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun fcmDiagnosticsCopiesTheCodeAndOpensTheDialer() {
        HiddenSettingsLauncher.openFcmDiagnostics(app)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The tel: URI may percent-encode '#' and '*', so both are turned back before comparing.
        assertEquals("tel:*#*#426#*#*", dial.data.toString().replace("%23", "#").replace("%2A", "*"))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("*#*#426#*#*", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
