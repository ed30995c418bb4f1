/*
 * Plain JVM tests of CaffeineSession's arithmetic. start sets the deadline to the start time plus
 * the mode's length. canResume holds only in the same boot with now from the start up to, but not
 * including, the deadline. remainingSeconds rounds up and stops at zero. OFF never resumes, and
 * FOREVER resumes at any time in its boot with zero remaining.
 */
package com.melmetia.noticefix.tiles

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CaffeineSessionTest {

    @Test
    fun sessionResumesOnlyWithinItsBootAndDeadline() {
        val session = CaffeineSession.start(CaffeineMode.MIN_5, nowElapsedMs = 1_000, bootCount = 7)
        // 1_000 plus the 300_000 ms of MIN_5 gives 301_000.
        assertEquals(301_000, session.deadlineElapsedMs)
        assertTrue(session.canResume(300_999, 7))
        assertFalse("deadline reached", session.canResume(301_000, 7))
        assertFalse("another boot", session.canResume(2_000, 8))
        // A time of 999, before the 1_000 start, is refused even within the same boot.
        assertFalse("started after now", session.canResume(999, 7))
        assertFalse(CaffeineSession.start(CaffeineMode.OFF, 1_000, 7).canResume(1_000, 7))
        val forever = CaffeineSession.start(CaffeineMode.FOREVER, 1_000, 7)
        assertTrue(forever.canResume(Long.MAX_VALUE, 7))
        assertEquals(0, forever.remainingSeconds(5_000))
    }

    @Test
    fun remainingSecondsCountDownToZero() {
        val session = CaffeineSession.start(CaffeineMode.MIN_10, nowElapsedMs = 0, bootCount = 1)
        assertEquals(600, session.remainingSeconds(0))
        // With 500 ms left the result is 1, so partial seconds round up.
        assertEquals(1, session.remainingSeconds(599_500))
        assertEquals(0, session.remainingSeconds(600_000))
        // Past the deadline the count stays at 0 instead of going negative.
        assertEquals(0, session.remainingSeconds(700_000))
    }
}
