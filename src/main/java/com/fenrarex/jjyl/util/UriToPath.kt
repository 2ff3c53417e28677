/*
 * Turns a Uri into a readable file path. File and scheme-less Uris give their path directly, and
 * content Uris give the provider's DATA path when that file can be read. Otherwise the content is
 * copied into the cache directory, named by the display name or a timestamp.
 */
package com.fenrarex.jjyl.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * @Description: Uri 转文件路径；内容提供者不给可读路径时（Android Q 及以上）先复制到 cache 目录
 */
object UriToPath {
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme == null || uri.scheme == "file") return uri.path ?: ""
        var name = "${System.currentTimeMillis()}.jpg"
        context.contentResolver.query(uri, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                val path = it.getColumnIndex(MediaStore.MediaColumns.DATA).let { i -> if (i < 0) null else it.getString(i) }
                if (!path.isNullOrEmpty() && File(path).canRead()) return path
                // The display name is cut to its last path part and kept only if it is not empty,
                // "." or "..", so the copy lands directly in cacheDir.
                it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME).let { i -> if (i >= 0) it.getString(i)?.let { n -> File(n).name.takeIf { s -> s.isNotEmpty() && s != "." && s != ".." }?.let { s -> name = s } } }
            }
        }
        val file = File(context.cacheDir, name)
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }
}
