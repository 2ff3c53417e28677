/*
 * Renders the heart-rate row of a multi-type list as either an empty placeholder or a line chart
 * of the entity's readings. Taps on the row or its button open other screens. setLineChart builds
 * chart entries and the shared xBottomData labels in one loop, so label i always belongs to the
 * entry at x = i. The chart's selection listener installs marker views through createMakerView the
 * first time a value is picked on a chart that has none.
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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.HeartRateEntity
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
 * 心率条目
 */
class HealthMangerHeartRateItemProvider : BaseItemProvider<MultiItemEntity>() {
    /**
     * The multi-item adapter matches entities against this type value to hand them to this
     * provider.
     */
    override val itemViewType: Int
        get() = 6
    override val layoutId: Int
        get() = R.layout.chart_heart_rate_layout
    init {
        // Only ids registered here reach onChildClick, so the button needs this call to be
        // clickable through the adapter.
        addChildClickViewIds(R.id.button)
    }
    // x坐标轴底部日期点
    private val xBottomData by lazy { mutableListOf<String>() }


    /**
     * The only id handled is the registered button; it opens data entry with the same 6 used as
     * this provider's item type.
     */
    override fun onChildClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        when (view.id) {
            R.id.button -> {
                // 友盟埋点 托管设备--数据录入
                MobclickAgent.onEvent(helper.itemView.context,"10")
                helper.itemView.context.startActivity(
                    Intent(
                        helper.itemView.context,
                        DataEntryActivity::class.java
                    )
                        // 数据录入界面传入 index 6
                        .putExtra("index", 6)
                )
            }
        }
    }

    /**
     * A failed cast gives null, so a non-heart-rate entity or an empty reading list both show the
     * empty layout instead of the chart.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val data = item as? HeartRateEntity
        if (data != null && data.heartRate.isNotEmpty()) {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            setLineChart(helper, data)
        } else {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // The edit icon is hidden in both branches, whatever data the row has.
        helper.itemView.findViewById<ImageView>(R.id.edit).gone()
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        if (data !is HeartRateEntity) {
            return
        }

        // The detail page opens only when the entity's currentUserId equals the userId stored
        // under "NotSaveSpKey". Otherwise the tap does nothing.
        if(data.currentUserId == getSpValue("NotSaveSpKey","userId","") ){
            // 友盟埋点
            MobclickAgent.onEvent(helper.itemView.context,"5")
            // 跳转至健康展示界面
            helper.itemView.context.startActivity(
                Intent(helper.itemView.context, HealthMangerWebActivity::class.java)
                .putExtra("url", "${ApiService.base_URL}mobile/index.html#/heart?userId=")
                .putExtra("title", "心率"))
        }

    }




    /**
     * 初始化折线图
     * @param helper 操作界面
     * @param item 数据实体类
     */
    private fun setLineChart(helper: BaseViewHolder, item: HeartRateEntity) {


        // Shows the newest reading, taken as the last list element. convert calls this only with a
        // non-empty list, so the index is never -1.
        helper.setText(R.id.detail_tv,"${item.heartRate[item.heartRate.size - 1].heartRate}")

        // 取最后一次的心率
        if (item.heartRate[item.heartRate.size - 1].heartRate.toInt() > 100) {
            // 　大于100     高
            BaseTool.setDrawables(
                helper.itemView.context,
                helper.itemView.findViewById<TextView>(R.id.statue_hr),
                R.mipmap.high_alert_ic, true)
            // Readings above 100 are marked high, so 101 shows this label but 100 does not.
            helper.setText(R.id.statue_hr,"高")
                .setTextColor(R.id.statue_hr,Color.parseColor("#FF6060"))
                .setGone(R.id.statue_hr,false)
        } else if (item.heartRate[item.heartRate.size - 1].heartRate.toInt() < 60) {
            // 小于60     低
            BaseTool.setDrawables(
                helper.itemView.context,
                helper.itemView.findViewById<TextView>(R.id.statue_hr),
                R.mipmap.low_alert_ic, true)

            helper.setText(R.id.statue_hr,"低")
                .setTextColor(R.id.statue_hr,Color.parseColor("#FFB700"))
                .setGone(R.id.statue_hr,false)
        } else {
            // Readings from 60 to 100 inclusive hide the status label; for example, 60 fails both
            // the > 100 and < 60 tests.
            helper.setGone(R.id.statue_hr,true)
        }


        // Each reading becomes an entry whose x is its list position, so x values run 0, 1, 2 and
        // on.
        val lineDataSet = mutableListOf<Entry>()
        // This provider serves every bound row and the label list is a field, so it is emptied
        // before each rebind to stop labels from a previous row piling up.
        xBottomData.clear()
        item.heartRate.forEachIndexed { index, data ->

            lineDataSet.add(Entry(index.toFloat(), data.heartRate.toFloat()))
            // Takes the text before the first space, splits it on "-" and keeps the second and
            // third parts. A "year-month-day time" value thus becomes "month-day", and fewer than
            // three parts would throw.
            data.createTime.split(" ")[0].split("-").run {
                xBottomData.add("${this[1]}-${this[2]}")
            }

        }
        helper.itemView.findViewById<YLineChart>(R.id.heart_rate_chart).run {
            // 禁用缩放
            isScaleEnabled = false

            // 禁用描述文本
            description.isEnabled = false

            legend.isEnabled = false

            // 不绘制边框
            setDrawBorders(false)
            // 手指拖着看时固定图表，为了更好的显示
            isHighlightPerDragEnabled = false
            // Adds room below the chart so the 12f date labels are not cut off.
            extraBottomOffset = 4f

            // 颜色区间
            setBgColor(arrayListOf(
                ChartBackgroundColor(60f, 100f, Color.parseColor("#33CE6ADE"))
            ))

            with(xAxis) {
                // Maps each whole x value to the label at that index in xBottomData.
                valueFormatter = IndexAxisValueFormatter(xBottomData)
                // 不绘制底部坐标轴线
                setDrawAxisLine(false)
                // 不绘制x轴网格线
                setDrawGridLines(false)

                position = XAxis.XAxisPosition.BOTTOM

                // x轴范围 0~6
                axisMinimum = 0.0f
                // The x range is fixed at 0 to 6 and scaling is off, so up to seven readings fit,
                // and entries with an index above 6 fall outside the visible range.
                axisMaximum = 6.0f
                //设置文字大小
                textSize = 12f
            }

            // Draws a grey horizontal reference line at a value of 80 with no label.
            val limitLine = LimitLine(80f, "").apply {
                lineColor = Color.parseColor("#8D969D")
            }
            with(axisLeft) {
                // The y axis is fixed from 40 to 150 in steps of 10, whatever the readings are.
                axisMinimum = 40f
                setDrawGridLines(false)
                axisMaximum = 150f
                granularity = 10f

                setDrawAxisLine(false)
                addLimitLine(limitLine)
            }

            axisRight.isEnabled = false

            LineDataSet(lineDataSet, "").apply {

                // 设置此LineDataSet的颜色
                color = Color.parseColor("#FE9B54")
                // 设置此LineDataSet的折线模式
                mode = LineDataSet.Mode.CUBIC_BEZIER


                //禁用圆点
                this.setDrawCircles(false)
                lineWidth = 2f

                // With a single reading there is no segment to draw, so a filled circle is turned
                // on to make the point visible.
                if (item.heartRate.size == 1) {
                    setDrawCircles(true)
                    this.setDrawCircleHole(false)
                    this.setCircleColor(Color.parseColor("#4BDCD4"))


                    setDrawHorizontalHighlightIndicator(true)
                }else{
                    //禁用圆点
                    this.setDrawCircles(false)
                    setDrawHorizontalHighlightIndicator(false)
                }

                // An alpha of 00 makes the highlight lines fully transparent, while selection
                // still reaches the listener below.
                this.setHighLightColor(Color.parseColor("#00000000"))

            }.let {
                LineData(it).apply {
                    setDrawValues(false)
                    // 折线数据
                    data = this
                    // 选中时创建markview
                    helper.itemView.findViewById<YLineChart>(R.id.heart_rate_chart).setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
                        // The header text is replaced by the selected point's value, truncated to
                        // an integer.
                        override fun onValueSelected(e: Entry, h: Highlight) {
                            helper.setText(R.id.detail_tv,"${e.y.toInt()}")
                            // Markers are built only while the chart reports none, so repeated
                            // selections reuse the first set.
                            if(helper.itemView.findViewById<YLineChart>(R.id.heart_rate_chart).isMarkerAllNull()){
                                createMakerView(helper.itemView.findViewById<YLineChart>(R.id.heart_rate_chart),helper)
                            }
                        }
                        // Clearing the selection leaves the header showing the last selected
                        // value.
                        override fun onNothingSelected() {
                        }

                    })



                }
            }
        }
    }

    /**
     * 创建markview
     */
    private fun createMakerView(lineChart: YLineChart,helper: BaseViewHolder){


        // Builds the three marker views and attaches them to the chart. The 4 is passed on as
        // given.
        val mv = YLineMarkView(helper.itemView.context,
            lineChart,4
        )
        mv.chartView = lineChart
        lineChart.setLineMarkView(LineMarkView(helper.itemView.context,
            lineChart
        ))
        lineChart.setPointMarkView(PointMarkView(helper.itemView.context))
        // The YLineMarkView is attached through setBloodPressureMarkView even on this heart-rate
        // chart.
        lineChart.setBloodPressureMarkView(mv)

    }
}
