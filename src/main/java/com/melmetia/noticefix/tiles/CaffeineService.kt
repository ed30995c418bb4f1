/*
 * Keeps the screen on for a chosen CaffeineMode by running a foreground service that holds a
 * screen-bright wake lock on a ten-minute lease, renewed every minute. Each session is persisted
 * to private shared preferences, so a restarted service, whether sticky or started through
 * restoreIfNeeded, reloads it and continues only if canResume accepts the current elapsed time and
 * boot count. A one-second coroutine checks expiry, renews the lock, publishes CaffeineState
 * through the companion StateFlow, and refreshes the notification and tile when the rounded minute
 * changes. Every failure path goes through stopCaffeine, which clears storage, releases the lock
 * and stops the service.
 */
package com.melmetia.noticefix.tiles

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.service.quicksettings.TileService
import android.util.Log

import androidx.core.content.ContextCompat

import com.melmetia.noticefix.R

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CaffeineService : Service() {

    /**
     * Main.immediate keeps the timer loop on the main thread alongside lifecycle callbacks and the
     * receiver, which all touch the same fields; SupervisorJob means a failed child does not
     * cancel the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var timerJob: Job? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Elapsed-realtime ms of the last confirmed acquire; the timer loop compares it against
     * WAKE_LOCK_RENEW_MS.
     */
    private var renewedAt = 0L
    /**
     * On every screen-on broadcast while the published mode is not OFF, re-acquires the lock; if
     * that throws, the session ends and the error text is published.
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == Intent.ACTION_SCREEN_ON && _state.value.mode != CaffeineMode.OFF) {
                try {
                    renewWakeLock()
                } catch (error: Exception) {
                    stopCaffeine()
                    _state.value = CaffeineState(
                        message = error.message ?: "Caffeine could not resume"
                    )
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Read by restoreIfNeeded so it does not start a second service while this instance is
        // alive.
        running = true
        // System broadcasts such as screen-on still arrive with RECEIVER_NOT_EXPORTED; the flag
        // only stops other apps from sending to this receiver.
        ContextCompat.registerReceiver(
            this,
            screenReceiver,
            IntentFilter(Intent.ACTION_SCREEN_ON),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // ACTION_STOP is what the notification's Stop button sends.
        if (intent?.action == ACTION_STOP) {
            stopCaffeine()
            return START_NOT_STICKY
        }

        // An explicit SET_MODE builds a fresh session starting now; any other start, including a
        // null intent from a sticky restart or restoreIfNeeded, reloads the saved one.
        val requestedSession = when (intent?.action) {
            ACTION_SET_MODE -> {
                // A missing or unknown extra falls back to OFF instead of failing.
                val mode = CaffeineMode.entries.firstOrNull {
                    it.name == intent?.getStringExtra(EXTRA_MODE)
                } ?: CaffeineMode.OFF
                CaffeineSession.start(
                    mode,
                    SystemClock.elapsedRealtime(),
                    bootCount(this)
                )
            }
            else -> readSession(this)
        }

        // elapsedRealtime restarts at boot, so the current boot count is passed with it; an absent
        // or rejected session stops the service and clears storage.
        if (requestedSession == null || !requestedSession.canResume(
                SystemClock.elapsedRealtime(), bootCount(this)
            )
        ) {
            stopCaffeine()
            return START_NOT_STICKY
        }

        // START_STICKY lets the system restart the service with a null intent, which then takes
        // the readSession path.
        return try {
            startCaffeine(requestedSession)
            START_STICKY
        } catch (error: Exception) {
            Log.e("NoticeFixCaffeine", "Could not start keep-awake", error)
            stopCaffeine()
            // Set after stopCaffeine because stopCaffeine resets the state to an empty
            // CaffeineState.
            _state.value = CaffeineState(
                message = error.message ?: "Could not start Caffeine"
            )
            START_NOT_STICKY
        }
    }

    private fun startCaffeine(session: CaffeineSession) {
        ensureNotificationChannel()
        // Cancelling the old loop lets a new mode replace a running session instead of leaving two
        // loops ticking.
        timerJob?.cancel()

        val initialRemaining = session.remainingSeconds(SystemClock.elapsedRealtime())
        val notification = buildNotification(
            mode = session.mode,
            remainingSec = initialRemaining
        )
        // Android 14 and later receive an explicit foreground service type; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // saveSession throws IllegalStateException if the commit fails; it propagates to
        // onStartCommand's catch.
        saveSession(this, session)

        // Throws if the lock is not granted, which is also caught in onStartCommand.
        renewWakeLock()
        publishState(session, initialRemaining)

        timerJob = scope.launch {
            try {
                // Ceiling division: 61 s gives 2, 60 s gives 1, 1 s gives 1, 0 gives 0, so the
                // notification never reads 0m while time remains.
                var lastRemainingMinutes = (initialRemaining + 59) / 60

                while (true) {
                    // delay is cancellable, so stopCaffeine's cancel ends the loop here.
                    delay(1_000)
                    val nowElapsedMs = SystemClock.elapsedRealtime()

                    // Checked every tick against the session's stored boot count; once rejected,
                    // the session stops and the coroutine returns.
                    if (!session.canResume(nowElapsedMs, session.bootCount)) {
                        stopCaffeine()
                        return@launch
                    }

                    // Re-acquire if the system dropped the lock or the renewal interval has passed
                    if (wakeLock == null || !wakeLock!!.isHeld ||
                        nowElapsedMs - renewedAt >= WAKE_LOCK_RENEW_MS
                    ) {
                        // Renewing every 60,000 ms within a 600,000 ms lease means several missed
                        // ticks still do not let the lock lapse.
                        renewWakeLock()
                    }

                    val remainingSec = session.remainingSeconds(nowElapsedMs)
                    // Collectors get per-second updates, while the notification and tile are
                    // refreshed only when the minute changes.
                    _state.value = CaffeineState(
                        mode = session.mode,
                        remainingSec = remainingSec
                    )

                    val remainingMinutes = (remainingSec + 59) / 60
                    if (remainingMinutes != lastRemainingMinutes) {
                        lastRemainingMinutes = remainingMinutes
                        val notificationManager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.notify(
                            NOTIFICATION_ID,
                            buildNotification(
                                mode = session.mode,
                                remainingSec = remainingSec
                            )
                        )
                        // Asks the tile to re-listen so it reads the new state.
                        requestTileUpdate(this@CaffeineService)
                    }
                }
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so a normal stop is not logged or reported as a
                // failure.
                throw cancelled
            } catch (error: Exception) {
                Log.e("NoticeFixCaffeine", "Keep-awake session stopped", error)
                stopCaffeine()
                _state.value = CaffeineState(
                    message = error.message ?: "Caffeine was stopped by the device"
                )
            }
        }
    }

    /**
     * One non-reference-counted lock is created lazily; releasing before acquiring restarts the
     * lease from now instead of stacking acquisitions.
     */
    private fun renewWakeLock() {
        if (wakeLock == null) {
            // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays on
            // briefly after the lock is let go.
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                    "NoticeFix:CaffeineWakeLock"
                )
                .apply { setReferenceCounted(false) }
        }
        if (wakeLock?.isHeld == true) wakeLock?.release()
        wakeLock!!.acquire(WAKE_LOCK_LEASE_MS)
        // acquire reports nothing, so this isHeld check turns a silent refusal into an exception
        // for the callers' catch blocks.
        if (!wakeLock!!.isHeld) {
            throw IllegalStateException("The device did not grant a screen wake lock")
        }
        // Updated only after the lock is confirmed held.
        renewedAt = SystemClock.elapsedRealtime()
    }

    private fun publishState(session: CaffeineSession, remainingSeconds: Int) {
        _state.value = CaffeineState(session.mode, remainingSeconds)
        requestTileUpdate(this)
    }

    private fun releaseWakeLock() {
        // Release errors are swallowed; the field is nulled anyway, so the next renewWakeLock
        // builds a fresh lock.
        runCatching {
            if (wakeLock?.isHeld == true) wakeLock?.release()
        }
        wakeLock = null
    }

    /**
     * Clears storage first so no restart can resume the session. When called from inside the timer
     * loop, cancelling its own job is harmless because the loop returns right after.
     */
    private fun stopCaffeine() {
        clearSession(this)
        timerJob?.cancel()
        timerJob = null
        releaseWakeLock()
        // Resets to an empty state; callers that want an error message set it after this call.
        _state.value = CaffeineState()
        requestTileUpdate(this)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Also covers setMode(OFF), which only calls stopService and never reaches stopCaffeine, so
     * the lock and timer are released here.
     */
    override fun onDestroy() {
        running = false
        runCatching { unregisterReceiver(screenReceiver) }
        releaseWakeLock()
        // Ends any timer job still running; an error message set after stopCaffeine stays shown.
        scope.cancel()
        _state.value = CaffeineState(message = _state.value.message)
        requestTileUpdate(this)
        super.onDestroy()
    }

    /**
     * Not bindable; it is driven only by start intents and the companion functions.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Runs on every start; repeating the call only updates the existing channel.
     */
    private fun ensureNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Caffeine Keep-Awake",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            setSound(null, null)
            enableVibration(false)
            setShowBadge(false)
        }
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun buildNotification(
        mode: CaffeineMode,
        remainingSec: Int
    ): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across every rebuild.
        val stopIntent = PendingIntent.getService(
            this,
            0,
            Intent(this, CaffeineService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // FOREVER shows no countdown; other modes use the same ceiling minutes as the timer loop.
        val status = if (mode == CaffeineMode.FOREVER) {
            "Screen awake until you stop Caffeine"
        } else {
            "Screen awake: ${(remainingSec + 59) / 60}m remaining"
        }

        // setOnlyAlertOnce keeps the per-minute notify calls from alerting again.
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_tile_caffeine)
            .setContentTitle("NoticeFix Caffeine")
            .setContentText(status)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .addAction(Notification.Action.Builder(null, "Stop", stopIntent).build())
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "caffeine_channel"
        /**
         * Shared by startForeground and notify, so updates replace the foreground notification.
         */
        private const val NOTIFICATION_ID = 3001
        private const val ACTION_SET_MODE = "com.example.noticefix.CAFFEINE_SET"
        private const val ACTION_STOP = "com.example.noticefix.CAFFEINE_STOP"
        private const val EXTRA_MODE = "mode"
        private const val PREFS = "noticefix_caffeine_session"
        private const val WAKE_LOCK_LEASE_MS = 10 * 60 * 1000L
        private const val WAKE_LOCK_RENEW_MS = 60 * 1000L
        /**
         * running is written on the main thread but may be read from any caller of
         * restoreIfNeeded.
         */
        @Volatile
        private var running = false

        /**
         * Held in the companion so tiles and UI can observe state without binding, and it outlives
         * any one service instance.
         */
        private val _state = MutableStateFlow(CaffeineState())
        val state: StateFlow<CaffeineState> = _state.asStateFlow()

        /**
         * Returns -1 when the setting is unavailable.
         */
        private fun bootCount(context: Context): Int =
            Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)

        /**
         * commit is synchronous and returns success, so a failed save is caught before the service
         * continues.
         */
        private fun saveSession(context: Context, session: CaffeineSession) {
            check(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("mode", session.mode.name)
                    .putLong("started", session.startedElapsedMs)
                    .putLong("deadline", session.deadlineElapsedMs)
                    .putInt("boot", session.bootCount)
                    .commit()
            ) { "Could not save Caffeine session" }
        }

        private fun clearSession(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit()
        }

        /**
         * Returns null only when the mode key is missing or unknown; missing numeric keys fall
         * back to -1 or 0 and are left for canResume to judge.
         */
        private fun readSession(context: Context): CaffeineSession? {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val mode = CaffeineMode.entries.firstOrNull {
                it.name == prefs.getString("mode", null)
            } ?: return null
            return CaffeineSession(
                mode = mode,
                startedElapsedMs = prefs.getLong("started", -1L),
                deadlineElapsedMs = prefs.getLong("deadline", 0L),
                bootCount = prefs.getInt("boot", -1)
            )
        }

        /**
         * Skips when an instance is alive, and clears an invalid saved session. Otherwise it
         * starts the service without an action so onStartCommand reloads the session; start
         * failures are swallowed.
         */
        fun restoreIfNeeded(context: Context) {
            if (running) return
            val session = readSession(context) ?: return
            if (!session.canResume(SystemClock.elapsedRealtime(), bootCount(context))) {
                clearSession(context)
                return
            }
            runCatching {
                context.startForegroundService(
                    Intent(context, CaffeineService::class.java)
                )
            }
        }

        /**
         * OFF is handled here without starting the service; other modes go through an intent. Any
         * exception is returned as a failed Result and published as a message.
         */
        fun setMode(context: Context, mode: CaffeineMode): Result<Unit> =
            runCatching {
                if (mode == CaffeineMode.OFF) {
                    clearSession(context)
                    context.stopService(Intent(context, CaffeineService::class.java))
                    _state.value = CaffeineState()
                    requestTileUpdate(context)
                } else {
                    context.startForegroundService(
                        Intent(context, CaffeineService::class.java)
                            .setAction(ACTION_SET_MODE)
                            .putExtra(EXTRA_MODE, mode.name)
                    )
                }
                Unit
            }.onFailure { error ->
                _state.value = CaffeineState(
                    message = error.message ?: "Could not start Caffeine"
                )
                requestTileUpdate(context)
            }

        /**
         * Failures to request a tile update are ignored.
         */
        fun requestTileUpdate(context: Context) {
            runCatching {
                TileService.requestListeningState(
                    context,
                    ComponentName(context, CaffeineTileService::class.java)
                )
            }
        }
    }
}
