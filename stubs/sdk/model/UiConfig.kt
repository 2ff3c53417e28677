// Stand-in for UpdateAppUtils' dialog settings (model.UiConfig).
package model

class UiConfig {
    var uiType = "SIMPLE"
    var customLayoutId: Int? = null
    var updateBtnText = "立即更新"
}
