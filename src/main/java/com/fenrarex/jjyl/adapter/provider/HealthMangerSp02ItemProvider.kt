/*
 * Binds the item type declared below as a list row that shows a line chart of the item's
 * saturation readings, or an empty-state panel when there are none. convert decides which panel is
 * shown and whether the edit icon appears. setLineChart then fills the value text, the axis labels
 * and the chart data from the entity's sp02 list. Marker views are attached lazily, the first time
 * a chart point is selected or cleared. Both click handlers open another screen: onClick only for
 * the logged-in user's own data, and onChildClick from the edit icon, which convert shows only in
 * that same case.
 */
package com.fenrarex.jjyl.adapter.provider

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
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
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.Sp02Entity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

class HealthMangerSp02ItemProvider : BaseItemProvider<MultiItemEntity>() {

    /**
     * The adapter uses this number to route items of this type to this provider.
     */
    override val itemViewType = 3
    override val layoutId = R.layout.chart_spo2_layout
    /**
     * Shared by every row this provider binds. setLineChart clears and refills it on each bind,
     * and the x-axis formatter holds this same list.
     */
    private val xBottomData =  ArrayList<String>()
    init {
        // Registers the edit icon so that a tap on it reaches onChildClick instead of onClick.
        addChildClickViewIds(R.id.edit)
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: MultiItemEntity,
        position: Int
    ) {
        when(view.id){
            R.id.edit->{
                // Logs the analytics event, then opens the data-entry screen with extra index 3.
                helper.itemView.context.run {
                    MobclickAgent.onEvent(this, "9")
                    Intent(this,DataEntryActivity::class.java).apply {
                        putExtra("index",3)
                        startActivity(this)
                    }
                }

            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {

        // A non-Sp02Entity item and an empty sp02 list both take the false branch, so setLineChart
        // never receives an empty list.
        when(item is Sp02Entity && item.sp02.isNotEmpty()){
            true->{
               helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
               helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()
               setLineChart(helper, item)
            }
            false->{
                helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
                helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
            }
        }
        when{
            // Compares the item's user id with the userId stored in the "NotSaveSpKey"
            // preferences, defaulting to an empty string. Only a match shows the edit icon.
            item is Sp02Entity && item.currentUserId == getSpValue("NotSaveSpKey","userId","")->{
                helper.itemView.findViewById<ImageView>(R.id.edit).visible()
            }else->{
                helper.itemView.findViewById<ImageView>(R.id.edit).gone()
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        when {
            // Uses the same owner check as convert, so a tap on another user's row does nothing.
            data is Sp02Entity && data.currentUserId == getSpValue("NotSaveSpKey","userId","")->{
                helper.itemView.context.run {
                    MobclickAgent.onEvent(this, "3")
                    Intent(this,HealthMangerWebActivity::class.java).apply {
                        putExtra("url","${ApiService.Base_URL}mobile/index.html#/saturation?userId=")
                        putExtra("title","血氧饱和度")
                        startActivity(this)
                    }
                }
            }
        }
    }

    private fun setLineChart(helper: BaseViewHolder, item: Sp02Entity) {
        // The last reading in the list is the one shown and colour-checked. saturation is a
        // string, and toInt() throws on a value that is not a whole number.
        helper.setText(R.id.avg_text,item.sp02.get(index = item.sp02.size - 1).saturation)
        when{
            // The threshold is exclusive. For example, "94" shows the error icon in amber, while
            // "95" hides the icon and uses the dark grey.
            item.sp02.get(index = item.sp02.size - 1).saturation.toInt() < 95->{
                helper.setGone(R.id.status_error_icon, false)
                    .setTextColor(R.id.avg_text, android.graphics.Color.parseColor("#FFB700"))
            }else->{
                helper.setGone(R.id.status_error_icon, true)
                    .setTextColor(R.id.avg_text, android.graphics.Color.parseColor("#404449"))
            }
        }

        // Each reading's list index becomes its x value, so point i lines up with label i in
        // xBottomData.
        val list = ArrayList<Entry>()
        xBottomData.clear()
        item.sp02.forEachIndexed { index, bloodOxygen ->
            list.add(
                Entry(
                    index.toFloat(),
                    bloodOxygen.saturation.toFloat()

                )
            )
            // Keeps the text before the first space and splits it on "-", then joins the second
            // and third pieces as the label. A createTime with fewer than three dash-separated
            // pieces throws IndexOutOfBoundsException.
            val split = bloodOxygen.createTime.split(" ")[0].split("-")
            xBottomData.add("${split[1]}-${split[2]}")

        }

        helper.itemView.findViewById<YLineChart>(R.id.spo2_chart).run {
            setScaleEnabled(false)
            description.isEnabled = false
            legend.isEnabled = false
            setDrawBorders(false)
            setHighlightPerDragEnabled(false)
            setExtraBottomOffset(4f)
            setBgColor(
                arrayListOf(
                    ChartBackgroundColor(
                        80f, 100f,
                        android.graphics.Color.parseColor(
                            "#33F6B169"
                        )
                    )
                )
            )

            xAxis.apply {
                valueFormatter = IndexAxisValueFormatter(
                    xBottomData
                )
                setDrawAxisLine(false)
                setDrawGridLines(false)
                position = XAxis.XAxisPosition.BOTTOM
                axisMinimum = 0f
                // The visible x range is fixed at indices 0 to 6, which is seven slots. Entries
                // beyond the seventh are still added but fall outside this range.
                axisMaximum = 6f
                textSize = 12f
            }
            axisLeft.apply {
                // The y range is fixed at 70 to 110, with steps of 10, whatever the readings are.
                // Values outside it are drawn beyond the axis bounds.
                axisMinimum = 70f
                granularity = 10f
                gridLineWidth = 1f
                gridColor = android.graphics.Color.parseColor("#8D969D")
                enableGridDashedLine(10f, 10f, 0f)
                axisMaximum = 110f
                setDrawAxisLine(false)
                // The reference line comes from the first entry's lastSaturationAvg and is added
                // only when that string is non-empty, after the line of an earlier bind is dropped.
                removeAllLimitLines()
                // Only the first entry's lastSaturationAvg is consulted. A non-empty value that is
                // not numeric makes toFloat() throw.
                if (item.sp02.get(0).lastSaturationAvg.isNotEmpty()) {
                    val limitLine = LimitLine(
                        item.sp02.get(0)
                            .lastSaturationAvg.toFloat(), ""
                    ).apply {
                        lineWidth = 1f
                        lineColor = android.graphics.Color.parseColor("#8D969D")
                    }
                    addLimitLine(limitLine)
                }

            }

            axisRight.isEnabled = false


            val set1 = LineDataSet(
                list, ""
            )

            set1.apply {
                color = android.graphics.Color.parseColor("#FE9B54")
                // Turns circles off by default. The branch below turns them back on only when
                // there is a single reading, because one entry has no line segment to show.
                mode = LineDataSet.Mode.CUBIC_BEZIER
                setDrawCircles(false)
                lineWidth = 2f
                if (item.sp02.size == 1){
                    setDrawCircles(true)
                    setDrawCircleHole(false)
                    setCircleColor(android.graphics.Color.parseColor("#4BDCD4"))
                    setDrawHorizontalHighlightIndicator(true)
                }else{
                    setDrawCircles(false)
                    setDrawHorizontalHighlightIndicator(false)
                }
                // The alpha is zero, so the highlight lines are drawn but invisible. Selection
                // still fires the listener below.
                highLightColor = android.graphics.Color.parseColor("#00000000")
            }

            // Value labels are turned off at the data level, so individual points show no numbers.
            val data = LineData(set1 as ILineDataSet)

            data.setDrawValues(false)
            this.data = data
            // A new listener replaces the previous one on each bind. Both callbacks only create
            // the markers while the chart's isMarkerAllNull() returns true, so they are built at
            // most once per chart until that check passes again.
            this.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    if (helper.itemView.findViewById<YLineChart>(R.id.spo2_chart).isMarkerAllNull()){
                        createMakerView(helper.itemView.findViewById(R.id.spo2_chart),helper)
                    }
                }

                override fun onNothingSelected() {
                    if (helper.itemView.findViewById<YLineChart>(R.id.spo2_chart).isMarkerAllNull()){
                        createMakerView(helper.itemView.findViewById(R.id.spo2_chart),helper)
                    }
                }

            })

        }
    }

    /**
     * Builds three marker views bound to this chart and installs them on it. YLineMarkView also
     * gets the chart through chartView, and its constructor receives 3.
     */
    private fun createMakerView(lineChar: YLineChart, helper: BaseViewHolder){
        val yLineMarkView = YLineMarkView(
            helper.itemView.context,
            lineChar,
            3
        )
        yLineMarkView.chartView = lineChar

        lineChar.setLineMarkView(
            LineMarkView(
                helper.itemView.context,
                lineChar,
                )
        )
        lineChar.setPointMarkView(
            PointMarkView(
                helper.itemView.context,
            )
        )
        lineChar.setBloodPressureMarkView(
            yLineMarkView
        )
    }
}
