/*
 * Shows the signed-in user's doctor team and sign-up status, and lets the user pick service
 * packages to sign. initData sends the team and sign-status requests, keyed by a user id read from
 * shared preferences, then observes the ViewModel's LiveData for their results. The sign status
 * decides whether the package list is fetched and the sign button shown, or a background image is
 * requested instead. The team id and name taken from the team result are kept in fields that the
 * click handlers read, so those handlers refuse to navigate until a team has arrived. A bus event
 * for a successful agreement closes the screen.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DoctorSignProjectAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

//我的医生
class DoctorServiceActivity : BaseActivity<MedicalCareViewModel>() {
    /**
     * -1 means no team has been loaded yet. It stays -1 if the team result is empty or fails, and
     * both the sign and team-card handlers check for that.
     */
    private var teamId = -1
    private var teamName:String = ""

    /**
     * Lazy, so the instance attached to the list in initView is the same one later filled by
     * mSignProjectListModel and scanned for checked items when signing.
     */
    private val adapter:DoctorSignProjectAdapter by lazy {
        DoctorSignProjectAdapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both views start hidden. The card appears only once a team is returned, and the sign
        // button only for sign status 2.
        findViewById<BLTextView>(R.id.sign_btn).gone()
        findViewById<View>(R.id.doctor_info_layout).gone()

        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = this@DoctorServiceActivity.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            val itemData = adapter.data[position]
            val id = itemData.id
            startActivity(Intent(this, DoctorSignProjectDetailsActivity::class.java).putExtras("projectId" to id))
        }
    }

    override fun initData() {
        // The request goes out before the observer is attached. If the result is already set by
        // then, LiveData still hands it to the new observer.
        mViewModel.getDoctorService(getSpValue("NotSaveSpKey","userId",""))
        mViewModel.mDoctorServiceModel.observe(this){
            parseState(it,{
                // Only the first team in the list is used. An empty list leaves the card hidden
                // and teamId at -1.
                if (it.size == 0){
                    toastyError("未能匹配到对应的医生团队")
                }else{
                    val itemData = it[0]
                    findViewById<View>(R.id.doctor_info_layout).visible()
                    findViewById<TextView>(R.id.doctor_name_tv).text = itemData.chiefName
                    findViewById<TextView>(R.id.doctor_type_tv).text = itemData.chiefTitle
                    findViewById<TextView>(R.id.doctor_group_name_tv).text = itemData.teamName
                    findViewById<TextView>(R.id.doctor_info_tv).text = itemData.teamDes
                    teamId = itemData.teamId
                    teamName = itemData.teamName

                    Glide.with(this).load(itemData.teamHeadUrl).into(findViewById<CircleImageView>(R.id.doctor_avatar_iv))
                }
            },{
                toastyError(it.errorMsg)
            })
        }

        mViewModel.checkSign(getSpValue("NotSaveSpKey","userId",""))
        mViewModel.mCheckSign.observe(this){
            parseState(it,{
                // Status 0 shows the status text as pending, 1 shows the status view without
                // changing its text, 2 offers signing, and any other value hides both. Every case
                // except 2 requests image type 0, whose result is drawn by the mImgType observer.
                when(it){
                    0->{
                        findViewById<BLTextView>(R.id.sign_btn).gone()
                        findViewById<TextView>(R.id.signed_status).visible()
                        findViewById<TextView>(R.id.signed_status).text = "审核中"
                        //TODO 审核中的背景
                        mViewModel.getImgByType(0)
                        findViewById<ImageView>(R.id.bg).visible()
                    }
                    1->{
                        findViewById<BLTextView>(R.id.sign_btn).gone()
                        findViewById<TextView>(R.id.signed_status).visible()
                        //TODO 签约状态的背景

                        mViewModel.getImgByType(0)
                        findViewById<ImageView>(R.id.bg).visible()
                    }
                    2->{
                        findViewById<BLTextView>(R.id.sign_btn).visible()
                        findViewById<TextView>(R.id.signed_status).gone()
                        // The package list is requested only in this branch, so in the other
                        // states the adapter stays empty and the sign button stays hidden.
                        mViewModel.getSignProjectList(getSpValue("NotSaveSpKey","userId",""))
                        findViewById<RecyclerView>(R.id.rv).visible()
                        //TODO 选择签约的背景

                    }
                    else -> {
                        findViewById<BLTextView>(R.id.sign_btn).gone()
                        findViewById<TextView>(R.id.signed_status).gone()
                        mViewModel.getImgByType(0)
                        findViewById<ImageView>(R.id.bg).visible()
                    }
                }
            },{
                toastyError(it.errorMsg)
            })
        }

        mViewModel.mSignProjectListModel.observe(this){
            parseState(it,{
                adapter.setList(it)
            },{
                toastyError(it.errorMsg)
            })
        }

        mViewModel.mImgType.observe(this){
            parseState(it,{
                Glide.with(this).load(it).into(findViewById<ImageView>(R.id.bg))
            },{
                toastyError(it.errorMsg)
            })
        }

        // Boolean::class.javaObjectType gives the boxed Boolean type for the bus key. The posted
        // value is ignored, so any post on this key closes the screen.
        LiveEventBus.get("doctor_sign_agreement_success", Boolean::class.javaObjectType).observe(this, Observer {
            finish()
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_doctor_service
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<View>(R.id.doctor_info_layout),
            findViewById<BLTextView>(R.id.sign_btn),
            findViewById<TextView>(R.id.sign_agreement_history_iv)
        ) {
            when (it.id) {
                R.id.back ->
                    KtxActivityManger.finishCurrentActivity()
                R.id.sign_btn->{
                    // Guards against signing before a team result has set teamId.
                    if (teamId <=-1){
                        toastyWarning("医疗团队信息异常,无法签约,请返回后重试")
                        return@setOnclickNoRepeat
                    }
                    if (adapter.data.isNullOrEmpty()){
                        toastyWarning("签约套餐包信息异常,无法签约,请返回后重试")
                        return@setOnclickNoRepeat
                    }
                    // Joins the ids of the checked items with commas. For example, if items 3 and
                    // 7 are checked, this builds "3,7,", and the substring below trims it to
                    // "3,7".
                    var projectIds =""
                    for(i in adapter.data){
                        if (i.checked){
                            projectIds +="${i.id},"
                        }
                    }
                    // Each append adds at least a comma, so the string is blank only when no item
                    // is checked.
                    if (projectIds.isBlank()){
                        toastyWarning("请至少选择一个套餐")
                        return@setOnclickNoRepeat
                    }else{
                        projectIds = projectIds.substring(0,projectIds.length-1)
                    }

                    startActivity(Intent(this, DoctorSignAgreementActivity::class.java).putExtras("teamId" to teamId,"teamName" to teamName,"projectIds" to projectIds))

                }
                R.id.doctor_info_layout->{
                    // Opening the team page needs teamId, so it waits for the same team result as
                    // signing does.
                    if (teamId <=-1){
                        toastyWarning("尚未获取到医疗团队信息")
                        return@setOnclickNoRepeat
                    }
                    startActivity(Intent(this, DoctorGroupActivity::class.java).putExtras("teamId" to teamId))
                }
                R.id.sign_agreement_history_iv->{
                    startActivity(Intent(this, DoctorSignAgreementHistoryActivity::class.java).putExtras())
                }
            }
        }
    }
}
