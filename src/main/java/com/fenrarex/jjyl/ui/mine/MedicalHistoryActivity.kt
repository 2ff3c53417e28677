/*
 * Shows medical-history options loaded through the view model as wrapping chips, lets the user
 * toggle them, and on confirm returns the chosen names and ids through finish. initData requests
 * healthModule, and the observer stores the result in listData and gives its medicalType list to
 * the adapter. Item clicks flip isSelect on those same objects, so the confirm handler reads the
 * selections straight from listData.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.clickNoRepeat
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel

/**
 * 描述 : 既往病史
 */
class MedicalHistoryActivity : BaseActivity<LoginAndRegisterViewModel>() {

    private val mFlexBoxAdapter: FlexBoxAdapter by lazy { FlexBoxAdapter() }

    /**
     * Stays null until the observer succeeds; confirming before that sends empty name and id
     * strings.
     */
    private var listData: HealthModuleEntity? = null

    /**
     * Reused across confirms; both buffers are reset at the start of each confirm so repeated taps
     * do not pile up text.
     */
    private var mMedicalType = StringBuffer()

    private var mMedicalTypeName = StringBuffer()

    override fun onViewClick() {
        findViewById<ImageView>(R.id.back).clickNoRepeat {
            KtxActivityManger.finishCurrentActivity()
        }

        findViewById<BLTextView>(R.id.sure_btn).setOnClickListener {
            mMedicalType.setLength(0)
            mMedicalTypeName.setLength(0)
            // Selected entries are joined in list order, with a comma only between entries.
            listData?.medicalType?.forEach {
                if (it.isSelect) {
                    if (mMedicalType.isEmpty()) {
                        mMedicalType.append(it.id)
                    } else {
                        mMedicalType.append(",${it.id}")
                    }
                    if (mMedicalTypeName.isEmpty()) {
                        mMedicalTypeName.append(it.parameter)
                    } else {
                        mMedicalTypeName.append(",${it.parameter}")
                    }
                }
            }
            // The result is "names|ids". For example, selecting id 3 "A" and id 7 "B" gives
            // "A,B|3,7", and selecting nothing gives "|".
            finish("name" to "${mMedicalTypeName}|${mMedicalType}")
        }

        mFlexBoxAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as HealthModuleEntity.MedicalType
            val view= view.findViewById<TextView>(R.id.title)
            // The new state is the inverse of the title view's current selected flag;
            // notifyItemChanged then re-runs convert so the row shows it.
            item.isSelect = !(view.isSelected)
            mFlexBoxAdapter.notifyItemChanged(position)
        }
    }

    override fun initData() {
        mViewModel.healthModule()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val flexBoxLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        // ROW lays chips out left to right, and STRETCH makes chips on one line share that line's
        // height.
        flexBoxLayoutManager.alignItems = AlignItems.STRETCH
        findViewById<RecyclerView>(R.id.flex_box_rv).apply {
            layoutManager = flexBoxLayoutManager
            adapter = mFlexBoxAdapter
        }
    }

    override fun createObserver() {
        mViewModel.mHealthModule.observe(this, Observer {
            parseState(it, {
                listData = it
                mFlexBoxAdapter.setList(it.medicalType)
            }, {
                // On failure only a toast appears; the adapter keeps whatever list it already had.
                toast(it.errorMsg)
            })
        })
    }

    override fun layoutId(): Int = R.layout.activity_medical_history

    class FlexBoxAdapter(layoutResId: Int = R.layout.item_flex_box_layout) :
        BaseQuickAdapter<HealthModuleEntity.MedicalType, BaseViewHolder>(layoutResId), LoadMoreModule {
        /**
         * The frame's selected state is driven only by item.isSelect, so any redraw shows the
         * state stored in the model.
         */
        override fun convert(holder: BaseViewHolder, item: HealthModuleEntity.MedicalType) {
            holder.itemView.findViewById<FrameLayout>(R.id.fl).isSelected =
                item.isSelect
            holder.setText(com.sdk.cp.R.id.title, item.parameter)
        }
    }

}
