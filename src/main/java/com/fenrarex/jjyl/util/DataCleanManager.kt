/*
 * Measures and clears the app's internal and external cache directories. The external one is
 * skipped when the context returns none.
 */
package com.fenrarex.jjyl.util

import android.content.Context
import java.io.File
import java.text.DecimalFormat

/**
 * @Description: 应用缓存（内部与外部 cache 目录）的大小与清除
 */
object DataCleanManager {
    fun getTotalCacheSize(context: Context): String =
        DecimalFormat("0.##").format(cacheDirs(context).sumOf { sizeOf(it) } / 1048576.0) + "MB"

    /**
     * Deletes each directory's contents but keeps the directories. A null listFiles result is
     * skipped.
     */
    fun clearAllCache(context: Context) = cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }

    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /**
     * Sums only regular files, so directory entries add nothing.
     */
    private fun sizeOf(file: File): Long = file.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
}
