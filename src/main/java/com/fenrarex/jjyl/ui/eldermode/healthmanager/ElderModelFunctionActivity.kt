/*
 * Hosts one elder-mode health screen, chosen by the integer "type" intent extra. initView sets the
 * title and initData attaches the matching fragment, both switching on the same type values, so a
 * new type has to be added to both. An unknown or missing type gives an empty title, an error
 * toast and a finished activity.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError

class ElderModelFunctionActivity : BaseActivity<BaseViewModel>() {

    /**
     * It is read lazily on first use, after the intent is available; it is -1 when the extra is
     * absent, which falls into the else branches.
     */
    private val type by lazy { intent.getIntExtra("type",-1) }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = when (type){
            3 -> "健康饮食"
            4 -> "生活作息"
            5 -> "血压"
            6 -> "体重"
            7 -> "血氧饱和度"
            8 -> "心率"
            9 -> "睡眠"
            10 -> "血糖"
            11 -> "体温"
            12 -> "呼吸"
            0 -> "今日步数"
            else -> ""
        }
    }

    override fun initData() {
        when (type){
            3 -> setFunctionFragment(DietFragment())
            4 -> setFunctionFragment(FamilyActiveFragment())
            5 -> setFunctionFragment(BloodPressureFragment())
            6 -> setFunctionFragment(WeightFragment())
            7 -> setFunctionFragment(BloodOxFragment())
            8 -> setFunctionFragment(HeartRateFragment())
            9 -> setFunctionFragment(SleepFragment())
            10 -> setFunctionFragment(BloodSugarFragment())
            11 -> setFunctionFragment(TemperatureItemFragment())
            12 -> setFunctionFragment(BreathFragment())
            0 -> setFunctionFragment(StepCountFragment())
            else ->{
                toastyError(this,"数据异常")
                // The activity finishes without adding any fragment, so the container stays empty.
                KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    override fun onViewClick() {
        // The back image closes the screen through the same call that the invalid-type path uses.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            KtxActivityManger.finishCurrentActivity()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_elder_mode_health_manager_function
    }

    private fun setFunctionFragment(fragment: BaseElderModelFunctionFragment){
        // The fragment is added only while the container is empty, so a recreated activity keeps
        // the fragment restored with it.
        if (supportFragmentManager.findFragmentById(R.id.container) == null)
            supportFragmentManager.beginTransaction().add(R.id.container,fragment).commit()
    }
}
