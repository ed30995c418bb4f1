/*
 * Tests CaffeineService, which holds a wake lock behind a foreground notification. Each test goes
 * through the intents the app sends: setMode, restoreIfNeeded and the tile only record a service
 * start under Robolectric, so startRequested builds the service with that intent and runs
 * onStartCommand. Results are read in three places: CaffeineService.state, the latest wake lock,
 * and the session preferences holding mode, start, deadline and boot count. setUp fixes BOOT_COUNT
 * at 3 and resets to OFF.
 */
package com.melmetia.noticefix.tiles

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(AndroidJUnit4::class)
class CaffeineServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The getter reads the preferences on each use, so every check sees the latest writes.
     */
    private val session get() = app.getSharedPreferences("noticefix_caffeine_session", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // A session saved with boot 3 belongs to the current boot, while boot 2 counts as an
        // earlier boot.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 3)
        CaffeineService.setMode(app, CaffeineMode.OFF)
        // Clearing the recorded starts means nextStartedService returns only this test's request.
        shadowOf(app).clearStartedServices()
    }

    /** Starts the service with the intent the app last sent to it. */
    private fun startRequested(request: Intent = shadowOf(app).nextStartedService) =
        Robolectric.buildService(CaffeineService::class.java, request).create().startCommand(0, 1)

    @Test
    fun setModeHoldsTheScreenUntilStopped() {
        CaffeineService.setMode(app, CaffeineMode.MIN_30)
        val controller = startRequested()
        val service = controller.get()

        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // Straight after the start, MIN_30 reports 1800 seconds remaining (30 × 60).
        assertEquals(CaffeineState(CaffeineMode.MIN_30, 1800), CaffeineService.state.value)
        assertEquals("MIN_30", session.getString("mode", null))
        // The boot count saved with the session is the one setUp wrote.
        assertEquals(3, session.getInt("boot", -1))

        // The notification's Stop action.
        val stop = shadowOf(shadowOf(service).lastForegroundNotification.actions[0].actionIntent).savedIntent
        // The Stop action's saved intent is sent straight to onStartCommand with a new start id.
        // The stop releases the lock, resets the state and clears the saved mode.
        service.onStartCommand(stop, 0, 2)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(CaffeineState(), CaffeineService.state.value)
        assertNull(session.getString("mode", null))
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun setModeOffStopsTheService() {
        CaffeineService.setMode(app, CaffeineMode.FOREVER)
        val controller = startRequested()
        assertEquals(CaffeineMode.FOREVER, CaffeineService.state.value.mode)

        CaffeineService.setMode(app, CaffeineMode.OFF)
        // OFF goes out as a stopService call for this service rather than as a start request. The
        // lock and the state are only checked after destroy.
        assertEquals(CaffeineService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        controller.destroy()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(CaffeineState(), CaffeineService.state.value)
        assertNull(session.getString("mode", null))
    }

    /**
     * Saves a MIN_10 session started now, with the given deadline and boot count.
     */
    private fun saveSession(deadline: Long, boot: Int) = session.edit().putString("mode", "MIN_10")
        .putLong("started", SystemClock.elapsedRealtime()).putLong("deadline", deadline).putInt("boot", boot).commit()

    @Test
    fun restoreResumesASavedSession() {
        // The deadline is 120 s ahead in the same boot, so restore requests a start with no
        // action, and the service then reports 120 seconds left.
        saveSession(SystemClock.elapsedRealtime() + 120_000, boot = 3)
        CaffeineService.restoreIfNeeded(app)
        val restart = shadowOf(app).nextStartedService
        assertNull(restart.action)

        val controller = startRequested(restart)
        assertEquals(CaffeineState(CaffeineMode.MIN_10, 120), CaffeineService.state.value)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        controller.destroy()
    }

    @Test
    fun restoreDropsAnExpiredOrRebootedSession() {
        // A deadline equal to now already counts as expired. Both the expired case and the
        // earlier-boot case start nothing and clear the saved mode.
        saveSession(SystemClock.elapsedRealtime(), boot = 3)
        CaffeineService.restoreIfNeeded(app)
        assertNull(shadowOf(app).nextStartedService)
        assertNull(session.getString("mode", null))

        saveSession(SystemClock.elapsedRealtime() + 120_000, boot = 2)
        CaffeineService.restoreIfNeeded(app)
        assertNull(shadowOf(app).nextStartedService)
        assertNull(session.getString("mode", null))
    }

    @Test
    fun tileClickMovesToTheNextMode() {
        // The first click from OFF asks for MIN_5. Once the service has run and published MIN_5,
        // the next click asks for MIN_10, so the tile steps forward from the published state.
        val tile = Robolectric.setupService(CaffeineTileService::class.java)
        tile.onClick()
        val request: Intent = shadowOf(app).nextStartedService
        assertEquals(CaffeineMode.MIN_5.name, request.getStringExtra("mode"))

        val controller = startRequested(request)
        tile.onClick()
        assertEquals(CaffeineMode.MIN_10.name, shadowOf(app).nextStartedService.getStringExtra("mode"))
        controller.destroy()
    }
}
