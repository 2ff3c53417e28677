/*
 * Binds the blood-pressure card in a multi-type list. When the item is a BloodPressureEntity with
 * readings, it shows the latest diastolic and systolic values with low or high flags and draws a
 * two-line trend chart; otherwise it shows the empty layout. The edit icon and the row click only
 * respond when the entity's currentUserId equals the "userId" stored under "NotSaveSpKey". The
 * shared xBottomData list is refilled in setLineChar before the x-axis formatter reads it, and the
 * chart's marker views are created on the first value selection rather than at bind time.
 */
package com.fenrarex.jjyl.adapter.provider

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.BloodPressureEntity
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

/**
 * Supplies rows for view type 7 from chart_blood_pressure_layout. The add button opens data entry,
 * and a row click opens the web page for the current user.
 */
class HealthMangerBloodPressureItemProvider :
    BaseItemProvider<MultiItemEntity>() {
    override val itemViewType: Int
        get() = 7
    override val layoutId: Int
        get() = R.layout.chart_blood_pressure_layout
    /**
     * Holds the date labels for the x axis, one per reading and in the same order as the entry x
     * values. The provider keeps a single list that is cleared on every bind, so it always holds
     * the labels of the row bound last.
     */
    private val xBottomData = arrayListOf<String>()

    init {
        // Registering the add view is what routes its taps to onChildClick.
        addChildClickViewIds(R.id.add)
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: MultiItemEntity,
        position: Int
    ) {
        when (view.id) {
            R.id.add -> {
                // Logs the analytics event first, then opens the entry screen with index 7, the
                // same number as itemViewType.
                MobclickAgent.onEvent(helper.itemView.context, "7")
                helper.itemView.context.apply {
                    startActivity(
                        Intent(
                            this,
                            DataEntryActivity::class.java
                        ).putExtra("index", 7)
                    )
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Both checks are needed. Any other item type, or an empty list, takes the empty-state
        // branch. This guarantees that the size-1 and [0] indexes used below always point at a
        // real element.
        if (item is BloodPressureEntity && item.bloodPressure.isNotEmpty()) {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            // The last element of bloodPressure is treated as the latest reading, for both the
            // numbers shown and the flags below.
            helper.setText(
                R.id.dbp_optimum,
                item.bloodPressure[item.bloodPressure.size - 1].diastolic.toInt()
                    .toString()
            )
            helper.setText(
                R.id.sbp_optimum,
                item.bloodPressure[item.bloodPressure.size - 1].systolic.toInt()
                    .toString()
            )
            // Diastolic below 60 is low and above 90 is high. For example, 55 gives the low icon
            // and a yellow label, 95 gives the high icon and a red label, and 60 to 90 takes the
            // normal branch.
            if (item.bloodPressure[item.bloodPressure.size - 1].diastolic.toInt() < 60) {
                BaseTool.setDrawables(
                    helper.itemView.context,
                    helper.itemView.findViewById(R.id.dbp_scalar),
                    R.mipmap.low_alert_ic,
                    true
                )
                helper.setText(R.id.warn_tv, "低")
                    .setTextColor(R.id.warn_tv, Color.parseColor("#FFB700"))
                    .setGone(R.id.warn_tv, false)
            } else if (item.bloodPressure[item.bloodPressure.size - 1].diastolic.toInt() > 90) {
                BaseTool.setDrawables(
                    helper.itemView.context,
                    helper.itemView.findViewById(R.id.dbp_scalar),
                    R.mipmap.high_alert_ic,
                    true
                )
                helper.setText(R.id.warn_tv, "高")
                    .setTextColor(R.id.warn_tv, Color.parseColor("#FF6060"))
                    .setGone(R.id.warn_tv, false)
            } else {
                // The normal branch hides the warning and its icon so a reused row does not keep a
                // warning from a previous bind.
                helper.setTextColor(R.id.dbp_optimum, Color.parseColor("#404449"))
                    .setGone(R.id.warn_tv, true)
                helper.getView<TextView>(R.id.dbp_scalar).setCompoundDrawables(null, null, null, null)
            }
            // Systolic above 140 is high and 60 or below is low; 61 to 140 counts as normal. For
            // example, 150 flags high and 60 flags low.
            if (item.bloodPressure[item.bloodPressure.size - 1].systolic.toInt() > 140) {
                helper.setText(R.id.sbp_warn_tv, "高")
                    .setTextColor(R.id.sbp_warn_tv, Color.parseColor("#FF6060"))
                    .setGone(R.id.sbp_warn_tv, false)
                BaseTool.setDrawables(
                    helper.itemView.context,
                    helper.itemView.findViewById(R.id.cp_scalar),
                    R.mipmap.high_alert_ic,
                    true
                )
            } else if (item.bloodPressure[item.bloodPressure.size - 1].systolic.toInt() <= 60) {
                helper.setText(R.id.sbp_warn_tv, "低")
                    .setTextColor(R.id.sbp_warn_tv, Color.parseColor("#FFB700"))
                    .setGone(R.id.sbp_warn_tv, false)
                BaseTool.setDrawables(
                    helper.itemView.context,
                    helper.itemView.findViewById(R.id.cp_scalar),
                    R.mipmap.low_alert_ic,
                    true
                )
            } else {
                helper.setTextColor(R.id.sbp_optimum, Color.parseColor("#404449"))
                    .setGone(R.id.sbp_warn_tv, true)
                helper.getView<TextView>(R.id.cp_scalar).setCompoundDrawables(null, null, null, null)
            }
            // The chart is drawn only here, so an empty item leaves whatever the chart held from
            // an earlier bind hidden inside chart_info_layout.
            setLineChar(helper, item)
        } else {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // The edit icon is decided separately from whether data exists. If no id is stored, the
        // default "" is compared against currentUserId.
        if (item is BloodPressureEntity && item.currentUserId == getSpValue(
                "NotSaveSpKey",
                "userId", ""
            )
        ) {
            helper.itemView.findViewById<ImageView>(R.id.edit).visible()
        } else {
            helper.itemView.findViewById<ImageView>(R.id.edit).gone()
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        // Taps on rows that belong to another user, or on non-blood-pressure items, do nothing.
        if (data is BloodPressureEntity && data.currentUserId == getSpValue(
                "NotSaveSpKey",
                "userId", ""
            )
        ) {
            MobclickAgent.onEvent(helper.itemView.context, "18")
            helper.itemView.context.startActivity(
                Intent(helper.itemView.context, HealthMangerWebActivity::class.java)
                    .putExtra(
                        "url",
                        ApiService.base_URL + "mobile/index.html#/bloodPressure?userId="
                    )
                    .putExtra("title", "血压")
            )
        }
    }

    /**
     * Builds the diastolic and systolic datasets from bloodPressure, refills xBottomData, and
     * configures the axes, the background bands, the reference line and the selection listener.
     */
    private fun setLineChar(helper: BaseViewHolder, item: BloodPressureEntity) {
        // axis labels are rebuilt from the current data on every bind
        xBottomData.clear()
        val dataSets = ArrayList<ILineDataSet>()
        // Pass 0 builds the diastolic line and pass 1 the systolic line. Date labels are added
        // only in pass 0, so each reading gets exactly one label.
        for (i in 0..1) {
            val entries = ArrayList<Entry>()
            if (i == 0) {
                item.bloodPressure.forEachIndexed { index, bloodPressure ->
                    val diastolic = bloodPressure.diastolicAvg
                    entries.add(Entry(index.toFloat(), diastolic.toFloat()))
                    // Keeps the month and day of the date part, so "yyyy-MM-dd HH:mm:ss" becomes
                    // "MM-dd".
                    val content = bloodPressure.createTime.split(" ")[0].split("-")
                    xBottomData.add("${content[1]}-${content[2]}")
                }
            } else {
                item.bloodPressure.forEachIndexed { index, bloodPressure ->
                    entries.add(
                        Entry(
                            index.toFloat(),
                            bloodPressure.systolicAvg.toFloat()
                        )
                    )
                }
            }
            val mLineDataSet = LineDataSet(entries, "")
            // Diastolic uses colorPrimary and systolic uses orange. Circles use colorPrimary in
            // both cases.
            val color = if (i == 0) {
                helper.itemView.context.resources.getColor(R.color.colorPrimary)
            } else {
                Color.parseColor("#FE9B54")
            }
            mLineDataSet.color = color
            mLineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
            mLineDataSet.lineWidth = 2f
            // A fully transparent highlight color hides the highlight lines while still letting
            // selection fire the listener.
            mLineDataSet.highLightColor = Color.parseColor("#00000000")
            // With a single reading there is no segment to draw, so circles are switched on to
            // keep the lone point visible. With two or more readings, only the curves are shown.
            if (item.bloodPressure.size == 1) {
                mLineDataSet.setDrawCircles(true)
                mLineDataSet.setDrawCircleHole(false)
                mLineDataSet.circleColor = helper.itemView.context.resources.getColor(R.color.colorPrimary)
                mLineDataSet.setDrawHorizontalHighlightIndicator(true)
            } else {
                mLineDataSet.setDrawCircles(false)
                mLineDataSet.setDrawHorizontalHighlightIndicator(false)
            }
            dataSets.add(mLineDataSet)
        }
        val chart = helper.itemView.findViewById<YLineChart>(R.id.blood_pressure_chart)
        chart.setScaleEnabled(false)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setDrawBorders(false)
        chart.isHighlightPerDragEnabled = false
        chart.setExtraBottomOffset(10f)
        // Shades the 60–90 band in translucent primary and the 90–140 band in translucent yellow.
        // These match the diastolic and systolic normal ranges used for the flags above.
        chart.setBgColor(
            arrayListOf(
                ChartBackgroundColor(
                    60f, 90f,
                    chart.context.resources.getColor(R.color.colorPrimaryWithAlpha0_2)
                ),
                ChartBackgroundColor(90f, 140f, Color.parseColor("#33F9D956"))
            )
        )
        // The formatter maps each x index to xBottomData. The fixed 0–6 range leaves room for
        // seven indexed readings.
        chart.xAxis.apply {
            valueFormatter = IndexAxisValueFormatter(xBottomData)
            setDrawGridLines(false)
            setDrawAxisLine(false)
            position = XAxis.XAxisPosition.BOTTOM
            textSize = 12f
            axisMinimum = 0f
            axisMaximum = 6f
        }
        // The fixed 40–220 scale with 9 labels keeps every card on the same vertical scale,
        // whatever its data.
        chart.axisLeft.apply {
            axisMinimum = 40f
            axisMaximum = 220f
            labelCount = 9
            setDrawGridLines(false)
            setDrawAxisLine(false)
            // The reference line sits at the first element's diastolicAvg; the line of an earlier
            // bind is dropped first.
            val diastolicAvg =
                item.bloodPressure[0].diastolicAvg.toFloat()
            // LimitLines are kept on the axis across binds, which is why the earlier one is
            // removed before a new one is added.
            removeAllLimitLines()
            addLimitLine(LimitLine(diastolicAvg, "").apply {
                this.lineColor = Color.parseColor("#8D969D")
            })
        }
        chart.axisRight.isEnabled = false
        val lineData = LineData(dataSets)
        lineData.setDrawValues(false)
        // Assigning data last means the chart draws with the formatter, axis limits and limit line
        // already in place.
        chart.data = lineData
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                // Markers are built only when the chart reports that none are set. Later
                // selections reuse the views already attached.
                if (chart.isMarkerAllNull()) {
                    // Looks the chart up again through the holder captured by this listener.
                    val markerChart = helper.itemView.findViewById<YLineChart>(R.id.blood_pressure_chart)
                    createMakerView(markerChart, helper)
                }
            }

            override fun onNothingSelected() {

            }

        })
    }

    /**
     * Creates the three marker views from the row's context and attaches them to the chart. The
     * YLineMarkView is tied to the chart both through its constructor and through setChartView,
     * and is installed as the blood-pressure marker.
     */
    fun createMakerView(lineChart: YLineChart, helper: BaseViewHolder) {
        helper.itemView.context.apply {
            val chartMarkView = YLineMarkView(this, lineChart, 1)
            chartMarkView.setChartView(lineChart)
            lineChart.setLineMarkView(LineMarkView(this, lineChart))
            lineChart.setPointMarkView(PointMarkView(this))
            lineChart.setBloodPressureMarkView(chartMarkView)
        }
    }
}
