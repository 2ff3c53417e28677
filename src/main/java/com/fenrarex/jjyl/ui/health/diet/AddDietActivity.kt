/*
 * Lets the user build one meal record and save it. A radio group sets the meal code. Foods come
 * back from the diet library through the shared AddArticleInfo.mDietInfo list into the adapter,
 * and confirming posts them as JSON through DietViewModel. Items removed here are also removed
 * from that shared list, and onDestroy empties it. A successful save broadcasts a change, opens
 * the record screen chosen by elder mode and closes this one with that screen's result.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLRadioButton
import com.noober.background.view.BLRadioGroup
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.AddedDietAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.AddArticleInfo
import com.fenrarex.jjyl.viewmodel.DietViewModel
import okhttp3.MediaType
import okhttp3.RequestBody

class AddDietActivity : BaseActivity<DietViewModel>(), RadioGroup.OnCheckedChangeListener {

    //上传的数据
    val mUploadDietInfo = HashMap<String, Any?>()

    private val mAddedDietAdapter: AddedDietAdapter by lazy { AddedDietAdapter() }

    //餐类型
    var mTimeTag:Int = 1

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared selection so a later visit to this screen or to the library does not
        // start with these foods.
        if (!AddArticleInfo.mDietInfo.isEmpty()){
            AddArticleInfo.mDietInfo.clear()
        }
    }

    override fun layoutId(): Int = R.layout.activity_add_diet

    override fun initView(savedInstanceState: Bundle?) {
        //初始化recyclerView
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@AddDietActivity)
            adapter = mAddedDietAdapter
        }

        mAddedDietAdapter.run {
            findViewById<BLRadioButton>(R.id.breakfast).isChecked = true
        }
    }

    /**
     * Any other checked id leaves mTimeTag unchanged.
     */
    override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
        when (checkId) {
            R.id.breakfast -> mTimeTag = 1
            R.id.lunch -> mTimeTag = 2
            R.id.dinner -> mTimeTag = 3
        }
    }

    override fun onViewClick() {
        //设置radioGroup监听
        findViewById<BLRadioGroup>(R.id.rg).setOnCheckedChangeListener(this)

        //设置添加的食品的item点击事件
        mAddedDietAdapter.setOnItemChildClickListener { adapter, _, position ->
            adapter.removeAt(position)
            // Mirrors the removal in the shared list, because that list is shown again after the
            // next return from the library.
            AddArticleInfo.mDietInfo.removeAt(position)
        }

        //点击事件
        setOnclickNoRepeat(findViewById<BLTextView>(R.id.select_diet), findViewById<BLTextView>(R.id.sure_add), findViewById<ImageView>(R.id.back)) {
            when (it.id) {
                R.id.sure_add -> {
                    // Confirm is refused while no food has been chosen.
                    if (AddArticleInfo.mDietInfo.size == 0) {
                        toast("请选择食品")
                        return@setOnclickNoRepeat
                    }
                    //先清空一遍
                    mUploadDietInfo.clear()
                    // Falls back to an empty user id when none is stored.
                    mUploadDietInfo["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                    mUploadDietInfo["time"] = mTimeTag
                    // Foods are sent as the adapter currently shows them, so removals made on this
                    // screen are reflected.
                    mUploadDietInfo["foods"] = mAddedDietAdapter.data
                    mViewModel.addOrModifyDietRecords(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            mUploadDietInfo.toJson()
                        )
                    )
                }
                R.id.select_diet -> ActivityMessenger.startActivityForResult<DietLibraryActivity>(this) {
                    // The foods are read from the shared list, not from the result, which is null
                    // after a system Back although the library may have changed the list.
                    //显示选择的食物
                    mAddedDietAdapter.setList(AddArticleInfo.mDietInfo)
                }
                R.id.back -> finish(Intent())
            }
        }
    }

    override fun createObserver() {
        mViewModel.mAddOrModifyDietRecords.observe(this, Observer {
            parseState(it, { result ->
                //通知数据变化
                LiveEventBus.get("DataChange", Int::class.javaObjectType).post(1)
                toast(result)
                // Elder mode off, or never stored (which defaults to false), opens the standard
                // record screen.
                if (!getSpValue("SaveSpKey", "is_elder_mode", false)) {
                    ActivityMessenger.startActivityForResult<DietRecordActivity>(this, "showEdit" to false) {
                        //跳到查看界面，有返回结果时带结果关闭当前界面
                        if (it != null) {
                            // Closes with the record screen's result. A null result, such as after
                            // Back, keeps this screen open.
                            finish(it)
                        }
                    }
                } else {
                    ActivityMessenger.startActivityForResult<DietRecordElderModeActivity>(this, "showEdit" to false) {
                        //跳到查看界面，有返回结果时带结果关闭当前界面
                        if (it != null) {
                            finish(it)
                        }
                    }
                }
            }, { toast(it.errorMsg) })
        })
    }
}
