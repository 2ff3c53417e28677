/*
 * Plays the video whose address comes from the intent's "url" extra in an ExoPlayer view under a
 * title bar. initData builds the player, attaches it to the view, queues the single item and
 * starts playback; onPause pauses it and onDestroy releases it, so the lateinit player must be set
 * in initData before either callback runs. Turning to landscape hides the top bar and portrait
 * shows it again. The loading dialog is built once and kept in a field until dismissed.
 */
package com.fenrarex.jjyl.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import me.jessyan.autosize.internal.CancelAdapt

class SimpleMediaPlayerActivity : BaseActivity<BaseViewModel>(), CancelAdapt {
    private var mLoadingDialog: AlertDialog? = null
    private lateinit var player: SimpleExoPlayer
    override fun layoutId(): Int {
        return R.layout.activity_simple_media_player
    }

    override fun onViewClick() {
        // Back is the only registered view, so the when branch just closes the current activity
        // through the activity manager.
        setOnclickNoRepeat(*arrayOf(findViewById<ImageView>(R.id.back))){
            when(it.id){
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun initData() {
        player = SimpleExoPlayer.Builder(this).build()
        findViewById<StyledPlayerView>(R.id.player_view).player = player
        val mp = MediaItem.fromUri(Uri.parse(intent.getStringExtra("url")))
        // The listener is added before prepare, so a failure while loading still reaches
        // onPlayerError, which shows an error toast.
        player.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                toastyError("视频加载异常")
            }
        })
        player.setMediaItem(mp)
        player.prepare()
        // Starts playback as soon as enough media is buffered, with no tap needed.
        player.playWhenReady = true
        // Only one item is queued, so the next and previous buttons are hidden and the controller
        // starts hidden.
        findViewById<StyledPlayerView>(R.id.player_view).run {
            hideController()
            setShowNextButton(false)
            setShowPreviousButton(false)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Lets the screen follow the device sensor, which is what moves the activity between the
        // portrait and landscape layouts.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        findViewById<TextView>(R.id.bar_title).text = intent.get("title")
    }

    override fun showLoading(message: String) {
        // The null check stops repeated calls from stacking dialogs; dismissLoading clears the
        // field so the next call builds a new one.
        if (mLoadingDialog == null) {
            mLoadingDialog = AlertDialog.Builder(
                this@SimpleMediaPlayerActivity,
                R.style.dialogTransparent
            ).
                setContentView(R.layout.dialog_loading_layout)
                .fullWidth()
                .setCancelable(true)
                .show()
        }
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun dismissLoading() {
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<FrameLayout>(R.id.top_view).gone()
        } else {
            findViewById<FrameLayout>(R.id.top_view).visible()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val currentPosition = player.currentPosition
        // After release the player must not be touched again.
        player.release()
    }
}
