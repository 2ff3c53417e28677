/*
 * Splits a fractional hour count into whole hours and leftover minutes.
 */
package com.fenrarex.jjyl.util

/**
 * 小时
 */
fun Double.toHour(): String {
    return ((this * 60).toInt() / 60).toString()
}

/**
 * 分钟
 */
fun Double.toMinute(): String {
    return ((this * 60).toInt() % 60).toString()
}
