/*
 * Drives MainActivity under Robolectric through the screen: tabs and Shizuku state, language,
 * Fix All's banner, the add-app dialog, Caffeine and a shortcut. Robolectric has no Shizuku, so
 * every test runs in the Shizuku-less state (the log's Clear is tested with the stand-ins).
 */
package com.melmetia.noticefix.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melmetia.noticefix.core.AppLanguage
import com.melmetia.noticefix.core.resolveStrings
import com.melmetia.noticefix.tiles.CaffeineMode
import com.melmetia.noticefix.tiles.CaffeineService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The rule launches a fresh MainActivity for each test, which starts on the Overview tab.
 */
@RunWith(AndroidJUnit4::class)
class MainScreenTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The app starts on AppLanguage.SYSTEM, which follows Robolectric's default locale.
    private val s = resolveStrings(AppLanguage.SYSTEM)

    /**
     * The activity-scoped NoticeFixViewModel, for calls the disabled buttons cannot make.
     */
    private fun vm() = ViewModelProvider(rule.activity)[NoticeFixViewModel::class.java]

    /**
     * onAllNodes returns an empty list instead of failing when nothing matches, so this can be
     * polled inside waitUntil.
     */
    private fun exists(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = rule.waitUntil(5_000) { exists(text) }

    /**
     * Scrolls the one scrollable node until a matching row is composed; onNode fails if more than
     * one scrollable node is on screen at that moment.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun startShowsTabsAndShizukuState() {
        rule.onNodeWithText("NoticeFix").assertIsDisplayed()
        listOf(s.tabOverview, s.tabApps, s.tabTools).forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // Either title is accepted, since both mean Shizuku is not available.
        rule.waitUntil(5_000) { exists(s.shizukuNotInstalledTitle) || exists(s.shizukuNotRunningTitle) }
    }

    @Test
    fun languageSwitchChangesTextsAndIsKept() {
        val vi = resolveStrings(AppLanguage.VI)
        // The selector shows langAuto while the language is SYSTEM; tapping it opens the choices.
        rule.onNodeWithText(s.langAuto).performClick()
        rule.onNodeWithText(s.langVi).performClick()
        rule.onNodeWithText(vi.tabOverview).assertIsDisplayed()
        rule.onNodeWithText(vi.tabTools).assertIsDisplayed()
        val prefs = rule.activity.getSharedPreferences("noticefix_prefs", Context.MODE_PRIVATE)
        // The choice is stored as its code under "app_language" in "noticefix_prefs".
        assertEquals(AppLanguage.VI.code, prefs.getString("app_language", null))
    }

    // The button is disabled without Shizuku, so the view model's call is made directly.
    @Test
    fun fixAllWithoutShizukuShowsBanner() {
        scrollTo(s.fixAllBtn)
        rule.onNodeWithText(s.fixAllBtn).assertIsNotEnabled()
        rule.runOnUiThread { vm().fixAllRecommended() }
        // Once the banner shows, the message appears on two nodes; closing the banner leaves one.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(s.quickFixNeedShizuku)).fetchSemanticsNodes().size == 2 }
        rule.onNodeWithContentDescription(s.closeBtn).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(s.quickFixNeedShizuku)).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun addAppDialogListsFiltersAndAdds() {
        // Both packages are installed with every ApplicationInfo flag clear and with the label the
        // dialog should list.
        val pm = shadowOf(rule.activity.packageManager)
        listOf("com.example.chatpal" to "Chat Pal", "org.sample.notes" to "Notes Box").forEach { (pkg, label) ->
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = 0 }
            })
        }
        rule.onNodeWithText(s.tabApps).performClick()
        rule.onNodeWithText(s.addAppBtn).performClick()
        rule.onNodeWithText(s.addAppDialogTitle).assertIsDisplayed()
        waitFor("Chat Pal")
        waitFor("Notes Box")
        // "CHAT" in capitals still keeps "Chat Pal" and removes "Notes Box", so the filter ignores
        // case.
        rule.onNode(hasSetTextAction()).performTextInput("CHAT")
        rule.waitUntil(5_000) { !exists("Notes Box") }
        rule.onNodeWithText("Chat Pal").performClick()
        rule.waitUntil(5_000) { !exists(s.addAppDialogTitle) }
        // The added app's row is found by its package name, then its label is checked on screen.
        scrollTo("com.example.chatpal")
        rule.onNodeWithText("Chat Pal").assertIsDisplayed()
    }

    @Test
    fun caffeineChoiceStartsServiceAndShowsMode() {
        rule.onNodeWithText(s.tabTools).performClick()
        rule.onNodeWithText("10 min").performClick()
        // Choosing a mode only asks for a service start, carrying the mode's name as the "mode"
        // extra.
        val intent: Intent = shadowOf(rule.activity.application).nextStartedService
        assertEquals(CaffeineService::class.java.name, intent.component?.className)
        assertEquals(CaffeineMode.MIN_10.name, intent.getStringExtra("mode"))
        // Robolectric only records the start; running the service publishes its state.
        val service = Robolectric.buildService(CaffeineService::class.java, intent).create().startCommand(0, 1)
        try {
            // The chip shows as selected, and the countdown starts at 10:00.
            rule.onNodeWithText("10 min").assertIsSelected()
            waitFor("10:00")
        } finally {
            // CaffeineService.state is shared across tests, so the mode is reset and the service
            // destroyed even if a check above fails.
            CaffeineService.setMode(rule.activity, CaffeineMode.OFF)
            service.destroy()
        }
    }

    @Test
    fun shortcutStartsItsSettingsScreen() {
        rule.onNodeWithText(s.tabTools).performClick()
        val app = shadowOf(rule.activity.application)
        rule.onNodeWithText(s.scDevOptionsTitle).performClick()
        // The developer options shortcut starts ACTION_APPLICATION_DEVELOPMENT_SETTINGS.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, app.nextStartedActivity.action)
    }
}
