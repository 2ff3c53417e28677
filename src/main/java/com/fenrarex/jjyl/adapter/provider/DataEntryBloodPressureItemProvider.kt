/*
 * Renders one blood-pressure entry row in a multi-type list and turns taps on it into an upload
 * event. convert resets both readings to 50, sets both rulers to the range 50 to 250 and wires the
 * ruler r1 to the high reading and r2 to the low one. onChildClick toggles the panel _b, steps a
 * reading by one with clamping, or posts both readings on the LiveEventBus channel
 * "EditHealthManagementData". The two counters are fields of the provider, shared by every row it
 * binds.
 */
package com.fenrarex.jjyl.adapter.provider

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.HealthModuleEntity.ChartType
import com.fenrarex.jjyl.weight.RuleScrollView
import com.fenrarex.jjyl.weight.RuleScrollView.OnChangedListener

class DataEntryBloodPressureItemProvider : BaseItemProvider<ChartType>() {
    override val layoutId = R.layout.data_entry_blood_pressure_item_provider_layout
    /**
     * The adapter uses this type number to pick this provider for a row.
     */
    override val itemViewType: Int = 0

    init {
        // Only the views listed here are passed to onChildClick.
        addChildClickViewIds(
            R.id._a,
            R.id.save,
            R.id.low_pressure_less,
            R.id.low_pressure_plus,
            R.id.high_pressure_less,
            R.id.high_pressure_plus
        )
    }

    /**
     * Each counter is kept within 50 to 250, the same range the rulers get in convert.
     */
    private var mLowProcess = 50
    private var mHighProcess = 50

    override fun convert(helper: BaseViewHolder, item: ChartType) {
        helper.setText(R.id.title, "血压").setText(R.id.save, "上传血压")
        //是否选择，展开与关闭
        if (item.isSelect) {
            helper.itemView.findViewById<LinearLayout>(R.id._b).visible()
        } else {
            helper.itemView.findViewById<LinearLayout>(R.id._b).gone()
        }
        // Each bind shows 50 in both labels, whatever the counters hold.
        helper.setText(R.id.low_pressure, "50").setText(R.id.high_pressure, "50")
            .setBackgroundResource(R.id.icon, R.mipmap.blood_pressure_ic)
        helper.itemView.findViewById<RuleScrollView>(R.id.r1).setRange(50, 250)
        helper.itemView.findViewById<RuleScrollView>(R.id.r2).setRange(50, 250)
        // Slides on r1 set the high reading, and the float is truncated, so 120.7 shows as 120.
        helper.itemView.findViewById<RuleScrollView>(R.id.r1).setOnChangedListener(object :OnChangedListener{
            override fun onSlide(isFromUser: Boolean, process: Float) {
                mHighProcess = process.toInt()
                helper.itemView.findViewById<TextView>(R.id.high_pressure).text = mHighProcess.toString()
            }

        })

        // Slides on r2 set the low reading.
        helper.itemView.findViewById<RuleScrollView>(R.id.r2).setOnChangedListener(object :OnChangedListener{
            override fun onSlide(isFromUser: Boolean, process: Float) {
                mLowProcess = process.toInt()
                helper.itemView.findViewById<TextView>(R.id.low_pressure).text = mLowProcess.toString()
            }
        })


    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: ChartType,
        position: Int
    ) {
        when (view.id) {
            R.id._a -> {
                // The panel flips from its current visibility; item.isSelect is not changed here.
                if (helper.itemView.findViewById<LinearLayout>(R.id._b).visibility == View.GONE) {
                    helper.itemView.findViewById<LinearLayout>(R.id._b).visible()
                } else {
                    helper.itemView.findViewById<LinearLayout>(R.id._b).gone()
                }

            }
            R.id.save ->{
                // The payload is taken from the labels, not the counters, so id 7 with 120 and 80
                // posts "7 120|80".
                LiveEventBus.get("EditHealthManagementData", String::class.java)
                    .post("${data.id} ${helper.itemView.findViewById<TextView>(R.id.high_pressure).text}|${helper.itemView.findViewById<TextView>(R.id.low_pressure).text}")
            }
            R.id.low_pressure_less -> {
                // At the floor, 50 becomes 49 and is clamped back to 50.
                mLowProcess--
                if (mLowProcess < 50) {
                    mLowProcess = 50
                }
                // Only the ruler is moved here; the label is not written in this branch.
                helper.itemView.findViewById<RuleScrollView>(R.id.r2).setProcess(mLowProcess)
            }
            R.id.low_pressure_plus -> {
                // At the ceiling, 250 becomes 251 and is clamped back to 250.
                mLowProcess++
                if (mLowProcess > 250) {
                    mLowProcess = 250
                }
                helper.itemView.findViewById<RuleScrollView>(R.id.r2).setProcess(mLowProcess)
            }
            R.id.high_pressure_less -> {
                // The high counter follows the same clamping as the low one, but it drives r1.
                mHighProcess--
                if (mHighProcess < 50) {
                    mHighProcess = 50
                }
                helper.itemView.findViewById<RuleScrollView>(R.id.r1).setProcess(mHighProcess)
            }
            R.id.high_pressure_plus -> {
                mHighProcess++
                if (mHighProcess > 250) {
                    mHighProcess = 250
                }
                helper.itemView.findViewById<RuleScrollView>(R.id.r1).setProcess(mHighProcess)
            }
        }

    }
}
