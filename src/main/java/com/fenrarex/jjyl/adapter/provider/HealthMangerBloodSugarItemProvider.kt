/*
 * Binds the blood sugar card of a multi-type health list: when an item is a BloodSugarEntity with
 * a positive id, it fills a bar chart with up to four readings, and otherwise it shows the empty
 * layout. The edit icon and the whole-card tap depend on the item's currentUserId matching the
 * userId saved in preferences. convert decides which layout is visible and calls setLineChat only
 * after the id check. onChildClick and onClick start the data entry screen and the web detail
 * screen.
 */
package com.fenrarex.jjyl.adapter.provider

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.Fill
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.BloodSugarEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.YBarChart
import java.text.DecimalFormat

/**
 * Description:血糖
 */
class HealthMangerBloodSugarItemProvider : BaseItemProvider<MultiItemEntity>() {
    /**
     * The multi-type adapter sends items whose type is 2 to this provider, so this value must
     * match the type the list items report.
     */
    override val itemViewType: Int
        get() = 2
    override val layoutId: Int
        get() = R.layout.chart_blood_sugar_layout

    /**
     * Registering the button here is what makes taps on it reach onChildClick; without it the
     * library would not forward them.
     */
    init {
        addChildClickViewIds(R.id.blood_sugar_input)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val deviceManger = item is BloodSugarEntity
        // An id of zero or less counts as no record, so such an entity shows the empty layout just
        // as a non-blood-sugar item does.
        if (deviceManger && (item as BloodSugarEntity).bloodSugar.id > 0) {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            setLineChat(helper, item as BloodSugarEntity?)

        } else {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // The stored userId defaults to an empty string when it is missing, so the edit icon is
        // shown only for the saved user's own record. Both branches set visibility because the
        // view holder is recycled.
        if (deviceManger && (item as BloodSugarEntity).currentUserId == getSpValue(
                "NotSaveSpKey",
                "userId",
                ""
            )
        ) {
            helper.itemView.findViewById<ImageView>(R.id.edit).visible()
        } else helper.itemView.findViewById<ImageView>(R.id.edit).gone()
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: MultiItemEntity,
        position: Int
    ) {
        // Only the registered input button is handled. It opens DataEntryActivity with index 2 for
        // any item, whoever owns it.
        when (view.id) {
            R.id.blood_sugar_input -> {
                MobclickAgent.onEvent(helper.itemView.context, "8")
                helper.itemView.context.startActivity(
                    Intent(
                        helper.itemView.context,
                        DataEntryActivity::class.java
                    ).putExtra("index", 2)
                )
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        // Whole-card taps do nothing unless the item belongs to the saved user, and then they open
        // the web detail page titled 血糖.
        if (data is BloodSugarEntity && data.currentUserId == getSpValue(
                "NotSaveSpKey",
                "userId",
                ""
            )
        ) {
            MobclickAgent.onEvent(helper.itemView.context, "6")
            helper.itemView.context.startActivity(
                Intent(
                    helper.itemView.context,
                    HealthMangerWebActivity::class.java
                )
                    .putExtra("url", ApiService.base_URL +"mobile/index.html#/bloodGlucose?userId=")
                    .putExtra("title", "血糖")
            )
        }
    }


    /**
     * The item must be non-null, since every access uses !!. It is called only from convert after
     * the id check.
     */
    private fun setLineChat(helper: BaseViewHolder, item: BloodSugarEntity?) {
        helper.setText(
            R.id.blood_sugar_num,
            item!!.bloodSugar.averageValue.toString() + ""
        )
            .setText(R.id.blood_sugar_fasting, item!!.bloodSugar.fastingValue + "")
        val entries: ArrayList<BarEntry> = ArrayList<BarEntry>()
        // Each reading keeps a fixed x slot (0 to 3) matching the four labels on the x axis, so an
        // empty reading leaves a gap instead of shifting later bars left. A non-numeric reading
        // gives a bar of 0.
        if (item!!.bloodSugar.fastingValue.length > 0) {
            entries.add(BarEntry(0f, item!!.bloodSugar.fastingValue.toFloatOrNull() ?: 0f))
        }
        if (item!!.bloodSugar.breakfastValue.length > 0) {
            entries.add(BarEntry(1f, item!!.bloodSugar.breakfastValue.toFloatOrNull() ?: 0f))
        }
        if (item!!.bloodSugar.lunchValue.length > 0) {
            entries.add(BarEntry(2f, item!!.bloodSugar.lunchValue.toFloatOrNull() ?: 0f))
        }
        if (item!!.bloodSugar.dinnerValue.length > 0) {
            entries.add(BarEntry(3f, item!!.bloodSugar.dinnerValue.toFloatOrNull() ?: 0f))
        }
        // The chart view is reused between bindings, so every setting below is applied again on
        // each bind and setData replaces the previous bars.
        var blood_sugar_chart = helper.itemView.findViewById<YBarChart>(R.id.blood_sugar_chart)
        blood_sugar_chart.setScaleEnabled(false)//禁止缩放
        blood_sugar_chart.getDescription().setEnabled(false)
        blood_sugar_chart.getLegend().setEnabled(false)
        blood_sugar_chart.setDrawBorders(false)
        blood_sugar_chart.setHighlightPerDragEnabled(false)
        blood_sugar_chart.setDrawBarShadow(false);
        blood_sugar_chart.setExtraBottomOffset(6f)
        // Two coloured bands are drawn behind the bars in y-axis units. Both start at 3.9 and end
        // at 7.8 and 6.1.
        blood_sugar_chart.setBgColor(
            arrayListOf(
                ChartBackgroundColor(3.9f, 7.8f, Color.parseColor("#DCF8F7")),
                ChartBackgroundColor(3.9f, 6.1f, Color.parseColor("#F0FDD6"))
            )
        )
        var xAxis = helper.itemView.findViewById<YBarChart>(R.id.blood_sugar_chart).getXAxis()
        // IndexAxisValueFormatter turns an x value into an array index, so x 0 to 3 shows these
        // four labels in the same order as the entries.
        xAxis.setValueFormatter(IndexAxisValueFormatter(arrayOf("空腹后", "早餐后", "午餐后", "晚餐后")))
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        // With the axis from -0.5 to 3.5, each slot is one unit wide and centred on its integer.
        // For example, slot 2 covers 1.5 to 2.5.
        xAxis.setAxisMinimum(-0.5f)
        xAxis.setTextSize(12f)
        //设置x轴显示标签数量
        xAxis.setLabelCount(4)
        //设置X轴的最大值
        xAxis.setAxisMaximum(3.5f)

        var leftYAxis = helper.itemView.findViewById<YBarChart>(R.id.blood_sugar_chart).getAxisLeft()
        // 设置最小值
        leftYAxis.setAxisMinimum(2f)
        leftYAxis.setGridLineWidth(1f)// 网格线宽度
        leftYAxis.setGridColor(Color.parseColor("#E0E9F0"))// 网格线颜色
        // 设置画网格线的模式为 非实线
        leftYAxis.enableGridDashedLine(10f, 10f, 0f)
        // The y range is fixed at 2 to 22 rather than scaled to the data, so cards stay
        // comparable.
        leftYAxis.setAxisMaximum(22f)
        leftYAxis.setDrawAxisLine(false)
        var rightYAxis = helper.itemView.findViewById<YBarChart>(R.id.blood_sugar_chart).getAxisRight()
        //隐藏右侧Y轴
        rightYAxis.isEnabled = false

        val fills = ArrayList<Fill>()
        // A single two-colour gradient fill is used for every bar in the set.
        fills.add(Fill(Color.parseColor("#54ED91"), Color.parseColor("#EAF303")))
        // The label is empty because the legend is disabled.
        var barDataSet = BarDataSet(entries, "")
        barDataSet.setValueFormatter(IValueFormatter { value, entry, dataSetIndex, viewPortHandler ->
            val format = DecimalFormat("0.0")
            format.format(value)
        })
        barDataSet.setFills(fills)
        barDataSet.setValueTextSize(12f)

        var barData = BarData(barDataSet)
        barData.setDrawValues(false)
        // Bar width is measured in x units, so 0.1 fills a tenth of each slot. For example, a bar
        // at x 2 spans 1.95 to 2.05.
        barData.setBarWidth(0.1f)
        blood_sugar_chart.setData(barData)
    }


}
