/*
 * Runs the update flow from MainActivity's screen against UpdateServerStandIn, which serves a
 * TemporaryFolder. launch publishes version.json and the APK, starts serving, and only then
 * launches the activity, so the check made at startup finds the file. One test expects a forced
 * update dialog with no Later button. The other taps the version label with the same version
 * published and waits for the up-to-date message.
 */
package com.melmetia.noticefix.ota

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melmetia.noticefix.stubs.UpdateServerStandIn
import com.melmetia.noticefix.ui.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** The OTA jobs from MainActivity's screen, in English (Robolectric's default locale). */
@RunWith(AndroidJUnit4::class)
class OtaScreenTest {
    @get:Rule val dir = TemporaryFolder()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The server is stopped after each test, so the next test serves its own folder.
     */
    @After fun stop() = UpdateServerStandIn.stop()

    private fun launch(code: Int, force: Boolean = false) {
        dir.root.publish(code, force)
        UpdateServerStandIn.serve(dir.root)
        ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The check runs in the background, so the semantics tree is polled for up to 5 s until the
     * text appears.
     */
    private fun awaitText(text: String) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun startShowsForcedUpdateDialogWithoutLater() {
        launch(5, force = true)
        awaitText("Required Update v5.0")
        compose.onNodeWithText("Update Now").assertExists()
        compose.onNodeWithText("Later").assertDoesNotExist()
    }

    @Test fun tappingVersionChecksAndShowsUpToDate() {
        launch(4)
        compose.onNodeWithText("v4").performClick()
        awaitText("You are on the latest version.")
    }
}
