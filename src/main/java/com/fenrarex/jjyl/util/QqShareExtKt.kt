/*
 * Creates a QqShareExt, applies the configuring block, and returns it.
 */
@file:JvmName("QqShareExtKt")

package com.fenrarex.jjyl.util

fun qqShare(function : QqShareExt.() -> Unit) = QqShareExt().apply(function)
