/*
 * Speaks a short label from the app's assets when an elder-mode user taps a tab or menu entry. One
 * lazily created instance holds one MediaPlayer. init must be called before play, since play reads
 * both lateinit fields. play checks two saved flags, then stops and resets the player, maps the
 * integer type to an asset path and prepares it asynchronously. The prepared listener starts the
 * sound.
 */
package com.fenrarex.jjyl.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import com.torsavik.comment.ext.util.getSpValue

class PlayClickVoiceManger private constructor(){
    private lateinit var mediaPlayer:MediaPlayer
    private lateinit var context: Context
    companion object {
        fun getInstance() = instance
        /**
         * The JvmName gives Java callers an instance() getter, and getInstance returns the same
         * object.
         */
        @get:JvmName("instance") val instance:PlayClickVoiceManger by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            PlayClickVoiceManger()
        }
    }

    fun init(context: Context){
        mediaPlayer = MediaPlayer()
        this.context = context.applicationContext
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.start()
        }
    }

    fun play(type:Int){
        // Nothing plays unless both saved flags read true; the fallback arguments are false for
        // elder mode and true for the click-voice option.
        if (!getSpValue<Boolean>("SaveSpKey", "is_elder_mode",false))return
        if (!getSpValue<Boolean>("SaveSpKey", "play_click_voice_for_elder_mode",true))return
        if (mediaPlayer.isPlaying){
            mediaPlayer.stop()
        }
        try {
            // reset returns the player to idle, so a new data source can be set even after a
            // finished or stopped clip.
            mediaPlayer.reset()
            // use closes the asset descriptor once the source is set and preparation is requested.
            // A missing asset throws here and is only logged, so the tap stays silent.
            getVoiceFile(type).use { afd ->
                mediaPlayer.setDataSource(
                    afd.fileDescriptor,
                    afd.startOffset,
                    afd.length
                )
                mediaPlayer.prepareAsync()
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun getVoiceFile(type:Int):AssetFileDescriptor{
        // openFd gives a descriptor plus an offset and length inside the APK, which setDataSource
        // needs because the clip is not a standalone file.
        return context.assets.openFd(getVoicePath(type))
    }

    private fun getVoicePath(type:Int):String{
        // For example, type 19 selects click_voice/健康管理/血压.mp3, which getVoiceFile opens from
        // assets; each type from 0 to 40 maps to its own clip.
        val voicePath = when(type){
            //底部tab
            0 -> "click_voice/主页/主页.mp3"
            1 -> "click_voice/健康管理/健康管理.mp3"
            2 -> "click_voice/居家安全/居家安全.mp3"
            3 -> "click_voice/我的/我的.mp3"

            //主页子页面
            4 -> "click_voice/主页/健康预约.mp3"
            5 -> "click_voice/主页/健康签约.mp3"
            6 -> "click_voice/主页/健康咨询.mp3"
            7 -> "click_voice/主页/养老服务.mp3"
            8 -> "click_voice/主页/健康头条.mp3"
            9 -> "click_voice/主页/老年大学.mp3"
            10 -> "click_voice/主页/健康讲座.mp3"
            11 -> "click_voice/主页/操作讲解.mp3"
            12 -> "click_voice/主页/消息中心.mp3"
            13 -> "click_voice/主页/切换普通模式.mp3"

            //健康管理
            14 -> "click_voice/健康管理/今日步数.mp3"
            15 -> "click_voice/健康管理/健康档案.mp3"
            16 -> "click_voice/健康管理/用药提醒.mp3"
            17 -> "click_voice/健康管理/健康饮食.mp3"
            18 -> "click_voice/健康管理/家庭作息.mp3"
            19 -> "click_voice/健康管理/血压.mp3"
            20 -> "click_voice/健康管理/体重.mp3"
            21 -> "click_voice/健康管理/血氧饱和度.mp3"
            22 -> "click_voice/健康管理/心率.mp3"
            23 -> "click_voice/健康管理/睡眠.mp3"
            24 -> "click_voice/健康管理/血糖.mp3"
            25 -> "click_voice/健康管理/体温.mp3"
            26 -> "click_voice/健康管理/呼吸.mp3"

            //我的
            27 -> "click_voice/我的/我的亲友.mp3"
            28 -> "click_voice/我的/设备管理.mp3"
            29 -> "click_voice/我的/消息中心.mp3"
            30 -> "click_voice/我的/提醒设置.mp3"
            31 -> "click_voice/我的/数据报告.mp3"
            32 -> "click_voice/我的/个人信息.mp3"
            33 -> "click_voice/我的/邀请好友.mp3"
            34 -> "click_voice/我的/邀请码.mp3"
            35 -> "click_voice/我的/意见反馈.mp3"
            36 -> "click_voice/我的/服务热线.mp3"
            37 -> "click_voice/我的/每日打卡.mp3"
            38 -> "click_voice/我的/设置.mp3"
            39 -> "click_voice/我的/响应机制.mp3"

            //主页子页面
            40 -> "click_voice/主页/养老地图.mp3"
            else -> ""
        }
        return voicePath
    }
}
