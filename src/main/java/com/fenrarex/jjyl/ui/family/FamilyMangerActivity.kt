/*
 * Shows the signed-in user's family memberships and handles joining or refusing invitations. On
 * startup it loads homes for the user id stored under NotSaveSpKey and asks for fine location
 * permission. The mHomeList observer puts the home with userRole 0 into the my_home header,
 * myHomeId and myHomeMemberList, and puts every other home into the adapter. Tapping a status 0
 * entry opens an invite dialog whose choice goes through joinHome to the view model. Other
 * entries, the header and the join button open screens for a result, and a successful result or a
 * join reloads the list.
 */
package com.fenrarex.jjyl.ui.family

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLTextView
import com.permissionx.guolindev.PermissionX
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.MineFamilyAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.family.HomeListEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.FamilyViewModel
import com.fenrarex.jjyl.weight.MyRVItemDecoration
import extension.getAppName

class FamilyMangerActivity : BaseActivity<FamilyViewModel>() {


    /**
     * Created lazily, on first use in initView when it is attached to the RecyclerView. Each
     * successful list load later replaces its data through setList.
     */
    private val mMineFamilyAdapter: MineFamilyAdapter by lazy {
        MineFamilyAdapter()
    }
    /**
     * -1L means the latest list had no userRole 0 home. The observer resets it to -1L before
     * scanning, and the my_home click will not open details while it holds this value.
     */
    var myHomeId: Long = -1L

    override fun layoutId(): Int = R.layout.activity_family_manger

    override fun onViewClick() {
        // One handler serves all three views and dispatches on the clicked view's id.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<View>(R.id.my_home), findViewById<BLTextView>(R.id.join_home)) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.join_home -> {
                    // The callback may get a null intent when the screen returns nothing. Only a
                    // true join_success extra reloads, so a cancelled join leaves the list
                    // unchanged.
                    ActivityMessenger.startActivityForResult<InviteCodeAddFamilyActivity>(this) { intent ->
                        intent?.let {
                            if (it.getBooleanExtra("join_success", false)) {
                                mViewModel.getHomeListByUserId(
                                    getSpValue(
                                        "NotSaveSpKey",
                                        "userId", ""
                                    )
                                )
                            }
                        }
                    }
                }

                R.id.my_home -> {
                    // True when no owned home is known, for example before the first list arrives.
                    // In that case an error toast replaces navigation.
                    val hasHome = myHomeId == -1L
                    if (hasHome) {
                        toastyError("家庭信息异常，无法查看家庭详情")
                    }
                    if (!hasHome) {
                        // Passes the owned home's id and members from the last list but no
                        // family_name, unlike the list-item path. The callback reloads without
                        // looking at the returned intent.
                        ActivityMessenger.startActivityForResult<FamilyDetailsActivity>(
                            this,
                            "home_id" to myHomeId,
                            "member_list" to myHomeMemberList
                        ) {
                            mViewModel.getHomeListByUserId(
                                getSpValue(
                                    "NotSaveSpKey",
                                    "userId", ""
                                )
                            )

                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun initData() {
        // The user id is read from shared preferences on every load rather than being kept in a
        // field.
        mViewModel.getHomeListByUserId(getSpValue("NotSaveSpKey", "userId", ""))
        val permissionLs = mutableListOf<String>()
        permissionLs.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // PermissionX explains the reason before the system prompt and offers settings after a
        // permanent denial. Denial only shows a warning toast and does not close the screen.
        PermissionX.init(this)
            .permissions(permissionLs)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(deniedList, "${getAppName()}需要以下权限才能保证正常使用", "允许", "不允许")
            }.onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "部分权限申请失败,请在设置中允许以下权限", "允许", "不允许")
            }.request { allGranted, grantedList, deniedList ->
                if (!allGranted) {
                    //部分权限未正常授予的情况下
                    toastyWarning("部分权限申请失败,可能会导致部分功能使用异常")

                }
            }


    }

    /**
     * Kept in a field so the dialog's own button handlers can dismiss it after a choice.
     */
    var mInviteDialog: AlertDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        val mFamilyRv = findViewById<RecyclerView>(R.id.rv)
        mFamilyRv.layoutManager = LinearLayoutManager(this)
        mFamilyRv.adapter = mMineFamilyAdapter
        mFamilyRv.addItemDecoration(MyRVItemDecoration())
        // data[position] is read when the item is clicked and read again inside the dialog
        // buttons, so each read uses whatever the adapter holds at that moment.
        mMineFamilyAdapter.setOnItemClickListener { adapter, view, position ->
            if (mMineFamilyAdapter.data[position].status == 0) {
                mInviteDialog = AlertDialog.Builder(this)
                    .setContentView(R.layout.dialog_invite_layout)
                    .fullWidth()
                    .setOnClickListener(R.id.refuse_to_join) {
                        // Refusing sends status 1 and accepting sends status 0. Either result
                        // arrives through the mJoinHome observer.
                        joinHome(
                            mMineFamilyAdapter.data[position].homeId,
                            status = 1
                        )
                        mInviteDialog?.dismiss()
                    }
                    .setOnClickListener(R.id.accept_invitation) {
                        joinHome(mMineFamilyAdapter.data[position].homeId, status = 0)
                        mInviteDialog?.dismiss()
                    }
                    .show()
                // Set after show(), once the dialog's content view exists. The string resource is
                // formatted with the home's name.
                mInviteDialog!!.findViewById<TextView>(R.id.info)!!.text =
                    getString(R.string.family_invitation_info).format(mMineFamilyAdapter.data[position].homeName)
            } else {
                ActivityMessenger.startActivityForResult<FamilyDetailsActivity>(
                    this,
                    "home_id" to mMineFamilyAdapter.data[position].homeId,
                    "member_list" to mMineFamilyAdapter.data[position].users,
                    "family_name" to mMineFamilyAdapter.data[position].homeName
                ) {
                    // Reloads the same way as after returning from the owner's home details.
                    mViewModel.getHomeListByUserId(getSpValue("NotSaveSpKey", "userId", ""))
                }
            }
        }
    }

    /**
     * Builds the request map from homeId, status and the stored userId. The reply is handled by
     * the mJoinHome observer in createObserver.
     */
    fun joinHome(homeId: Long, status: Int) {
        mViewModel.joinHome(
            hashMapOf<String, Any>().apply {
                put("homeId", homeId)
                put("status", status)
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
            }
        )
    }

    /**
     * Members of the owned home, or null when the list has no userRole 0 entry. The header click
     * sends it as member_list.
     */
    var myHomeMemberList: List<HomeListEntity.Member>? = null
    override fun createObserver() {
        mViewModel.mHomeList.observe(this, Observer {
            parseState(it, {
                // The home the user owns is shown separately and left out of the list
                myHomeId = -1L
                myHomeMemberList = null
                // Resets the header title to the default before the filter below may overwrite it.
                findViewById<View>(R.id.my_home).findViewById<BLTextView>(R.id.family_name).text = "我的家庭"
                mMineFamilyAdapter.setList(it.filter {
                    // This filter has side effects. Each userRole 0 entry fills the my_home header
                    // and the fields behind it, and the last such entry wins. If a later list has
                    // none, the header and fields stay cleared.
                    if (it.userRole == 0) {
                        findViewById<View>(R.id.my_home).findViewById<BLTextView>(R.id.family_name).text =
                            it.homeName
                        myHomeId = it.homeId
                        myHomeMemberList = it.users
                        false
                    } else {
                        true
                    }
                })

            }, {
                // Embeds the failed state's errorMsg in the toast. The adapter keeps its previous
                // contents.
                toastyError("获取家庭列表失败:${it.errorMsg},请返回重试")
            })
        })

        mViewModel.mJoinHome.observe(this, Observer {
            parseState(it, {
                toastySuccess("成功")
                // After a join or refusal succeeds, the list is reloaded so the invitation's new
                // status and membership show up.
                mViewModel.getHomeListByUserId(getSpValue("NotSaveSpKey", "userId", ""))
            }, {
                toastyError(it.errorMsg)
            })
        })

    }


}
