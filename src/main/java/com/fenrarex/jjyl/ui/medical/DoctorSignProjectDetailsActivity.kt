/*
 * Shows the details of one signing project: it reads the project id from the launching intent and
 * asks the view model to load that project. It then fills four text views from the observed
 * result, or shows an error toast if the load fails. The back button closes the screen.
 */
package com.fenrarex.jjyl.ui.medical

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

class DoctorSignProjectDetailsActivity : BaseActivity<MedicalCareViewModel>() {

    /**
     * Falls back to 0 when the launching intent has no "projectId" extra, and that 0 is still sent
     * to the request below.
     */
    private val projectId by lazy { intent.getIntExtra("projectId", 0) }

    override fun layoutId(): Int = R.layout.activity_doctor_sign_project_detail

    override fun initView(savedInstanceState: Bundle?) {


    }

    override fun initData() {
        mViewModel.getSignProjectSingle(projectId)
        // The request above is issued before this observer is attached, so the result is handled
        // when the LiveData delivers its value to the new observer.
        mViewModel.mSignProjectSingleModel.observe(this,{resultState->
            parseState(resultState,{data->
                findViewById<TextView>(R.id.project_name_tv).text = data.project
                // The cost is shown with the yuan character appended; a money value of 50 displays
                // as "50元".
                findViewById<TextView>(R.id.project_cost_tv).text = "${data.money}元"
                findViewById<TextView>(R.id.project_target_tv).text = data.targe
                findViewById<TextView>(R.id.project_content_tv).text = data.conten
            },{
                toastyError(it.errorMsg)
            })
        })
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            when(it.id){
                R.id.back->{
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

}
