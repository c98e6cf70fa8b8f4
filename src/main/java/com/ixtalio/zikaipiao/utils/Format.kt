/*
 * Formats money amounts, epoch-second times and bold numbers for display.
 */
package com.ixtalio.zikaipiao.utils

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * BigDecimal keeps the decimal digits exact: "12.34" gives "¥12.34", and "5" gives "¥5.00".
 */
fun Yuan(amount: String) = "¥%.2f".format(amount.toBigDecimal())

fun getTime(seconds: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(seconds * 1000))

fun emphasizeInt(text: String) = SpannableString(text).apply {
    // Bolds each integer or decimal run, e.g. "15" and "69.12"; range.last is inclusive, hence the
    // +1.
    Regex("\\d+(\\.\\d+)?").findAll(text).forEach {
        setSpan(StyleSpan(Typeface.BOLD), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
