// Stand-in for UpdateAppUtils' update settings (model.UpdateConfig).
package model

class UpdateConfig {
    var force = false
    var checkWifi = false
    var needCheckMd5 = false
    var showNotification = true
    var apkSavePath = ""
    var apkSaveName = ""
}
