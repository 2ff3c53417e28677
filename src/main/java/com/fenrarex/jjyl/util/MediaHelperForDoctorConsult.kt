/*
 * Keeps one shared MediaPlayer that plays a voice clip from a URL and drives an AnimationDrawable
 * on the ImageView passed in. init must run first. play resets the player and prepares it
 * asynchronously, and the prepared listener then starts both the sound and the animation.
 * Completion, an error or a new play call stops the animation and rewinds it to frame 0. release
 * frees the player, and init is needed again after it.
 */
package com.fenrarex.jjyl.util

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.widget.ImageView

class MediaHelperForDoctorConsult private constructor(){
    private var mContext: Context? = null
    private var mediaPlayer:MediaPlayer? = null
    /**
     * View whose background animation follows the current clip; its background must be an
     * AnimationDrawable, or the casts in the listeners throw.
     */
    private var currentIV:ImageView?=null
    companion object {
        val INSTANCE:MediaHelperForDoctorConsult by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            MediaHelperForDoctorConsult()
        }
    }

    fun init(context: Context){
        mediaPlayer = MediaPlayer()
        // Keeping the application context stops the singleton from holding an Activity alive.
        mContext = context.applicationContext
        mediaPlayer!!.run {
            setOnPreparedListener {
                mediaPlayer!!.start()
                currentIV?.run { (background as AnimationDrawable).start()  }
            }
            setOnCompletionListener {
                currentIV?.run {
                    (background as AnimationDrawable).stop()
                    (background as AnimationDrawable).selectDrawable(0)
                }
            }
            setOnErrorListener { mp, what, extra ->
                currentIV?.run {
                    (background as AnimationDrawable).stop()
                    (background as AnimationDrawable).selectDrawable(0)
                }
                mContext!!.toastyError("播放异常")
                // Returning false makes MediaPlayer also call the completion listener after this
                // one.
                false
            }
        }
    }

    fun play(iv:ImageView?,url:String){
        // Stopping first resets the previous view's animation while currentIV still points at it,
        // before it is replaced below.
        if (mediaPlayer!!.isPlaying){
            stop()
        }
        mediaPlayer!!.reset()
        mediaPlayer!!.setDataSource(mContext!!, Uri.parse(url))
        currentIV = iv
        try {
            // Playback starts later in the prepared listener, not here.
            mediaPlayer!!.prepareAsync()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun stop(){
        mediaPlayer!!.stop()
        currentIV?.run {
            (background as AnimationDrawable).stop()
            (background as AnimationDrawable).selectDrawable(0)
        }
    }

    fun release(){
        if (mediaPlayer!!.isPlaying){
            mediaPlayer!!.stop()
        }
        mediaPlayer!!.release()
        // With the player set to null, any later play or release fails on the !! until init runs
        // again.
        mediaPlayer = null
        mContext = null
        currentIV = null
    }
}
