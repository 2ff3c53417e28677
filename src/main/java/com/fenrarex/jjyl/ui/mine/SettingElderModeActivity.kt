/*
 * Lets the user turn an elder mode with larger text on or off, plus a click-voice setting that is
 * shown only while that mode is on. Both settings live in the "SaveSpKey" preference store:
 * initView reads them to choose labels, and onViewClick writes them back. Confirming a switch
 * stores the new flag, sets the AutoSize font scale and tries to clear AutoSize's cache. 800 ms
 * later the screen either posts a bus event and closes, or restarts the app if clearing failed.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.MainActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.weight.SwitchButton
import kotlinx.android.synthetic.main.activity_setting_elder_mode.*
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import kotlin.system.exitProcess

class SettingElderModeActivity : BaseActivity<BaseViewModel>() {
    /**
     * Written by resetAutoSize and read only in the delayed callback, where it decides between
     * notifying observers and restarting the app.
     */
    private var resetSuccess = false
    /**
     * Read once on first access and cached for this activity's lifetime, so it keeps the old value
     * after a switch is saved; both switch outcomes end this screen.
     */
    private val isElderMode: Boolean by lazy {
        getSpValue(
            "SaveSpKey",
            "is_elder_mode",
            false
        )
    }

    override fun layoutId(): Int = R.layout.activity_setting_elder_mode

    override fun initView(savedInstanceState: Bundle?) {
        if (isElderMode) {
            switch_elder_mode_btn.text = "关闭长辈模式"
            switch_elder_mode_tv.text = "长辈模式已开启"
            switch_elder_mode_des_tv.text = "关闭后字体变小，回到标准版"
            play_setting_layou.visible()
        } else {
            switch_elder_mode_btn.text = "开启长辈模式"
            switch_elder_mode_tv.text = "长辈模式已关闭"
            switch_elder_mode_des_tv.text = "字体更大更轻松，流程更简单\n长辈使用更轻松"
            play_setting_layou.gone()
        }
        // Defaults to true when nothing is stored.
        play_sb.isChecked =
            getSpValue(
                "SaveSpKey",
                "play_click_voice_for_elder_mode",
                true
            )    }

    override fun initData() {

    }

    override fun createObserver() {
    }

    override fun onViewClick() {
        back.clickNoRepeat {
            KtxActivityManger.finishCurrentActivity()
        }
        switch_elder_mode_btn.clickNoRepeat {
            ConfirmDialog.newInstance(
                if (isElderMode) "关闭长辈模式" else "开启长辈模式",
                if (isElderMode) "关闭后，字号放大和功能简化功能将解除" else "开启后，将拥有字号放大和功能简化功能",
                "取消",
                "确定"
            )
                .setCustomCallback { which, _ ->
                    if (which == 2) {
                        showLoading("")
                        // Flips the cached state: on becomes scale 0f with flag false, and off
                        // becomes scale 1.2f with flag true.
                        if (isElderMode) {
                            AutoSizeConfig.getInstance().privateFontScale = 0f
                            putSpValue(
                                "SaveSpKey",
                                "is_elder_mode",
                                false
                            )
                        } else {
                            AutoSizeConfig.getInstance().privateFontScale = 1.2f
                            putSpValue(
                                "SaveSpKey",
                                "is_elder_mode",
                                true
                            )
                        }
                        resetAutoSize()

                        // resetAutoSize has already set resetSuccess synchronously, so the 800 ms
                        // delay only keeps the loading view up before leaving.
                        switch_elder_mode_btn.postDelayed({
                            dismissLoading()
                            if (resetSuccess) {
                                // After a successful cache clear, observers of this key receive 0
                                // and only this screen closes.
                                LiveEventBus.get("reset_auto_size_success", Int::class.javaObjectType).post(
                                    0
                                )
                                finish()
                            } else {
                                restartApp()
                            }
                        }, 800)
                    }
                }.show(supportFragmentManager, "")
        }
        play_sb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                putSpValue(
                    "SaveSpKey",
                    "play_click_voice_for_elder_mode",
                    isChecked
                )
            }
        })
    }
    // 通过反射清空 AutoSize 的缓存，使新的字体缩放生效
    private fun resetAutoSize() {
        // Calls the clear method of mCache's declared type on the object held in AutoSize's mCache
        // field, then reapplies density for this activity; a missing field or method, or any other
        // exception, leaves resetSuccess false and leads to a restart.
        try {
            val cacheField = AutoSize::class.java.getDeclaredField("mCache")
            cacheField.isAccessible = true
            val cache = cacheField.get(AutoSize::class.java)
            cacheField.type.getDeclaredMethod("clear").invoke(cache)
            AutoSize.autoConvertDensityOfGlobal(this)
            resetSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
            resetSuccess = false
        }
    }

    private fun restartApp() {
        // A fresh task replaces the old one, tracked activities are finished, and exitProcess ends
        // the process so the stored mode takes effect on a clean start.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        KtxActivityManger.finishAllActivity()
        exitProcess(0)
    }
}
