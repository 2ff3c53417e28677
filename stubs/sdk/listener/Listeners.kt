// Stand-in for UpdateAppUtils' listeners (package listener).
package listener

import android.view.View
import model.UiConfig
import model.UpdateConfig

interface OnInitUiListener {
    fun onInitUpdateUi(view: View?, updateConfig: UpdateConfig, uiConfig: UiConfig)
}

interface UpdateDownloadListener {
    fun onStart()
    fun onDownload(progress: Int)
    fun onFinish()
    fun onError(e: Throwable)
}
