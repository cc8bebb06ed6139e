/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings to epoch milliseconds, Date objects or shorter formatted
 * parts, using the device's default locale and time zone. Each method builds its own
 * SimpleDateFormat per call, so no formatter instance is shared between callers. Bad input is
 * handled in three ways. getYear, getMonth, getMonthCHN and getDay go through getTimeMillis, so
 * they report a part of the current moment. formatTime, getMonthDay and getHourMinute return the
 * input string unchanged. getDate returns null.
 */
package com.bratanor.yingxue.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {

    /**
     * Wall-clock milliseconds since the epoch, read fresh on every access.
     */
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()

    /**获取当前时间的年*/
    val currentYear: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)

    val currentTime: String
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return format.format(Date())
        }

    val currentDate: String
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return format.format(Date())
        }

    /**时间字符串转毫秒，解析失败时返回当前时间*/
    fun getTimeMillis(str: String): Long {
        // Seeded with the moment of the call. parse either replaces it or throws, so the non-null
        // assertion below holds on both paths.
        var date: Date? = Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            date = simpleDateFormat.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date!!.time
    }

    /**
     * Treats time as a span counted from the epoch and returns its calendar year in the default
     * zone, with 1970 counted as 1. In UTC, 0 ms gives 1, and about 3.2e10 ms (just over a year)
     * gives 1971, so 2.
     */
    fun getPetAge(time: Long): Int {
        val format = SimpleDateFormat("y", Locale.getDefault())
        return format.format(Date(time)).toInt() - 1970 + 1
    }

    /**
     * Keeps only the "yyyy-MM-dd" prefix of a full timestamp. Text that does not match the full
     * pattern comes back as given.
     */
    fun formatTime(str: String): String {
        try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return sdf.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return str
    }

    /**获取指定时间的年*/

    fun getYear(time: String): String {
        // Unparsable input yields the current year, because getTimeMillis falls back to now.
        val format = SimpleDateFormat("yyyy", Locale.getDefault())
        return format.format(Date(getTimeMillis(time)))
    }

    /**获取指定时间的月*/
    fun getMonthCHN(time: String): String {
        val format = SimpleDateFormat("MM", Locale.getDefault())
        // Maps the two-digit month to its Chinese name. Any text outside "01" to "12" yields an
        // empty string.
        return when (format.format(Date(getTimeMillis(time)))) {
            "01" -> "一月"
            "02" -> "二月"
            "03" -> "三月"
            "04" -> "四月"
            "05" -> "五月"
            "06" -> "六月"
            "07" -> "七月"
            "08" -> "八月"
            "09" -> "九月"
            "10" -> "十月"
            "11" -> "十一月"
            "12" -> "十二月"
            else -> ""
        }
    }

    fun getMonth(time: String): String {
        val format = SimpleDateFormat("MM", Locale.getDefault())
        return format.format(Date(getTimeMillis(time)))
    }

    /**获取指定时间的日*/
    fun getDay(time: String): String {
        val format = SimpleDateFormat("dd", Locale.getDefault())
        return format.format(Date(getTimeMillis(time)))
    }

    /**
     * Same parse-then-reformat path as formatTime, keeping "MM-dd". On failure the original string
     * is returned.
     */
    fun getMonthDay(str: String): String {
        try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str)
            val sdf = SimpleDateFormat("MM-dd", Locale.getDefault())
            return sdf.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return str
    }

    fun getHourMinute(str: String): String {
        try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str)
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            return sdf.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return str
    }

    /**
     * Unlike the other parsers, failure is signalled with null, so callers must check the result.
     */
    fun getDate(str: String): Date? {
        try {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return null
    }
}
