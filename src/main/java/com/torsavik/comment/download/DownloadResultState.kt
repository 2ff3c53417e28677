/*
 * Sealed set of download outcomes: a progress value, the saved file path on success, or an error
 * message.
 */
package com.torsavik.comment.download

sealed class DownloadResultState {
    data class Progress(val progress: Int) : DownloadResultState()
    data class Success(val filePath: String) : DownloadResultState()
    data class Error(val errorMsg: String) : DownloadResultState()
}
