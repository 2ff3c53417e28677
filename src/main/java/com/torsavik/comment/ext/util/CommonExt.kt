package com.torsavik.comment.ext.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.gson.Gson
import com.torsavik.comment.ext.view.clickNoRepeat

fun Any?.toJson(): String = Gson().toJson(this)

/** One click handler for several views; a second click on a view within [interval] ms is dropped. */
fun setOnclickNoRepeat(vararg views: View?, interval: Long = 500, onClick: (View) -> Unit) {
    views.forEach { it?.clickNoRepeat(interval, onClick) }
}

@JvmName("setOnclickNoRepeatOf")
fun Array<out View?>.setOnclickNoRepeat(interval: Long = 500, onClick: (View) -> Unit) =
    setOnclickNoRepeat(*this, interval = interval, onClick = onClick)

fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

fun View.dp2px(dp: Int): Int = context.dp2px(dp)

private val NUMBER = Regex("^-?\\d+(\\.\\d+)?$")

fun String?.isNumber(): Boolean = this != null && NUMBER.matches(this)

@JvmName("isNumberOf")
fun isNumber(s: String?): Boolean = s.isNumber()

/** A mainland mobile number: 11 digits starting with 13..19. */
fun String.isPhone(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)

/** An 18-character resident ID: area, valid birth date, sequence and a matching check digit. */
fun String.isCardId(): Boolean {
    if (!Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$").matches(this)) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (this[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == this[17].uppercaseChar()
}

/** True when a password is not acceptable: it needs letters and digits, printable ASCII only, at least 8 long. */
fun String.isInvalid(): Boolean =
    !Regex("^(?=.*\\d)(?=.*[A-Za-z])[\\x21-\\x7E]{8,}$").matches(this)

fun Context.copyToClipboard(text: String, label: String = "text") {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText(label, text))
}

/** Opens the SMS app with [text] as the message body. */
fun Context.sendSms(text: String) {
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
        .putExtra("sms_body", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun String.logd(tag: String = "comment") {
    Log.d(tag, this)
}

fun logd(msg: String) = msg.logd()

fun Context.getInputMethodManager(): InputMethodManager? =
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

fun getVersionName(context: Context): String = context.getVersionName()
