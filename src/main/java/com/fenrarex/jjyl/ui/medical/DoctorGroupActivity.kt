/*
 * Shows the doctors of one medical team in a list and opens a doctor's detail screen on tap. The
 * team id comes from the launching intent; initData asks the view model for that team's doctors
 * and fills the adapter from the observed result, or shows a toast on error. A bus event sent
 * after a signing agreement succeeds closes this screen.
 */
package com.fenrarex.jjyl.ui.medical

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DoctorGroupAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.DoctorInfoEntity
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import android.content.Intent
import kotlinx.android.synthetic.main.activity_doctor_group.*

class DoctorGroupActivity : BaseActivity<MedicalCareViewModel>() {
    val adapter by lazy { DoctorGroupAdapter() }
    // -1 is the fallback when the launcher put no teamId; initData treats it as missing and skips
    // the request.
    private val teamId by lazy { intent.getIntExtra("teamId",-1) }
    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter

    }

    override fun initData() {
       if(teamId==-1){
           toast("获取医疗团队信息异常")
       }else{
           mViewModel.getDoctorList(teamId)
       }
        // Observed even when no request was made, so with teamId -1 the list stays empty.
        mViewModel.mDoctorInfoModel.observe(this){
            parseState(it, {doctorInfo->
                adapter.setNewInstance(doctorInfo)
            }, {
                toast(it.errorMsg)
            })
        }

        //监听医生签约协议页面接口请求成功后发送的信息
        LiveEventBus
            .get("doctor_sign_agreement_success", Boolean::class.java)
            .observe(this, Observer<Boolean> {
                //签约成功  关闭当前页面
                finish()
            })
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            when(it.id){
                R.id.back->{
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }

        adapter.setOnItemClickListener{adapter,_,position->
            (adapter.data[position] as DoctorInfoEntity.DoctorInfoEntityItem).teamId=teamId
            startActivity(Intent(this, DoctorDetailInfoActivity::class.java).putExtras("doctor_info" to adapter.data[position]))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_doctor_group
    }
}
