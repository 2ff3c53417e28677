// Stand-in for UpdateAppUtils 2.x (package update): update() shows the app's custom update
// layout in a dialog (onInitUpdateUi fills it); nothing can be downloaded here, so the update
// button reports onError to the download listener.
package update

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import listener.OnInitUiListener
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import java.lang.ref.WeakReference

object UpdateAppUtils {
    private var context: WeakReference<Context>? = null
    private var apkUrl = ""
    private var updateConfig = UpdateConfig()
    private var uiConfig = UiConfig()
    private var onInitUiListener: OnInitUiListener? = null
    private var downloadListener: UpdateDownloadListener? = null

    fun init(context: Context) {
        this.context = WeakReference(context)
    }

    fun getInstance() = this

    fun apkUrl(url: String?) = apply { apkUrl = url.orEmpty() }
    fun updateConfig(config: UpdateConfig) = apply { updateConfig = config }
    fun uiConfig(config: UiConfig) = apply { uiConfig = config }
    fun setOnInitUiListener(listener: OnInitUiListener?) = apply { onInitUiListener = listener }
    fun setUpdateDownloadListener(listener: UpdateDownloadListener?) = apply { downloadListener = listener }

    fun update() {
        val ctx = context?.get() ?: return
        // Without a custom layout nothing is shown. The library falls back to its built-in dialog
        // for the SIMPLE and PLENTIFUL ui types.
        val layoutId = uiConfig.customLayoutId ?: return
        val view = LayoutInflater.from(ctx).inflate(layoutId, null)
        val dialog = Dialog(ctx)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCancelable(!updateConfig.force)
        fun find(name: String) = view.findViewById<View?>(ctx.resources.getIdentifier(name, "id", ctx.packageName))
        (find("btn_update_sure") as? TextView)?.text = uiConfig.updateBtnText
        find("btn_update_sure")?.setOnClickListener {
            if (!updateConfig.force) dialog.dismiss()
            downloadListener?.onStart()
            downloadListener?.onError(IllegalStateException("无法下载：$apkUrl"))
        }
        find("btn_update_cancel")?.apply {
            visibility = if (updateConfig.force) View.GONE else View.VISIBLE
            setOnClickListener { dialog.dismiss() }
        }
        onInitUiListener?.onInitUpdateUi(view, updateConfig, uiConfig)
        dialog.show()
    }
}
