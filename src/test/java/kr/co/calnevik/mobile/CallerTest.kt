/*
 * Checks Caller's two time helpers: the bucket for the time since the last call, and the split of
 * a duration in seconds into days, hours and minutes.
 */
package kr.co.calnevik.mobile

import kr.co.calnevik.mobile.model.Caller
import kr.co.calnevik.mobile.model.Recent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CallerTest {

    /**
     * recentCall is in epoch seconds, measured back from the wall clock.
     */
    private fun calledSecondsAgo(seconds: Long) = Caller(recentCall = System.currentTimeMillis() / 1000 - seconds)

    @Test
    fun getRecentCallBucketsTheTimeSinceTheLastCall() {
        val day = Caller.ONE_DAY
        assertEquals(Recent.AboveYear, calledSecondsAgo(361 * day).getRecentCall())
        assertEquals(Recent.AboveSixMonth, calledSecondsAgo(181 * day).getRecentCall())
        assertEquals(Recent.AboveThreeMonth, calledSecondsAgo(91 * day).getRecentCall())
        assertEquals(Recent.AboveMonth, calledSecondsAgo(31 * day).getRecentCall())
        assertEquals(Recent.AboveDay, calledSecondsAgo(2 * day).getRecentCall())
        assertEquals(Recent.AboveHour, calledSecondsAgo(2 * Caller.ONE_HOUR).getRecentCall())
        assertEquals(Recent.AboveMin, calledSecondsAgo(59).getRecentCall())
    }

    @Test
    fun durationSplitsIntoDaysHoursAndMinutes() {
        // 90061 = 86400 + 3600 + 60 + 1, so one day, one hour and one minute, the last second
        // dropped.
        val caller = Caller(duration = "90061")
        assertEquals(1L, caller.getDay())
        assertEquals(1L, caller.getHour())
        assertEquals(1L, caller.getMin())
        // 86399 s stays under a day: 0 days, 23 hours, 59 minutes.
        assertEquals(0L, caller.getDay(86399))
        assertEquals(23L, caller.getHour(86399))
        assertEquals(59L, caller.getMin(86399))
        // The above tests are strict: exactly 86400 or 3600 is not above.
        assertFalse(caller.isAboveDay(86400))
        assertTrue(caller.isAboveDay(86401))
        assertFalse(caller.isAboveHour(3600))
    }
}
