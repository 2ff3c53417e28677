/*
 * Shows one relative link passed in through the Intent, lets the user edit its nickname and, for
 * the caring side, its relation, and lets them cancel the link. initView fills the views from the
 * Intent entity, and type decides which buttons and sections appear. onViewClick sends every tap
 * through one id switch. Save goes through checkParams and then the view model; cancel goes
 * through a confirm dialog. createObserver reacts to both results by posting relatives_changed on
 * Bus and setting RESULT_OK, and a successful cancel also closes the screen.
 */
package com.fenrarex.jjyl.ui.relatives

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.SelectRelationDialog
import com.fenrarex.jjyl.ui.mine.PersonalInfoActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.RelativesViewModel
import de.hdodenhof.circleimageview.CircleImageView

class RelativeDetailsActivity : BaseActivity<RelativesViewModel>() {
    /**
     * May be null when the extra is missing; the save and cancel paths below dereference it with
     * !!, so only the checks before them protect against that.
     */
    val relativeInfo by lazy { intent.getParcelableExtra<RelativesInfoEntity?>("relativeInfo") }
    /**
     * Defaults to 0 when the extra is absent; 0 hides the relation sections, and on save only the
     * value 1 adds relationCode to the request.
     */
    val type by lazy { intent.getIntExtra("type", 0) }


    /**
     * Seeded from the Intent entity's relation fields and replaced when the user picks in
     * SelectRelationDialog; checkParams and the save request both read it.
     */
    var currentRelation: HealthModuleEntity.MBF? = null
    override fun initView(savedInstanceState: Bundle?) {

        // A null entity only raises an error toast; setup continues and the safe calls below leave
        // the fields empty.
        if (relativeInfo == null) {
            toastyError("数据异常,相关功能无法使用")
        }else{
            currentRelation=HealthModuleEntity.MBF("",relativeInfo!!.relationCode,relativeInfo!!.relation)
        }

        if (type == 0) {
            findViewById<BLTextView>(R.id.submit_btn).text = "取消授权"
            findViewById<LinearLayout>(R.id.relation_des_layout).gone()
            findViewById<LinearLayout>(R.id.relation_info_layout).gone()

        } else {
            findViewById<BLTextView>(R.id.submit_btn).text = "取消关心"
            findViewById<LinearLayout>(R.id.relation_des_layout).visible()
            findViewById<LinearLayout>(R.id.relation_info_layout).visible()

        }
        findViewById<EditText>(R.id.nickname_et).setText(relativeInfo?.nickName)
        // Glide loads the avatar only for a non-empty URL, so otherwise the layout's own image
        // stays.
        if (!relativeInfo?.headImage.isNullOrEmpty()) {
            Glide.with(this)
                .load(relativeInfo?.headImage)
                .into(findViewById<CircleImageView>(R.id.relation_head_pic))
        }
        findViewById<TextView>(R.id.phone_tv).text = relativeInfo?.phone
        findViewById<TextView>(R.id.add_time).text = relativeInfo?.addDate
        findViewById<TextView>(R.id.relation_name_tv).text = relativeInfo?.relation
    }


    override fun onViewClick() {
        // One handler covers all five views; the when below picks the action by view id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById< TextView>(R.id.save_btn),
            findViewById<BLTextView>(R.id.submit_btn),
            findViewById<TextView>(R.id.relation_name_tv),
            findViewById<LinearLayout>(R.id.relation_info_layout),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()

                }
                R.id.relation_info_layout -> {
                    // A blank userId is rejected as well as a null entity, so PersonalInfoActivity
                    // never gets an empty "userId" extra.
                    if (relativeInfo == null|| relativeInfo!!.userId.isBlank()) {
                        toastyError("数据异常,相关功能无法使用")
                    } else {
                        startActivity(
                            Intent(this, PersonalInfoActivity::class.java).putExtras(
                                "userId" to relativeInfo!!.userId
                            )
                        )
                    }

                }

                R.id.relation_name_tv -> {
                    SelectRelationDialog.newInstance()
                        .setCustomCallback { _, mbf ->
                            currentRelation = mbf as HealthModuleEntity.MBF
                            findViewById<TextView>(R.id.relation_name_tv).text =
                                currentRelation?.parameter
                            findViewById<TextView>(R.id.relation_name_tv).setTextColor(
                                resources.getColor(
                                    R.color.text_color_first
                                )
                            )
                        }
                        .show(
                            supportFragmentManager, "SelectRelationDialog"
                        )
                }

                // For example, type 0 sends only id, nickName and type, while type 1 also sends
                // relationCode.
                R.id.save_btn -> checkParams {
                        val map = hashMapOf<String, Any?>()
                        map["id"] = relativeInfo!!.id
                        map["nickName"] = findViewById<EditText>(R.id.nickname_et).text.toString()
                        map["type"] = type
                        if (type==1){
                            map["relationCode"] = currentRelation!!.id
                        }

                    mViewModel.updateRelativeInfo(map)
                }

                R.id.submit_btn -> {
                    // The message depends on which side of the link this user is on. Only which ==
                    // 2 sends the cancel request; any other value just dismisses the dialog.
                    ConfirmDialog.newInstance(
                        "提示",
                        if (type == 0) "是否取消该用户对你的关心" else "是否取消对该用户的关心",
                        "返回", "确定"
                    )
                        .setCustomCallback { which, _ ->
                            if (which == 2) {
                                val map = hashMapOf<String, Any?>()
                                map["id"] = relativeInfo!!.id
                                map["type"] = type
                                mViewModel.cancelRelative(map)
                            }
                        }
                        .show(
                            supportFragmentManager, "ConfirmDialog"
                        )
                }
            }
        }

    }


    override fun createObserver() {
        // After an update the screen stays open, and RESULT_OK tells the caller that something
        // changed.
        mViewModel.mUpdateRelativeInfo.observe(this) {
            parseState(it, {
                toastySuccess("操作成功")
                Bus.post("relatives_changed", "")
                setResult(RESULT_OK, Intent())
            }, {
                    toastyError(it.errorMsg)

            })
        }

        // Same as the update result, but the screen also finishes because the link no longer
        // exists.
        mViewModel.mCancelRelative.observe(this) {
            parseState(it, {
                toastySuccess("操作成功")
                Bus.post("relatives_changed", "")
                setResult(RESULT_OK, Intent())
                KtxActivityManger.finishCurrentActivity()
            }, {
                    toastyError(it.errorMsg)
            })
        }
    }

    //校验
    fun checkParams(block: () -> Unit) {

        // Both checks set the same bit, so flag ends as either 0 or 1; for example, a present
        // entity with a null currentRelation gives 1, which shows the error and skips block.
        var flag = 0

        if (relativeInfo == null) {
            flag = flag or 0x0001
        }
        if (currentRelation == null) {
            flag = flag or 0x0001
        }

        if (flag == 0x0001) {
            toastyError("数据异常,相关功能无法使用")
        }
        if (flag != 0x0001) {
            block()
        }
    }

    /**
     * Empty because every value comes from the Intent in initView.
     */
    override fun initData() {

    }


    override fun layoutId() = R.layout.activity_relative_details
}
