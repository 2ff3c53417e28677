/*
 * Shows the current relative's blood pressure in elder mode. requestData asks the view model for
 * the home module, and createObserver passes each successful result to convert. convert fills in
 * the latest readings, marks each one low, high or normal, and hands the whole list to
 * setLineChar, which draws a two-line chart. A bus event with value 0 sends the same request
 * again, so data saved elsewhere refreshes this view. xBottomData is state shared between
 * setLineChar, which refills it, and the chart's x-axis formatter, which reads it.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.BloodPressureEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

/**
 * @description 老年版---血压
 */
class BloodPressureFragment : BaseElderModelFunctionFragment() {
    /**
     * Month-day labels for the x-axis, one per record, in the same order as the Entry x indices.
     * The IndexAxisValueFormatter built in setLineChar reads this list.
     */
    private val xBottomData = arrayListOf<String>()
    /**
     * Height of the data area, taken from the dp300 dimension and truncated to whole pixels.
     */
    override fun dataLayoutHeight() = resources.getDimension(R.dimen.dp300).toInt()
    override fun dataLayoutId() = R.layout.chart_blood_pressure_layout

    /**
     * The relative is read at call time, so a refresh after switching relatives loads the new
     * person. The result arrives through mQueryHomeModule.
     */
    override fun requestData() {
        mViewModel.queryHomeModule(RelativesManger.getInstance().currentRelative.userId, true)
    }

    override fun createObserver() {
        // Only value 0 on the DataChange channel triggers a new request; other values are ignored.
        Bus.observe<Int>("DataChange").observe(this, Observer {
            if (it == 0) {
                requestData()
            }
        })
        // On success, the flag passed on is true only when the current relative's userId equals
        // the one stored under NotSaveSpKey. The bloodPressure list is then wrapped with that
        // userId and rendered. On failure a toast is the only effect, and the screen keeps what it
        // showed before.
        mViewModel.mQueryHomeModule.observe(this, Observer { state ->
            parseState(state, {
                showDataAndFunctionLayout(
                    RelativesManger.getInstance().currentRelative.userId == getSpValue(
                        "NotSaveSpKey",
                        "userId",
                        ""
                    )
                )
                convert(
                    BloodPressureEntity(
                        it.bloodPressure,
                        RelativesManger.getInstance().currentRelative.userId

                    )
                )
            }, {
                requireContext().toastyError((it.errorMsg))
            })
        })
    }

    /**
     * Order matters because onFunctionClick dispatches on these same positions. The loop covers
     * only 0 and 1, so two items are returned.
     */
    override fun getFunctions(): List<ElderModeFunctionItem> {
        return arrayListOf<ElderModeFunctionItem>().apply {
            for (i in 0..1) {
                when (i) {
                    0 -> add(ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data))
                    1 -> add(
                        ElderModeFunctionItem(
                            "录入数据",
                            R.mipmap.elder_mode_health_manager_input_data
                        )
                    )
                    else -> add(ElderModeFunctionItem("暂不支持"))
                }
            }
        }
    }

    /**
     * position is the item's index in the list from getFunctions.
     */
    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        when (position) {
            // Opens the web page with a fixed title. The event id string goes to the analytics SDK
            // as written.
            0 -> {
                //数据解读
                MobclickAgent.onEvent(requireContext(), "18")
                startActivity(
                    Intent(
                        requireContext(),
                        HealthMangerWebActivity::class.java
                    ).putExtra(
                        "url",
                        ApiService.base_URL + "mobile/index.html#/bloodPressure?userId="
                    )
                        .putExtra(
                            "title",
                            "血压"
                        )
                )
            }
            // Opens the entry screen with 7 under the index extra, recording its own analytics
            // event first.
            1 -> {
                //录入数据
                MobclickAgent.onEvent(requireContext(), "7")
                startActivity(
                    Intent(
                        requireContext(),
                        DataEntryForElderModeActivity::class.java
                    ).putExtra("index", 7)
                )
            }
            else -> {
                requireContext().toastyError("暂不支持")
            }
        }
    }

    /**
     * Anything that is not a BloodPressureEntity, or one with an empty list, shows the empty
     * layout instead. The last element of the list supplies the numbers shown and is checked
     * against the thresholds below, while the whole list feeds the chart. The title is hidden in
     * both branches.
     */
    fun convert(item: MultiItemEntity) {
        //血压
        if (item is BloodPressureEntity && item.bloodPressure.isNotEmpty()) {
            //展示数据
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            // Each render replaces the layout params with match-parent width and height,
            // overriding whatever the layout file set.
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout)
                .layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // 低压
            requireView().findViewById<TextView>(R.id.current_dpb).text =
                item.bloodPressure[item.bloodPressure.size - 1].diastolic.toInt().toString()
            // 高压
            requireView().findViewById<TextView>(R.id.current_spb).text =
                item.bloodPressure[item.bloodPressure.size - 1].systolic.toInt().toString()
            // 舒张压
            when {
                // Values are truncated by toInt before the comparison. A diastolic of 59.9 counts
                // as 59 and is low, while 90.9 counts as 90 and takes the normal branch.
                item.bloodPressure[item.bloodPressure.size - 1].diastolic.toInt() < 60 -> {
                    BaseTool.setDrawables(
                        requireContext(),
                        requireView().findViewById(R.id.dbp_scalar),
                        R.mipmap.low_alert_ic,
                        true
                    )
                    requireView().findViewById<TextView>(R.id.dbp_scalar).text = "低"
                    requireView().findViewById<TextView>(R.id.dbp_scalar)
                        .setTextColor(Color.parseColor("#FFB700"))
                    requireView().findViewById<TextView>(R.id.dbp_scalar).visible()
                }
                // Only values above 90 are high, so exactly 90 is normal.
                item.bloodPressure[item.bloodPressure.size - 1].diastolic.toInt() > 90 -> {
                    BaseTool.setDrawables(
                        requireContext(),
                        requireView().findViewById(R.id.dbp_scalar),
                        R.mipmap.high_alert_ic,
                        true
                    )
                    requireView().findViewById<TextView>(R.id.dbp_scalar).text = "高"
                    requireView().findViewById<TextView>(R.id.dbp_scalar)
                        .setTextColor(Color.parseColor("#FF6060"))
                    requireView().findViewById<TextView>(R.id.dbp_scalar).visible()
                }
                else -> {
                    // Only the normal branch sets the reading's own text color. The low and high
                    // branches style the badge next to the reading instead.
                    requireView().findViewById<TextView>(R.id.current_dpb)
                        .setTextColor(Color.parseColor("#404449"))
                    requireView().findViewById<TextView>(R.id.dbp_scalar).gone()
                }
            }
            // 高压
            when {
                // Systolic uses different bounds: above 140 is high and 60 or below is low. So 140
                // itself is normal, but 60 is low, whereas 60 is normal in the diastolic check.
                item.bloodPressure[item.bloodPressure.size - 1].systolic.toInt() > 140 -> {
                    requireView().findViewById<TextView>(R.id.cp_scalar).text = "高"
                    requireView().findViewById<TextView>(R.id.cp_scalar)
                        .setTextColor(Color.parseColor("#FF6060"))
                    requireView().findViewById<TextView>(R.id.cp_scalar).visible()
                    BaseTool.setDrawables(
                        requireContext(),
                        requireView().findViewById(R.id.cp_scalar),
                        R.mipmap.high_alert_ic,
                        true
                    )
                }
                item.bloodPressure[item.bloodPressure.size - 1].systolic.toInt() <= 60 -> {
                    requireView().findViewById<TextView>(R.id.cp_scalar).text = "低"
                    requireView().findViewById<TextView>(R.id.cp_scalar)
                        .setTextColor(Color.parseColor("#FFB700"))
                    requireView().findViewById<TextView>(R.id.cp_scalar).visible()
                    BaseTool.setDrawables(
                        requireContext(),
                        requireView().findViewById(R.id.cp_scalar),
                        R.mipmap.low_alert_ic,
                        true
                    )
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.current_spb)
                        .setTextColor(Color.parseColor("#404449"))
                    requireView().findViewById<TextView>(R.id.cp_scalar).gone()
                }
            }
            // The chart is drawn only when at least one record exists, which setLineChar relies on
            // when it reads index 0.
            setLineChar(item)
        } else {
            //没有数据
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // 隐藏标题
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }


    //血压的折线图
    private fun setLineChar(item: BloodPressureEntity) {
        // 重新加载时丢弃旧的横轴标签
        xBottomData.clear()
        //总数据
        val dataSet = arrayListOf<ILineDataSet>()
        //设置数据
        for (i in 0..1) {
            // Each pass gets a fresh entry list. Pass 0 builds the diastolic average line and also
            // fills the labels; pass 1 builds the systolic average line. Labels are therefore
            // added once per record, not twice.
            val value = arrayListOf<Entry>()
            when (i) {
                // 舒张（低压)
                0 -> {
                    item.bloodPressure.forEachIndexed { index, it ->
                        value.add(Entry(index.toFloat(), it.diastolicAvg.toFloat()))
                        // The label takes the text before the first space and keeps its second and
                        // third dash-separated fields. A createTime shaped YYYY-MM-DD hh:mm:ss
                        // therefore becomes MM-DD. A createTime whose date part has fewer than
                        // three dash fields throws an index exception here.
                        xBottomData.add(
                            it.createTime.split(" ")[0].split("-")[1] + "-" + it.createTime.split(
                                " "
                            )[0].split("-")[2]
                        )
                    }
                }
                // 收缩
                else -> {
                    item.bloodPressure.forEachIndexed { index, it ->
                        value.add(Entry(index.toFloat(), it.systolicAvg.toFloat()))
                    }
                }
            }
            // The label is left empty because the legend is disabled below.
            val lineDataSet = LineDataSet(value, "")
            lineDataSet.color =
                if (i == 0) resources.getColor(R.color.colorPrimary) else Color.parseColor("#FE9B54")
            lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
            lineDataSet.lineWidth = 2f
            // A fully transparent highlight color hides the indicator lines drawn when a value is
            // selected.
            lineDataSet.highLightColor = Color.parseColor("#00000000")
            // 判断是否是一条线
            if (item.bloodPressure.size == 1) {
                lineDataSet.setDrawCircles(true)
                lineDataSet.setDrawCircleHole(false)
                lineDataSet.circleColor = resources.getColor(R.color.colorPrimary)
                lineDataSet.setDrawHorizontalHighlightIndicator(true)
            } else {
                lineDataSet.setDrawCircles(false)
                lineDataSet.setDrawHorizontalHighlightIndicator(false)
            }
            // Diastolic is added first, so it is data set 0 and systolic is data set 1.
            dataSet.add(lineDataSet)
        }
        // Chart-wide settings turn off zoom, the description, the legend and highlighting while
        // dragging. The two background bands span y values 60 to 90 and 90 to 140.
        requireView().findViewById<YLineChart>(R.id.blood_pressure_chart).apply {
            isScaleEnabled = false
            description.isEnabled = false
            legend.isEnabled = false
            setDrawBorders(false)
            isHighlightPerDragEnabled = false
            extraBottomOffset = 10f
            // 设置背景色
            setBgColor(
                arrayListOf(
                    ChartBackgroundColor(
                        60f,
                        90f,
                        context.resources.getColor(R.color.colorPrimaryWithAlpha0_2)
                    ),
                    ChartBackgroundColor(90f, 140f, Color.parseColor("#33F9D956"))
                )
            )
        }.xAxis.apply {
            // The formatter maps each x index to the label at the same position in xBottomData.
            valueFormatter = IndexAxisValueFormatter(xBottomData)
            setDrawGridLines(false)
            setDrawAxisLine(false)
            position = XAxis.XAxisPosition.BOTTOM
            textSize = 12f
            axisMinimum = 0f
            // The x range is fixed at 0 to 6 whatever the record count, so seven index positions
            // are laid out. Entries past index 6 fall outside that range.
            axisMaximum = 6f
        }
        //折现图的Y轴设置
        requireView().findViewById<LineChart>(R.id.blood_pressure_chart).axisLeft.apply {
            // The y range is fixed at 40 to 220, independent of the data, so the background bands
            // always sit at the same height.
            axisMinimum = 40f
            //最大值
            axisMaximum = 220f
            // 坐标数
            labelCount = 9
            setDrawGridLines(false)
            setDrawAxisLine(false)
            // The reference line sits at the first record's diastolic average rather than at a
            // fixed value.
            val llXAxis = LimitLine(
                (item.bloodPressure[0].diastolicAvg.toFloat()),
                ""
            )
            llXAxis.lineColor = Color.parseColor("#8D969D")
            // Clearing first stops repeated renders from stacking reference lines.
            removeAllLimitLines()
            addLimitLine(llXAxis)
        }
        //折现图的右Y轴设置
        requireView().findViewById<LineChart>(R.id.blood_pressure_chart).axisRight.apply {
            isEnabled = false
        }
        //折线图的数据
        requireView().findViewById<LineChart>(R.id.blood_pressure_chart).data =
            com.github.mikephil.charting.data.LineData(
                dataSet
            ).apply {
                // Labels on individual points are turned off; values are shown through the marker
                // views instead.
                setDrawValues(false)
            }

        requireView().findViewById<YLineChart>(R.id.blood_pressure_chart)
            .setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    // Markers are created on the first selection, while the chart reports none
                    // set. Later selections reuse them.
                    if (requireView().findViewById<YLineChart>(R.id.blood_pressure_chart)
                            .isMarkerAllNull()
                    ) {
                        //1.设置MarkerView为我们自定义的显示数值更新Mark
                        createMakerView(requireView().findViewById<YLineChart>(R.id.blood_pressure_chart))
                    }
                }

                override fun onNothingSelected() {
                }
            })

    }

    /**
     *  创建MarkerView以及相应组件
     */
    fun createMakerView(lineChart: YLineChart) {
        /** 1.修改MakerView组件，以显示最新数值 */
        val yLineMarkView = YLineMarkView(requireContext(), lineChart, 1)
        // The chart is registered on the marker here, in addition to being passed to the
        // constructor.
        yLineMarkView.setChartView(lineChart)
        /** 2.修改LineMarkView，即显示在点击点正上方的数值Mark */
        val lineMarkView = LineMarkView(requireContext(), lineChart)
        /** 3.修改PointMarkView，就是在点击点显示Mark */
        val pointMarkView = PointMarkView(requireContext())
        //4.设置数值显示点
        lineChart.apply {
            //设置血压
            setLineMarkView(lineMarkView)
            // All three markers are attached in one step, so after this call the chart no longer
            // reports every marker as null.
            setPointMarkView(pointMarkView)
            setBloodPressureMarkView(yLineMarkView)
        }
    }

}
