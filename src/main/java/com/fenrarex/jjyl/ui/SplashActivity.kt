/*
 * Shows a splash screen for a fixed countdown, then opens the main screen if a stored login flag
 * is set, or the one-key login screen if not. A coroutine in the activity's MainScope emits 1 and
 * then 0 with a 2000 ms delay on each, about 4000 ms in all, and its completion handler does the
 * navigation. Meanwhile the view model fetches a home-page image; once it loads, the image and a
 * skip button appear. Tapping either one cancels the job, and because onCompletion also runs on
 * cancellation, navigation happens at once.
 */
package com.fenrarex.jjyl.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.MainActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity<MainViewModel>() ,CoroutineScope by MainScope(){
    var job: Job? = null
    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onViewClick() {

    }

    override fun initData() {
        job = launch {
            (1 downTo  0).
                asFlow().
                onEach {
                    delay(2000)
                }.
                onCompletion {
                    // onDestroy also cancels the job and so reaches this handler; the guard stops
                    // a closing splash from starting new screens.
                    if (isFinishing || isDestroyed) return@onCompletion
                    if (getSpValue("NotSaveSpKey", "isLogin", false)) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java).putExtras())
                    } else {
                        startActivity(Intent(this@SplashActivity, LoginByOneKeyActivity::class.java).putExtras())
                    }
                    // Runs after the new activity is started, closing the splash and every other
                    // activity the manager tracks.
                    KtxActivityManger.finishAllActivity()
                }.
                collect {
                    // Collecting is what drives the flow and its delays; the emitted values are
                    // not used.
                    it?.run {

                    }
                }
        }
        mViewModel.getHomePage()
        mViewModel.mHomePage.observe(this, Observer {
            // On success Glide loads the returned value into the image view; on error only the
            // stack trace is printed, and the timer still navigates.
            parseState(it,{
                Glide.with(this@SplashActivity).load(it).into(findViewById<ImageView>(
                    R.id.iv
                ))
                findViewById<BLTextView>(R.id.skip_btn).visible()
                findViewById<BLTextView>(R.id.skip_btn).setOnClickListener {
                    // Cancelling here ends the countdown early and triggers the completion
                    // handler's navigation.
                    if (job != null)
                        job!!.cancel()
                }
                findViewById<ImageView>(
                    R.id.iv
                ).setOnClickListener {
                    if (job != null)
                        job!!.cancel()
                }
            },{
                it.printStackTrace()
            })
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Hides both system bars so the splash fills the screen.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.run {
            this.cancel()
        }
    }
}
