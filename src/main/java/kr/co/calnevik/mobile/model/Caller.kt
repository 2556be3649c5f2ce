/*
 * Holds a caller lookup result parsed by Gson and derives display values from it: a success check
 * against a shared success code, a bucket for how long ago the last call was, and a day, hour and
 * minute split of a seconds count. The split helpers parse duration by default, so with an empty
 * or non-numeric duration they throw NumberFormatException unless a time is passed. The constants
 * use a 30-day month and a 360-day year.
 */
package kr.co.calnevik.mobile.model

import com.google.gson.annotations.SerializedName
import kr.co.calnevik.mobile.Utils.Common

data class Caller(
    @SerializedName("response")
    val response: String = "",
    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("popup_yn")
    val popup: String? = null,

    @SerializedName("vip")
    val vip : String = "",
    @SerializedName("ac_nick")
    val callerNick: String = "",
    @SerializedName("call_type")
    val callType: String = "",
    @SerializedName("recent_call")
    val recentCall: Long = 0,
    @SerializedName("duration")
    val duration: String = "",
    @SerializedName("call_count")
    val callCount: String = "",
    @SerializedName("memo")
    val memo: String? = null,

    @SerializedName("ai_title")
    val ai_title : String? = null,
    @SerializedName("ai_overview")
    val ai_overview : String? = null,
) {
    fun isSuccess(): Boolean = response == Common.SUCCESS

    // Buckets the time elapsed since the most recent call (recentCall is in epoch seconds)
    fun getRecentCall(): Recent {
        val current = System.currentTimeMillis() / 1000
        // Thresholds are checked from largest to smallest, so the first match wins: 100 days
        // elapsed is 8,640,000 s, which is over ONE_YEAR / 4 (7,776,000 s), giving
        // AboveThreeMonth.
        return when {
            (current - recentCall) > ONE_YEAR -> {
                Recent.AboveYear
            }

            (current - recentCall) > (ONE_YEAR / 2) -> {
                Recent.AboveSixMonth
            }

            (current - recentCall) > (ONE_YEAR / 4) -> {
                Recent.AboveThreeMonth
            }

            (current - recentCall) > ONE_MONTH -> {
                Recent.AboveMonth
            }

            (current - recentCall) > ONE_DAY -> {
                Recent.AboveDay
            }

            (current - recentCall) > ONE_HOUR -> {
                Recent.AboveHour
            }

            else -> {
                Recent.AboveMin
            }
        }
    }

    fun getDay(time: Long = duration.toLong()): Long {
        return time / ONE_DAY
    }

    fun getHour(time: Long = duration.toLong()): Long {
        // The remainder after whole days is split into hours: 90,061 s is 1 day with 3,661 s left,
        // so 1 hour and then 1 minute.
        val timeRemainOfDay = time - (getDay(time) * ONE_DAY)
        return timeRemainOfDay / ONE_HOUR
    }

    fun getMin(time: Long = duration.toLong()): Long {
        val timeRemainOfDay = time - (getDay(time) * ONE_DAY)
        val timeRemainOfHour = timeRemainOfDay - (getHour(time) * ONE_HOUR)
        return timeRemainOfHour / ONE_MINUTE
    }

    fun isAboveDay(time: Long = duration.toLong()): Boolean {
        // The comparison is strict, so exactly 86,400 s returns false.
        return time > ONE_DAY
    }

    fun isAboveHour(time: Long = duration.toLong()): Boolean {
        return time > ONE_HOUR
    }

    companion object {
        const val ONE_MINUTE = 60L
        const val ONE_HOUR = ONE_MINUTE * 60
        const val ONE_DAY = ONE_HOUR * 24
        const val ONE_MONTH = ONE_DAY * 30
        const val ONE_YEAR = ONE_MONTH * 12
    }
}
