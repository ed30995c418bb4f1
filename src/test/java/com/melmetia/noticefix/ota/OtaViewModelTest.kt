/*
 * Drives NoticeFixViewModel's update flow directly, without a screen. Before each test, serve
 * points UpdateServerStandIn at a fresh TemporaryFolder. publish writes version.json and the APK,
 * and await idles the main looper until uiState meets a condition. A new view model checks
 * silently on creation; checkOta(manual = true) also reports checking, up to date and errors.
 * update() runs the download while recording every progress value, and the tests check the
 * installer intent, the unknown-sources screen and the failure messages.
 */
package com.melmetia.noticefix.ota

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melmetia.noticefix.core.AppLanguage
import com.melmetia.noticefix.core.resolveStrings
import com.melmetia.noticefix.stubs.UpdateServerStandIn
import com.melmetia.noticefix.ui.MainUiState
import com.melmetia.noticefix.ui.NoticeFixViewModel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class OtaViewModelTest {
    @get:Rule val dir = TemporaryFolder()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val en = resolveStrings(AppLanguage.EN)

    @Before fun serve() {
        // The server must be serving before vm() is called, because the silent check starts as
        // soon as the view model is created.
        UpdateServerStandIn.serve(dir.root)
        // FileProvider caches its roots once per class loader, while each test has new app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
    @After fun stop() = UpdateServerStandIn.stop()

    /**
     * English is set so the messages can be compared with en, whatever the default locale.
     */
    private fun vm() = NoticeFixViewModel(app).apply { setLanguage(AppLanguage.EN) }
    private fun NoticeFixViewModel.await(done: (MainUiState) -> Boolean) = awaitMain({ uiState.value }, done)

    @Test fun silentCheckOpensDialogForNewerVersion() {
        dir.root.publish(5)
        val s = vm().await { it.otaRelease != null }
        assertEquals(5, s.otaRelease!!.versionCode)
        assertNull(s.otaMessage)
    }

    @Test fun silentCheckShowsNothingForSameVersion() {
        dir.root.publish(4)
        val vm = vm()
        // Nothing is expected to change, so there is no condition to wait for; a fixed second of
        // idling gives the silent check time to finish.
        idleFor(1000)
        assertEquals(null to null, vm.uiState.value.let { it.otaRelease to it.otaMessage })
    }

    @Test fun manualCheckShowsCheckingThenUpToDate() {
        dir.root.publish(4)
        val vm = vm().apply { checkOta(manual = true) }
        // checkOta sets the checking message before any background work, so it is visible straight
        // away.
        assertEquals(en.otaChecking, vm.uiState.value.otaMessage)
        vm.await { it.otaMessage == en.otaUpToDate }
    }

    @Test fun manualCheckWithoutVersionJsonShowsError() {
        // No version.json is published, so the server answers 404 and the error message carries
        // "HTTP 404".
        vm().apply { checkOta(manual = true) }.await { it.otaMessage == en.otaCheckError("HTTP 404") }
    }

    @Test fun forcedUpdateCannotBeDismissed() {
        dir.root.publish(5, force = true)
        val vm = vm().apply { await { it.otaRelease != null } }
        // For a forced release, dismissing is ignored, so the release stays in the state.
        vm.dismissOtaDialog()
        assertTrue(vm.uiState.value.otaRelease!!.forceUpdate)
    }

    private fun update(): Pair<NoticeFixViewModel, List<Float?>> {
        val vm = vm().apply { await { it.otaRelease != null } }
        // The collector may append from another thread while the test reads later, so a
        // thread-safe list is used.
        val seen = CopyOnWriteArrayList<Float?>()
        // Unconfined runs the collector in whichever thread emits, with no dispatch hop, so no
        // value is skipped waiting for a dispatcher.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { vm.uiState.collect { seen += it.otaDownloadProgress } }
        // Started off the main thread, so the download runs as a task on the main looper and every
        // progress update reaches the collector at once, not after the task suspends.
        thread { vm.downloadAndInstallOta() }.join()
        // The wait ends on either outcome: an activity start means success or the unknown-sources
        // screen, and a message means failure. peek leaves the activity in place for the test to
        // read with nextStartedActivity.
        awaitMain({ shadowOf(app).peekNextStartedActivity() to vm.uiState.value.otaMessage }) {
            it.first != null || it.second != null
        }
        // Cancelling the scope ends the collection, so seen stops growing before it is returned.
        scope.cancel()
        return vm to seen
    }

    @Test fun updateNowDownloadsChecksAndStartsInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        dir.root.publish(5)
        val (_, seen) = update()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.action)
        // The content URI uses the …files authority with a downloads/ path; the next lines check
        // the bytes written at filesDir/downloads/NoticeFix-5.apk.
        assertEquals(Uri.parse("content://com.melmetia.noticefix.files/downloads/NoticeFix-5.apk"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(fakeApk, File(app.filesDir, "downloads/NoticeFix-5.apk").readBytes())
        val p = seen.filterNotNull()
        // Progress runs from 0 to 1 and is reset to null afterwards. For example, seen [null, 0.0,
        // 0.4, 1.0, null] gives p first 0, p last 1, and seen last null.
        assertEquals(listOf(0f, 1f, null), listOf(p.first(), p.last(), seen.last()))
        // The values never go down, and at least one lies strictly between 0 and 1, so the
        // download reports more than its start and end.
        assertTrue(p == p.sorted() && p.any { it > 0f && it < 1f })
    }

    @Test fun updateNowOpensUnknownSourcesWhenInstallsNotAllowed() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        dir.root.publish(5)
        update()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The settings screen opens for this app through a package: URI.
        assertEquals("package:${app.packageName}", intent.dataString)
    }

    @Test fun wrongChecksumShowsDownloadFailed() {
        dir.root.publish(5, sha = "0".repeat(64))
        // The download completes but fails verification. The message names the mismatch and
        // nothing is started.
        assertEquals(en.otaDownloadFailed("Update checksum mismatch"), update().first.uiState.value.otaMessage)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun missingApkShowsDownloadFailed() {
        dir.root.publish(5, apk = false)
        // Only version.json is written, so the APK request gets a 404 and the message carries it.
        assertEquals(en.otaDownloadFailed("HTTP 404"), update().first.uiState.value.otaMessage)
    }
}
