/*
 * Converts between date strings and Date objects using SimpleDateFormat patterns in the default
 * locale, defaulting to year-month-day. Blank input or a failed parse gives null, and a failed
 * format gives an empty string.
 */
package app.ui

import android.text.TextUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期时间格式化
 */

const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
const val YYYY_MM_DD = "yyyy-MM-dd"
const val YYYY_MM_D = "yyyy/MM/dd"

fun String.format2Date(format: String = YYYY_MM_DD): Date? {
    return if (TextUtils.isEmpty(this)) {
        null
    } else try {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        // Parsing starts at the beginning and may leave trailing text unread, so a date followed
        // by a time still parses with the default pattern.
        sdf.parse(this)
    } catch (ignored: ParseException) {
        null
    }
}

fun Date.format2String(format: String = YYYY_MM_DD): String {
    return try {
        SimpleDateFormat(format, Locale.getDefault()).format(this)
    } catch (e: Exception) {
        ""
    }
}
