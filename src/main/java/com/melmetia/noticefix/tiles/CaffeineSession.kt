/*
 * One keep-awake session on the elapsed-realtime clock, as saved across process restarts. The
 * clock restarts at boot, so the boot count it began under is kept with it. FOREVER has no
 * deadline (0).
 */
package com.melmetia.noticefix.tiles

data class CaffeineSession(
    val mode: CaffeineMode,
    val startedElapsedMs: Long,
    val deadlineElapsedMs: Long,
    val bootCount: Int,
) {
    /** False for OFF, for another boot, for a start after now and from the deadline on. */
    fun canResume(nowElapsedMs: Long, bootCount: Int): Boolean =
        mode != CaffeineMode.OFF &&
            bootCount == this.bootCount &&
            startedElapsedMs <= nowElapsedMs &&
            (mode.durationMinutes == null || nowElapsedMs < deadlineElapsedMs)

    /** Whole seconds left, rounded up, down to 0; always 0 for FOREVER. */
    fun remainingSeconds(nowElapsedMs: Long): Int =
        if (mode.durationMinutes == null) 0
        else ((deadlineElapsedMs - nowElapsedMs + 999) / 1000).coerceAtLeast(0).toInt()

    companion object {
        fun start(mode: CaffeineMode, nowElapsedMs: Long, bootCount: Int) = CaffeineSession(
            mode = mode,
            startedElapsedMs = nowElapsedMs,
            deadlineElapsedMs = mode.durationMinutes?.let { nowElapsedMs + it * 60_000L } ?: 0L,
            bootCount = bootCount,
        )
    }
}
