/*
 * Shows one home's details and its member list, and lets the home's creator edit the name, pet
 * flag and address, while other members can leave the home. Intent extras supply the home id, the
 * title and the first member list. initData asks FamilyViewModel for the full home record, and the
 * mHomeInfo observer keeps it in currentHomeInfo. Each edit changes currentHomeInfo in place and
 * calls updateHomeInfo, which sends the whole record; the mUpdateFamily observer then redraws the
 * three fields from that same object. Until the fetch succeeds, clicks that need the record only
 * show an error toast.
 */
package com.fenrarex.jjyl.ui.family

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cncoderx.wheelview.Wheel3DView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.copyToClipboard
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.sendSms
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.MineFamilyMemberAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.family.HomeInfoEntity
import com.fenrarex.jjyl.entity.family.HomeListEntity
import com.fenrarex.jjyl.ui.dialog.InputHomeNameDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.FamilyViewModel
import com.fenrarex.jjyl.weight.MyRVItemDecoration

class FamilyDetailsActivity :
    BaseActivity<FamilyViewModel>() {
    /**
     * Defaults to 0 when the "home_id" extra is absent, and that value is then passed to every
     * ViewModel request below.
     */
    private val mHomeId by lazy {
        intent.getLongExtra("home_id", 0)
    }
    private val mHomeName by lazy {
        intent.getStringExtra("family_name")
    }
    /**
     * Null when the "member_list" extra is absent; it is handed straight to setList in initData.
     */
    private val memberList by lazy {
        intent.getParcelableArrayListExtra<HomeListEntity.Member>("member_list")
    }
    private val myFamilyMemberAdapter: MineFamilyMemberAdapter by lazy {
        MineFamilyMemberAdapter()
    }
    /**
     * Stays null until mHomeInfo delivers a successful result. The edit handlers write into this
     * object directly, so it already holds the new values before the server answers.
     */
    private var currentHomeInfo:HomeInfoEntity?=null
    private var mAddMemberModeDialog:AlertDialog?=null
    private var mPetDialog:AlertDialog?=null
    override fun layoutId(): Int = R.layout.activity_family_details

    override fun initView(savedInstanceState: Bundle?) {
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = myFamilyMemberAdapter
        rv.addItemDecoration(MyRVItemDecoration())
        val familyNameTv = findViewById<TextView>(R.id.family_name_tv)
        // The title comes only from the intent extra and falls back to "我的家庭" when that name is
        // null or empty; later fetches do not change it.
        familyNameTv.text = if (mHomeName.isNullOrEmpty() == true) "我的家庭" else mHomeName
        myFamilyMemberAdapter.setOnItemClickListener { adapter, view, position ->
            if (currentHomeInfo==null){
                toastyError("家庭信息异常,请返回后重试")
            }else{
                // Sends the tapped member, the creator id and the home id to the detail screen.
                // The callback drops the row only when the returned intent carries delete_member
                // set to true.
                ActivityMessenger.startActivityForResult<FamilyMemberInfoDetailActivity>(this,
                    "member" to myFamilyMemberAdapter.data[position],
                    "created_userId" to currentHomeInfo!!.createUserId,
                    "home_id" to  mHomeId) {
                    if (it?.getBooleanExtra("delete_member", false) == true) {
                        // Uses the position captured at tap time; notifyDataSetChanged then
                        // redraws the whole list rather than animating one removal.
                        myFamilyMemberAdapter.data.removeAt(position)
                        myFamilyMemberAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onViewClick() {
        val ivBack = findViewById<ImageView>(R.id.back)
        val home_pet_tv = findViewById<TextView>(R.id.home_pet_tv)
        val home_name_tv = findViewById<TextView>(R.id.home_name_tv)
        val home_address_tv = findViewById<TextView>(R.id.home_address_tv)
        val add_member_btn = findViewById<TextView>(R.id.add_member_btn)
        val exit_home_btn = findViewById<BLTextView>(R.id.exit_home_btn)
        // One listener serves all six views and dispatches on the clicked view's id.
        setOnclickNoRepeat(ivBack, home_pet_tv,home_name_tv,home_address_tv,add_member_btn,exit_home_btn){
            when(it.id){
                R.id.back->{
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.add_member_btn->{
                    if (currentHomeInfo==null){
                        toastyError("家庭信息异常,请返回后重试")
                    }else{
                        // Only starts the request; the invite code arrives through the
                        // mGetHomeInviteCode observer, which opens the add-member sheet.
                        mViewModel.getHomeInviteCode(mHomeId)
                    }
                }
                R.id.home_name_tv->{
                    if (currentHomeInfo==null){
                        toastyError("家庭信息异常,请返回后重试")
                    }else{
                        // Only the creator may edit, so createUserId is compared with the user id
                        // read from the "NotSaveSpKey" store, which defaults to an empty string.
                        // For anyone else the lambda returns before any dialog opens.
                        if (currentHomeInfo!!.createUserId!=getSpValue("NotSaveSpKey","userId","").toString()){
                            toastyInfo("暂无权限修改家庭信息")
                            return@setOnclickNoRepeat
                        }
                        // The dialog is prefilled with the name currently shown. The callback
                        // stores value.toString(), so a null value would be saved as the text
                        // "null".
                        InputHomeNameDialog.newInstance(home_name_tv.text.toString()).setCustomCallback(object :NoLeakDialogFragment.CustomCallback{
                            override fun callback(index: Int, value: Any?) {
                                currentHomeInfo!!.name=value.toString()
                                updateHomeInfo()
                            }
                        }).show(supportFragmentManager,"")
                    }
                }
                R.id.home_pet_tv->{
                    if (currentHomeInfo==null){
                        toastyError("家庭信息异常,请返回后重试")
                    }else{
                        if (currentHomeInfo!!.createUserId!=getSpValue("NotSaveSpKey","userId","").toString()){
                            toastyInfo("暂无权限修改家庭信息")
                            return@setOnclickNoRepeat
                        }
                        mPetDialog =AlertDialog.Builder(this)
                            .setContentView(R.layout.dialog_pet_layout)
                            .setOnClickListener(R.id.dialog_cancel){
                                mPetDialog?.dismiss()
                            }
                            .setOnClickListener(R.id.dialog_sure){
                                // The chosen wheel text is shown at once. The index is read again
                                // after dismiss and stored as havePet: index 0 is "家有爱宠" and 1 is
                                // "家无爱宠", which matches the mapping in the observers, where 0
                                // means the home has a pet.
                                home_pet_tv.text=mPetDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).getItem(mPetDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).currentIndex)
                                mPetDialog?.dismiss()
                                currentHomeInfo!!.havePet=mPetDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).currentIndex
                                updateHomeInfo()
                            }.fullWidth().formBottom(true)
                            .show()
                        // The wheel entries are set only after show(). Each tap builds a new
                        // dialog and replaces mPetDialog.
                        mPetDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).setEntries(mutableListOf("家有爱宠","家无爱宠"))
                    }
                }
                R.id.home_address_tv->{
                    if (currentHomeInfo==null){
                        toastyError("家庭信息异常,请返回后重试")
                    }else{
                        if (currentHomeInfo!!.createUserId!=getSpValue("NotSaveSpKey","userId","").toString()){
                            toastyInfo("暂无权限修改家庭信息")
                            return@setOnclickNoRepeat
                        }
                        // The map screen receives the current record. A null result, as when the
                        // user backs out, changes nothing.
                        ActivityMessenger.startActivityForResult<LocationMapActivity>(this, "home_info" to currentHomeInfo) {
                            if (it!=null){
                                // A coordinate of exactly 0.0 in either axis counts as invalid.
                                // For example, lon 116.4 with lat 0.0 shows the warning and skips
                                // the update.
                                if (it.getDoubleExtra("lon",0.0)==0.0||it.getDoubleExtra("lat",0.0)==0.0){
                                    toastyWarning("位置信息异常,请重新选择家庭地址")
                                    return@startActivityForResult
                                }
                                // The single "location" string fills both detaAddress and geoName.
                                // Region codes arrive as longs and are stored as text, defaulting
                                // to "0"; for example, pc 110000 becomes "110000".
                                currentHomeInfo!!.detaAddress=it.get<String>("location").toString()
                                currentHomeInfo!!.geoName=it.get<String>("location").toString()
                                currentHomeInfo!!.lon=it.getDoubleExtra("lon",0.0).toString()
                                currentHomeInfo!!.lat=it.getDoubleExtra("lat",0.0).toString()
                                currentHomeInfo!!.provinceId=it.getLongExtra("pc",0).toString()
                                currentHomeInfo!!.province=it.get<String>("pn").toString()
                                currentHomeInfo!!.cityId=it.getLongExtra("rc",0).toString()
                                currentHomeInfo!!.city=it.get<String>("rn").toString()
                                currentHomeInfo!!.areaId=it.getLongExtra("dc",0).toString()
                                currentHomeInfo!!.area=it.get<String>("dn").toString()
                                updateHomeInfo()
                            }
                        }
                    }
                }
                R.id.exit_home_btn->{
                    // Unlike the other actions, this does not check currentHomeInfo. The result is
                    // handled by the mDeleteMember observer.
                    mViewModel.deleteMember(mHomeId,getSpValue("NotSaveSpKey","userId","").toString())
                }
            }
        }
    }

    override fun initData() {
        // The fetch runs asynchronously, while the member list is filled at once from the intent
        // extras and never from the fetched record.
        mViewModel.getHomeInfoByHomeId(mHomeId)
        myFamilyMemberAdapter.setList(memberList)
    }

    override fun createObserver() {
        super.createObserver()
        // parseState sends a success to the first lambda and a failure to the second, which reads
        // errorMsg.
        mViewModel.mHomeInfo.observe(this){state->
            parseState(state,{
                currentHomeInfo=it
                val home_name_tv = findViewById<TextView>(R.id.home_name_tv)
               home_name_tv.text=it.name
                val home_pet_tv = findViewById<TextView>(R.id.home_pet_tv)
                // havePet 0 shows "家有爱宠"; any other value shows "家无爱宠".
                home_pet_tv.text=if (it.havePet==0) "家有爱宠" else "家无爱宠"
                val home_address_tv = findViewById<TextView>(R.id.home_address_tv)
                home_address_tv.text=it.detaAddress
                // Only members other than the creator can leave the home
                if(currentHomeInfo!!.createUserId!=getSpValue("NotSaveSpKey","userId","").toString()){
                    val exit_home_btn = findViewById<BLTextView>(R.id.exit_home_btn)
                    exit_home_btn.visible()
                }
            },{
                toastyError("获取家庭信息异常:${it.errorMsg},请返回重试")
            })
        }
        // On success the fields are redrawn from the local currentHomeInfo rather than from the
        // response, because the edit was applied there before sending. On failure only the toast
        // appears, and currentHomeInfo keeps the edited values.
        mViewModel.mUpdateFamily.observe(this){state->
            parseState(state,{
                val home_name_tv = findViewById<TextView>(R.id.home_name_tv)
                home_name_tv.text=currentHomeInfo!!.name
                val home_pet_tv = findViewById<TextView>(R.id.home_pet_tv)
                home_pet_tv.text=if (currentHomeInfo!!.havePet==0) "家有爱宠" else "家无爱宠"
                val home_address_tv = findViewById<TextView>(R.id.home_address_tv)
                home_address_tv.text=currentHomeInfo!!.detaAddress

            },{
                toastyError("修改家庭信息异常:${it.errorMsg},请返回重试")
            })
        }
        // Each code received builds a new bottom sheet that offers four ways to pass the code on,
        // plus a close button; every option dismisses the sheet.
        mViewModel.mGetHomeInviteCode.observe(this){state->
            parseState(state,{ code ->
                mAddMemberModeDialog=AlertDialog.Builder(this)
                    .setContentView(R.layout.dialog_add_member_mode_layout)
                    .setOnClickListener(R.id.share_link){
                        // The code is copied under an empty clip label before the confirmation
                        // toast.
                        copyToClipboard(code, "")
                        toastySuccess(getString(R.string.copying))
                        mAddMemberModeDialog?.dismiss()
                    }.setOnClickListener(R.id.app_name){
                        // This sheet is dismissed only when InviteMemberActivity returns, not when
                        // it starts.
                        ActivityMessenger.startActivityForResult<InviteMemberActivity>(this, "home_id" to mHomeId) {
                            mAddMemberModeDialog?.dismiss()
                        }
                    }.setOnClickListener(R.id.share_message){
                        BaseTool.shareText(code, 0, "家庭邀请码分享")
                        mAddMemberModeDialog?.dismiss()
                    }.setOnClickListener(R.id.message){
                        sendSms(code)
                        mAddMemberModeDialog?.dismiss()
                    }.setOnClickListener(R.id.delete){
                        mAddMemberModeDialog?.dismiss()
                    }.fullWidth().formBottom(true)
                    .show()

            },{
                toastyError("获取家庭邀请码失败:${it.errorMsg},请重试")
            })
        }
        // On success the screen closes after the toast; on failure it stays open so the user can
        // retry.
        mViewModel.mDeleteMember.observe(this){state->
            parseState(state,{
                toastySuccess("退出家庭成功")
                KtxActivityManger.finishCurrentActivity()
            },{
                toastyError("退出家庭失败:${it.errorMsg},请重试")
            })
        }

    }

    /**
     * Sends the full record, not just the changed field: changing only the pet flag also resends
     * the name, address, coordinates and region ids. homeId comes from the intent and userId from
     * the stored value. Callers must make sure currentHomeInfo is non-null, as the click handlers
     * do.
     */
    private fun updateHomeInfo(){
        val map = hashMapOf<String, Any?>(
                Pair("area",currentHomeInfo!!.area),
                Pair("areaId",currentHomeInfo!!.areaId),
                Pair("city",currentHomeInfo!!.city),
                Pair("cityId",currentHomeInfo!!.cityId),
                Pair("detaAddress",currentHomeInfo!!.detaAddress),
                Pair("geoName",currentHomeInfo!!.geoName),
                Pair("havePet",currentHomeInfo!!.havePet),
                Pair("homeId",mHomeId),
                Pair("lat",currentHomeInfo!!.lat),
                Pair("lon",currentHomeInfo!!.lon),
                Pair("name",currentHomeInfo!!.name),
                Pair("phone",currentHomeInfo!!.phone),
                Pair("province",currentHomeInfo!!.province),
                Pair("provinceId",currentHomeInfo!!.provinceId),
                Pair("status",currentHomeInfo!!.status),
                Pair("userId",getSpValue("NotSaveSpKey","userId","").toString())
        )
        mViewModel.updateHomeInfoByHomeId(map)
    }

}
