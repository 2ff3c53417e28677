/*
 * Renders a sleep card in a multi-type list. convert shows an empty placeholder unless the item is
 * a SleepEntity with sleep records; otherwise setLineChat fills in the latest duration and average
 * text and builds a bar chart with one bar per record. xBottomData belongs to the provider
 * instance and is rebuilt on each bind, before the chart's index formatter reads it. Tapping the
 * item opens HealthMangerWebActivity only when the entity's user id matches the stored one.
 */
package com.fenrarex.jjyl.adapter.provider

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.logd
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.Fill
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.SleepEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.YBarChart
import com.fenrarex.jjyl.weight.YBarMarkView

class HealthMangerSleepItemProvider: BaseItemProvider<MultiItemEntity>() {
    /**
     * The adapter matches items that report view type 5 to this provider.
     */
    override val itemViewType: Int
        get() = 5
    override val layoutId: Int
        get() = R.layout.chart_sleep_layout
    /**
     * Holds one x-axis label per sleep record, in record order, and is shared across every bind of
     * this provider.
     */
    private val xBottomData: ArrayList<String> = ArrayList()

    init {
        // Registers the detail view so that taps on it go to onChildClick instead of onClick.
        addChildClickViewIds(R.id.detail)
    }

    /**
     * setLineChat returns Unit, so the run branch never yields null. The let branch runs only when
     * the cast fails or sleep is empty.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? SleepEntity)?.takeIf { it.sleep.isNotEmpty() }?.
                run {
                    helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
                    helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()
                    setLineChat(helper,this)
                }
           ?:let {
               helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
               helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
           }
    }

    private fun setLineChat(helper: BaseViewHolder, item: SleepEntity) {
        // The last entry is shown. sleepingTime holds hours with a tenth-of-an-hour digit, and
        // tenths times 6 gives minutes: "7.5" shows 7小时30分. A value without "." shows 0分.
        helper.setText(R.id.sleep_time,"${item.sleep[item.sleep.size-1].sleepingTime.split(".")[0]}小时${(item.sleep[item.sleep.size-1].sleepingTime.split(".").getOrNull(1)?.toInt() ?: 0)*6}分")
                .setText(R.id.aver_time,item.sleep[item.sleep.size-1].lastSleepAvg)
        val sleepSet= mutableListOf<BarEntry>()
        // Clearing here is needed because the list outlives a single bind. Without it, labels from
        // an earlier item would shift every index.
        xBottomData.clear()
        item.sleep.forEachIndexed { index, sleepBean ->
            val sleepTime = sleepBean.sleepingTime.toFloat()
            sleepSet.add(BarEntry(index.toFloat(),sleepTime))
            // A record with a null or empty createTime still gets a label, so labels stay aligned
            // with bar indices.
            if (sleepBean.createTime.isNullOrEmpty()){
                xBottomData.add("00-00")
            }else{
                // The text before the first space is split on "-", and its second and third fields
                // become the label. So "year-month-day time" shows as "month-day". Fewer than
                // three fields would throw an index error.
                sleepBean.createTime.split(" ")[0].split("-").run {
                    xBottomData.add("${this[1]}-${this[2]}")
                }
            }
        }
        helper.itemView.findViewById<YBarChart>(R.id.sleep_chart).run {
            isScaleEnabled = false
            description.isEnabled = false
            legend.isEnabled = false
            setDrawBorders(false)
            isHighlightPerDragEnabled = false
            setDrawBarShadow(false)
            extraBottomOffset = 4f
            setBgColor(arrayListOf(ChartBackgroundColor(6f,8f,Color.parseColor("#336A88DE"))))
            xAxis.run {
                valueFormatter = IndexAxisValueFormatter(xBottomData)
                setDrawAxisLine(false)
                setDrawGridLines(false)
                position = XAxis.XAxisPosition.BOTTOM
                // The range -0.5 to 6.5 fits seven bars centred on indices 0 to 6, with half a
                // slot of margin on each side. Records past index 6 fall outside this range.
                axisMinimum = -0.5f
                textSize = 12f
                axisMaximum = 6.5f
            }
            axisLeft.run {
                axisMinimum = 0f
                gridLineWidth = 1f
                gridColor = Color.parseColor("#E0E9F0")
                enableGridDashedLine(10f,10f,0f)
                // The y axis is fixed at 0 to 12 hours, whatever the data holds.
                axisMaximum = 12f
                setDrawAxisLine(false)
                addLimitLine(LimitLine(50f,"").run {
                    lineColor = Color.parseColor("#8D969D")
                    this
                })
            }
            axisRight.run {
                isEnabled = false
            }
            val fillList = arrayListOf<Fill>(Fill(Color.parseColor("#7770F9"),Color.parseColor("#4061BF")))
            BarDataSet(sleepSet,"").run {
                fills = fillList
                BarData(this).run {
                    // The marker text reuses the tenths-to-minutes rule. Float.toString always
                    // contains ".", so index 1 exists: 7.5 gives 7小时30分钟 and 7.0 gives 7小时0分钟.
                    val markView =YBarMarkView(helper.itemView.context,IAxisValueFormatter { value, axis ->
                        logd(value.toString())
                        return@IAxisValueFormatter "${value.toString().split(".")[0]}小时${value.toString().split(".")[1].toInt()*6}分钟"
                    },helper.itemView.findViewById<YBarChart>(R.id.sleep_chart))
                    markView.setChartView(helper.itemView.findViewById(R.id.sleep_chart))
                    marker = markView
                    valueTextSize = 12f
                    setDrawValues(false)
                    // The bar width is in x-axis units, so each bar fills a fifth of its one-unit
                    // slot.
                    barWidth = 0.2f
                    // Assigning data last means the chart receives the set only after fills,
                    // marker and bar width are configured.
                    data = this
                }
            }
        }
    }



    override fun onClick(
        helper: BaseViewHolder,
        view: View,
        data: MultiItemEntity,
        position: Int
    ) {
        (data as? SleepEntity)?.let {
            // The entity's user id is compared with the userId saved under "NotSaveSpKey", which
            // defaults to "". Items for other users ignore the tap.
            if (it.currentUserId == getSpValue("NotSaveSpKey", "userId", "")){
                MobclickAgent.onEvent(helper.itemView.context,"19")
                // The web activity receives the page address and the title through the "url" and
                // "title" extras.
                helper.itemView.context.startActivity(Intent(helper.itemView.context,HealthMangerWebActivity::class.java).putExtra("url", ApiService.base_URL +"mobile/index.html#/sleep?userId=").putExtra("title", "睡眠"))
            }
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: MultiItemEntity,
        position: Int
    ) {

    }
}
