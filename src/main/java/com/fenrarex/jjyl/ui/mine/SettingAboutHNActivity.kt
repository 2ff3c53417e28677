/*
 * Runs the about screen: it shows the title, the current version and the cache size, asks the view
 * model whether a newer version exists, and lets the user clear the cache or start an update.
 * initData sends the check, and createObserver stores the result in mCheckAppUpdateEntity and sets
 * the status label. The update click reads that stored entity, so it does nothing until a check
 * has succeeded. An update sets up UpdateAppUtils with a custom dialog, removes any earlier
 * download with the same name, and on a download error opens the APK URL in another app.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.getVersionName
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.CheckAppUpdateEntity
import com.fenrarex.jjyl.util.DataCleanManager
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.MineViewModel
import extension.getAppName
import java.io.File
import listener.OnInitUiListener
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils
import com.zzhoujay.richtext.RichText

class SettingAboutHNActivity : BaseActivity<MineViewModel>() {
    /**
     * Only the success branch in createObserver sets this; reading a lateinit before it is set
     * throws, which is why the update click checks isInitialized first.
     */
    lateinit var mCheckAppUpdateEntity: CheckAppUpdateEntity

    override fun layoutId(): Int = R.layout.activity_setting_about_hn

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "关于${getAppName()}"
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById(R.id.cache_size),findViewById(R.id.update_app),
            findViewById<ImageView>(R.id.back)){view->
            when(view.id){
                R.id.back->KtxActivityManger.finishCurrentActivity()
                R.id.cache_size->{
                    // After clearing, the label is set to a fixed "0MB" rather than measured again
                    // through DataCleanManager.
                    DataCleanManager.clearAllCache(this)
                    toastySuccess("清除成功！")
                    findViewById<TextView>(R.id.cache_size).text = "0MB"
                }
                R.id.update_app->{
                    // Clicks are ignored until the version check has returned a result at least
                    // once.
                    if(!::mCheckAppUpdateEntity.isInitialized) return@setOnclickNoRepeat
                    // When checkType is true a newer version is offered; when false, only the
                    // up-to-date toast is shown.
                    if(mCheckAppUpdateEntity.checkType){
                        UpdateAppUtils.init(this)
                        val config = UpdateConfig()
                        config.force = mCheckAppUpdateEntity.forceUpdate
                        config.checkWifi = true
                        config.needCheckMd5 = true
                        config.showNotification = true
                        // This is the public Downloads folder of external storage; for example, a
                        // root of /storage/emulated/0 gives /storage/emulated/0/Download.
                        config.apkSavePath = Environment.getExternalStorageDirectory().absolutePath + "/"+Environment.DIRECTORY_DOWNLOADS
                        // The name is the app name followed by the new version with no separator;
                        // for example, "App" and "1.2.0" give "App1.2.0", and the file below
                        // becomes App1.2.0.apk.
                        config.apkSaveName = getAppName()+mCheckAppUpdateEntity.newVersion

                        val uiConfig = UiConfig()
                        uiConfig.uiType = "CUSTOM"
                        uiConfig.customLayoutId =  R.layout.dialog_update_app_layout
                        uiConfig.updateBtnText = "马上更新"
                        try {
                            // Any file already at the download path is deleted, and a failure here
                            // is only logged so the update still goes ahead.
                            var apkFile = File("${config.apkSavePath}/${config.apkSaveName}.apk")
                            if(apkFile.exists()) {
                                apkFile.delete()
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        UpdateAppUtils
                            .getInstance()
                            .apkUrl(mCheckAppUpdateEntity.apkUrl)
                            .updateConfig(config)
                            .uiConfig(uiConfig)
                            .setOnInitUiListener(object : OnInitUiListener {
                                //自定义更新弹窗初始化时填充版本号和更新说明
                                override fun onInitUpdateUi(view: View?, updateConfig: UpdateConfig, uiConfig: UiConfig) {
                                    // Both views are looked up with safe calls, so a dialog layout
                                    // without one of these ids leaves that field unfilled instead
                                    // of crashing.
                                    view?.findViewById<TextView?>(R.id.tv_new_version)
                                        ?.text = "版本号：V" + mCheckAppUpdateEntity.newVersion
                                    // The update description is treated as HTML and rendered into
                                    // the text view by RichText.
                                    view?.findViewById<TextView?>(R.id.update_content_tv)
                                        ?.let { RichText.fromHtml(mCheckAppUpdateEntity.updateDescription).into(it) }
                                }
                            })
                            .setUpdateDownloadListener(object : UpdateDownloadListener {
                                //启动下载
                                override fun onStart() {

                                }
                                //下载进行中
                                override fun onDownload(progress: Int) {

                                }
                                //下载完成
                                override fun onFinish() {

                                }
                                //下载出错
                                override fun onError(e: Throwable) {
                                    toastyError("更新下载失败，即将跳转系统进行下载")
                                    // As a fallback, the same APK URL is handed to whichever app
                                    // handles ACTION_VIEW for it, started in a new task.
                                    val uri = Uri.parse(mCheckAppUpdateEntity.apkUrl)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                }
                            })
                            .update()
                    }else{
                        toastyInfo("当前已是最新版本")
                    }

                }
            }
        }
    }
    override fun createObserver() {
        // On success the first lambda gets the entity, which is stored for the update click; on
        // failure the second lambda gets an error whose errorMsg is shown.
        mViewModel.mCheckVersionViewModel.observe(this, Observer { resultState ->
            parseState(resultState, {
                mCheckAppUpdateEntity = it
                if(it.checkType){
                    findViewById<TextView>(R.id.new_version).text="发现新版本${it.newVersion}，点击更新"
                }else{
                    findViewById<TextView>(R.id.new_version).text="当前已是最新版本"
                }
            }, {
                toastyError(it.errorMsg)
            })
        })
    }
    override fun initData() {
        // The cache size arrives already formatted as text from DataCleanManager.
        findViewById<TextView>(R.id.cache_size).text =  DataCleanManager.getTotalCacheSize(this)
        // The current version name goes to the server check, and its result reaches
        // createObserver.
        mViewModel.checkVersion(getVersionName())
        findViewById<TextView>(R.id.version_code).text= "V${getVersionName()}"
    }
}
