/*
 * Shows a heart-rate card in elder mode: it asks the view model for the current relative's home
 * module data, then draws the readings as a line chart, or an empty layout when there are none.
 * requestData runs at the base fragment's request and again whenever a "DataChange" event with
 * value 0 arrives. On success, convert receives the heart-rate list, toggles the empty and chart
 * layouts, and hands non-empty lists to setLineChart. setLineChart fills the shared xBottomData
 * labels, styles the YLineChart and fills it with data. On the first selected point it installs
 * the marker views once.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.HeartRateEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

class HeartRateFragment : BaseElderModelFunctionFragment() {
    /**
     * Holds the month-day X axis labels, where each label's index matches the x of the Entry built
     * from the same reading; the chart's formatter reads this list.
     */
    private val xBottomData = arrayListOf<String>()
    /**
     * getDimension returns pixels for the dp300 resource, and toInt truncates any fraction.
     */
    override fun dataLayoutHeight(): Int {

        return resources.getDimension(R.dimen.dp300).toInt()
    }

    override fun requestData() {
        // Always queries for the relative currently chosen in RelativesManger, so switching
        // relatives and reloading shows that person's data.
        mViewModel.queryHomeModule(RelativesManger.instance.currentRelative.userId, true)

    }

    override fun createObserver() {
        // Any other value posted on "DataChange" is ignored; only 0 triggers a reload.
        LiveEventBus.get("DataChange", Int::class.javaObjectType).observe(this, Observer {
            if (it == 0) {
                requestData()
            }
        })
        mViewModel.mQueryHomeModule.observe(this, Observer { result ->

            parseState(result, {
                // The flag passed is true only when the selected relative's userId equals the
                // userId stored under "NotSaveSpKey", so the base layout can tell the user's own
                // data from a relative's.
                showDataAndFunctionLayout(RelativesManger.instance.currentRelative.userId == getSpValue("NotSaveSpKey", "userId", ""))
                convert(HeartRateEntity(it.heartRate, RelativesManger.instance.currentRelative.userId))
            }, {
                // On failure the chart is left as it was, and only the error message is shown.
                requireContext().toastyError(it.errorMsg)
            })

        })
    }

    override fun getFunctions(): MutableList<ElderModeFunctionItem> {
        val data = arrayListOf<ElderModeFunctionItem>()
        // The range 0..0 runs once, so the returned list holds a single item, "数据解读", at position
        // 0.
        for (i in 0..0) {
            val item = when (i) {

                0 -> ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data)
                else -> ElderModeFunctionItem("暂不支持")
            }
            data.add(item)
        }
        return data
    }

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        // Positions follow the list from getFunctions, so clicking its one item lands in the 0
        // branch.
        when (position) {
            0 -> {
                // The analytics event is logged before the page opens, so a click is counted even
                // if the activity then fails to start.
                MobclickAgent.onEvent(this.requireContext(), "5")
                startActivity(
                    Intent(
                        requireContext(),
                        HealthMangerWebActivity::class.java
                    ).putExtra("url", ApiService.base_URL + "mobile/index.html#/heart?userId=").putExtra("title", "心率")
                )
            }
            1 -> {
                MobclickAgent.onEvent(this.requireContext(), "10")
                startActivity(
                    Intent(
                        requireContext(),
                        DataEntryForElderModeActivity::class.java
                    ).putExtra("index", 6)
                )
            }
            else -> requireContext().toastyError("暂不支持")
        }
    }

    override fun dataLayoutId(): Int {
        return R.layout.chart_heart_rate_layout
    }

    /**
     * Needs the fragment's view to exist, because requireView throws otherwise. Entities of any
     * other type, and empty lists, both show the empty layout.
     */
    fun convert(item: MultiItemEntity) {
        if (item is HeartRateEntity && item.heartRate.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            // The chart container is resized to fill its parent each time data arrives.
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setLineChart(item)
        } else {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }

        // The title is hidden in both branches.
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    private fun setLineChart(item: HeartRateEntity) {
        // The last element is taken as the current reading. The list cannot be empty here, because
        // convert checks for that first.
        requireView().findViewById<TextView>(R.id.current_hr).text =
            item.heartRate[item.heartRate.size - 1].heartRate
        // The value must parse as an integer, or parseInt throws. For example, "105" is marked
        // high in red and "55" low in amber, while 60 and 100 themselves count as normal and hide
        // the status view.
        if (Integer.parseInt(item.heartRate[item.heartRate.size - 1].heartRate) > 100) {
            BaseTool.setDrawables(
                requireContext(),
                requireView().findViewById<TextView>(R.id.statue_hr),
                R.mipmap.high_alert_ic,
                true
            )
            requireView().findViewById<TextView>(R.id.statue_hr).text = "高"
            requireView().findViewById<TextView>(R.id.statue_hr).setTextColor(Color.parseColor("#FF6060"))
            requireView().findViewById<TextView>(R.id.statue_hr).visible()
        } else if (Integer.parseInt(item.heartRate[item.heartRate.size - 1].heartRate) < 60) {
            BaseTool.setDrawables(
                requireContext(),
                requireView().findViewById<TextView>(R.id.statue_hr),
                R.mipmap.low_alert_ic,
                true
            )
            requireView().findViewById<TextView>(R.id.statue_hr).text = "低"
            requireView().findViewById<TextView>(R.id.statue_hr).setTextColor(Color.parseColor("#FFB700"))
            requireView().findViewById<TextView>(R.id.statue_hr).visible()
        } else {
            requireView().findViewById<TextView>(R.id.statue_hr).gone()
        }
        val clinicNum = ArrayList<Entry>()
        // X轴标签与本次数据的下标一一对应，重新加载时先清空
        xBottomData.clear()
        item.heartRate.forEachIndexed { index, bloodPressure ->
            clinicNum.add(Entry(index.toFloat(), bloodPressure.heartRate.toFloat()))
            // Takes the part before the first space and splits it on "-". A value shaped
            // year-month-day then gives "month-day". A createTime with fewer than three dash parts
            // throws here.
            val timesArray = bloodPressure.createTime.split(" ")[0].split("-")
            xBottomData.add("${timesArray[1]}-${timesArray[2]}")
        }

        requireView().findViewById<YLineChart>(R.id.heart_rate_chart).apply {
            //禁用缩放
            this.setScaleEnabled(false)
            //描述
            this.description.isEnabled = false
            //图例
            this.legend.isEnabled = false
            //隐藏边框
            this.setDrawBorders(false)
            this.isHighlightPerDragEnabled = false
            this.extraBottomOffset = 4f
            // Shades the 60–100 band, the same range the status check treats as normal.
            this.setBgColor(
                arrayListOf(
                    ChartBackgroundColor(60f, 100f, Color.parseColor("#33CE6ADE")),
                )
            )
        }

        // 设置X轴
        val xAxis = requireView().findViewById<YLineChart>(R.id.heart_rate_chart).xAxis
        // IndexAxisValueFormatter turns each x index back into the matching xBottomData label.
        xAxis.valueFormatter = IndexAxisValueFormatter(xBottomData)

        xAxis.run {
            setDrawAxisLine(false)
            this.setDrawGridLines(false)
            this.position = XAxis.XAxisPosition.BOTTOM
            this.axisMinimum = 0f
            // A fixed 0–6 range leaves room for seven readings. Entries past index 6 fall outside
            // the visible axis, since scaling is disabled.
            this.axisMaximum = 6f
            this.textSize = 12f

        }
        // An unlabeled grey reference line at 80, drawn on the left axis below.
        val limitLine = LimitLine(80f, "")
        limitLine.lineColor = Color.parseColor("#8D969D")
        // 设置左侧Y轴
        val leftAxis = requireView().findViewById<YLineChart>(R.id.heart_rate_chart).axisLeft

        leftAxis.run {
            // Readings below 40 or above 150 fall outside this fixed range.
            this.axisMinimum = 40f
            this.setDrawGridLines(false)
            this.axisMaximum = 150f
            this.granularity = 10f
            this.setDrawAxisLine(false)
            this.addLimitLine(limitLine)


        }

        // 隐藏右侧Y轴
        val rightAxis = requireView().findViewById<YLineChart>(R.id.heart_rate_chart).axisRight
        rightAxis.isEnabled = false




        val set = LineDataSet(clinicNum, "").apply {
            this.color = Color.parseColor("#FE9B54")
            this.mode = LineDataSet.Mode.CUBIC_BEZIER
            setDrawCircles(false)
            this.lineWidth = 2f

            // A single reading has no segment to draw a line through, so a filled circle is shown
            // to keep it visible.
            if (item.heartRate.size == 1) {
                this.setDrawCircles(true)
                this.setDrawCircleHole(false)
                this.setCircleColor(Color.parseColor("#4BDCD4"))
                setDrawHorizontalHighlightIndicator(true)
            } else {
                this.setDrawCircles(false)
                this.setDrawHorizontalHighlightIndicator(false)
            }
            //选中后的十字线颜色
            highLightColor = Color.parseColor("#00000000")


        }
        val data = LineData(set)
        data.setDrawValues(false)

        requireView().findViewById<YLineChart>(R.id.heart_rate_chart).data = data

        requireView().findViewById<YLineChart>(R.id.heart_rate_chart)
            .setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onNothingSelected() {
                }

                override fun onValueSelected(e: Entry, h: Highlight) {
                    // Selecting a point replaces the latest-reading text with that point's value,
                    // truncated to an integer. The status text stays as it was set for the last
                    // reading.
                    requireView().findViewById<TextView>(R.id.current_hr).text = e.y.toInt().toString()

                    // Markers are created on first selection only, so later selections reuse the
                    // same marker views.
                    if (requireView().findViewById<YLineChart>(R.id.heart_rate_chart).isMarkerAllNull()) {
                        createMakerView(requireView().findViewById<YLineChart>(R.id.heart_rate_chart))
                    }

                }

            })

    }

    /**
     * Attaches three marker views to the chart. The YLineMarkView also gets the chart assigned to
     * its chartView property before it is installed.
     */
    private fun createMakerView(lineChart: YLineChart) {
        val lineMarkView = LineMarkView(requireContext(), lineChart)
        val pressureMarkerView = YLineMarkView(requireContext(), lineChart, 4)
        pressureMarkerView.chartView = lineChart
        lineChart.setLineMarkView(lineMarkView)
        lineChart.setPointMarkView(PointMarkView(requireContext()))
        lineChart.setBloodPressureMarkView(pressureMarkerView)
    }


}
