/*
 * Shows a web page from the "url" extra in an AgentWeb view, with the "title" extra in the bar and
 * an optional audio track from "voiceUrl". The play button toggles a MediaPlayer held in
 * mediaPlayer: null means idle, and every stop path releases it, nulls it and restores the play
 * icon. AgentWeb is told about pause, resume and destroy, and the back key goes to it first.
 * Leaving the screen releases the player in onPause. If the screen was opened with "isPush",
 * onDestroy posts how long it stayed open.
 */
package com.fenrarex.jjyl.ui.news

import android.media.MediaPlayer
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.just.agentweb.AgentWeb
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity

class HealthInformationDetailActivity : BaseActivity<BaseViewModel>() {
    private var mAgentWeb: AgentWeb? = null
    /**
     * Null when the extra is absent; the play button stays hidden unless this is non-empty.
     */
    private val voiceUrl: String? by lazy {
        intent.get<String>("voiceUrl", null)
    }
    /**
     * Non-null from the first tap until completion, a stopping tap, pause or destroy.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set in onCreate and subtracted in onDestroy to give the open time in milliseconds.
     */
    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis()
    }


    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back), findViewById<ImageView>(R.id.play_btn)
        ) {
            when (it.id) {
                com.king.zxing.R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.play_btn -> {
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer()
                        mediaPlayer!!.setDataSource(voiceUrl)
                        // Preparing does not block the UI; playback and the playing icon only
                        // start in the prepared listener.
                        mediaPlayer!!.prepareAsync()
                        mediaPlayer!!.setOnPreparedListener {
                            mediaPlayer!!.start()
                            Glide.with(this).load(R.mipmap.playing_media_icon)
                                .into(findViewById<ImageView>(R.id.play_btn))
                        }
                        // Releasing on completion lets the next tap build a fresh player that
                        // starts from the beginning.
                        mediaPlayer!!.setOnCompletionListener {
                            mediaPlayer?.release()
                            mediaPlayer=null
                            Glide.with(this).load(R.mipmap.play_media_icon)
                                .into(findViewById<ImageView>(R.id.play_btn))
                        }
                    } else {
                        // A tap while the player is still preparing does nothing, because only a
                        // playing player is stopped here.
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.stop()
                            mediaPlayer!!.release()
                            mediaPlayer = null
                            Glide.with(this).load(R.mipmap.play_media_icon)
                                .into(findViewById<ImageView>(R.id.play_btn))
                        }
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
        // For example, a page open for 4500 ms posts 4500 as a Long on "stopTime".
        if (intent.getBooleanExtra("isPush",false)){
            // Report how long the pushed page stayed open
            LiveEventBus.get("stopTime", Long::class.javaObjectType).post(System.currentTimeMillis()-startTime)
        }
        // onPause runs before this and releases any player, so mediaPlayer is normally already
        // null here.
        if (mediaPlayer!=null&& mediaPlayer!!.isPlaying){
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
            // Glide rejects loads for a destroyed activity, so the icon reset is guarded.
            if (!isDestroyed) {
                Glide.with(this).load(R.mipmap.play_media_icon)
                    .into(findViewById<ImageView>(R.id.play_btn))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.bar_title).text = intent.get("title", null)
        // Attaches the web view full size inside R.id.fl, with AgentWeb's default progress
        // indicator, and loads the url extra.
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(
            findViewById<FrameLayout>(R.id.fl),
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(intent.get<String>("url", null).toString())
        if (!voiceUrl.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.play_btn).visible()
        }
    }

    override fun initData() {

    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        // Releases even a player that is still preparing, so audio never continues off screen and
        // the play icon shows on return.
        if (mediaPlayer!=null){
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
            Glide.with(this).load(R.mipmap.play_media_icon)
                .into(findViewById<ImageView>(R.id.play_btn))
        }
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb gets the key first, for example to go back in its page history; only keys it
        // declines reach the activity. This relies on initView having created mAgentWeb.
        return if (mAgentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun layoutId(): Int {
        return R.layout.activity_health_information_detail
    }

}
