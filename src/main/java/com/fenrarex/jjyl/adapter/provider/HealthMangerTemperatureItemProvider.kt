/*
 * Binds a health-list item to a temperature card: a status summary of the newest reading plus a
 * bar chart of all readings. The adapter routes items to this provider by itemViewType, then calls
 * convert, which picks either the empty layout or the chart layout and decides whether the edit
 * icon shows. setLineChat fills the text and the chart, rebuilding the shared xBottomData label
 * list on each call. Taps on the card and on the edit icon open other screens, and the card tap is
 * gated on the stored user id.
 */
package com.fenrarex.jjyl.adapter.provider

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import com.fenrarex.jjyl.app.Constants
import android.widget.ImageView
import android.view.View
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.Fill
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.TemperatureEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.YBarChart
import com.fenrarex.jjyl.weight.YBarMarkView
import com.github.mikephil.charting.components.YAxis

/**
 *  体温
 */
class HealthMangerTemperatureItemProvider : BaseItemProvider<MultiItemEntity>() {
    /**
     * Must equal the type the adapter assigns to temperature items, or this provider is never
     * chosen for them.
     */
    override val itemViewType: Int
        get() = Constants.ChartViewType.TYPE_TEMPERATURE
    override val layoutId: Int
        get() = R.layout.chart_temperature_layout

    /**
     * Shared by every item this provider binds; setLineChat clears and refills it, and the x-axis
     * formatter reads it.
     */
    private val xBottomData :ArrayList<String> = ArrayList()


    init {
        // Without this registration, taps on the edit icon would not reach onChildClick.
        addChildClickViewIds(R.id.edit)
    }
    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: MultiItemEntity,
        position: Int
    ) {
        when (view.id) {
            R.id.edit -> {
                // The "index" extra reuses this provider's view type, TYPE_TEMPERATURE.
                helper.itemView.context.startActivity(
                    Intent(helper.itemView.context, DataEntryActivity::class.java).putExtra(
                        "index",
                        Constants.ChartViewType.TYPE_TEMPERATURE)
                )
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        //跳转到详情
        if (data is TemperatureEntity) {
            // Opens the detail page only when the item's user matches the user id stored in
            // preferences; for anyone else, or when nothing is stored and the id is not empty, the
            // tap does nothing.
            if (data.currentUserId == getSpValue("NotSaveSpKey", "userId", "")) {
                helper.itemView.context.startActivity(
                    Intent(helper.itemView.context, HealthMangerWebActivity::class.java)
                        .putExtra("url", "${ApiService.base_URL}mobile/index.html#/temperature?userId=")
                        .putExtra("title", "体温")
                )
            }

        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // True for any TemperatureEntity, even one with no readings, so the user's own empty card
        // still shows the edit icon.
        val hasData = item is TemperatureEntity
        // An item of another type, or one with an empty reading list, shows the empty layout, and
        // no chart is drawn.
        if (item is TemperatureEntity && item.temperature.isNotEmpty()) {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()

            setLineChat(helper, item)

        } else {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // Uses the same stored-id check as onClick, so the edit icon appears only on the current
        // user's card.
        if (hasData && (item as TemperatureEntity).currentUserId == getSpValue("NotSaveSpKey", "userId", "")){
            helper.itemView.findViewById<ImageView>(R.id.edit).visible()
        }else{
            helper.itemView.findViewById<ImageView>(R.id.edit).gone()
        }
    }

    private fun setLineChat(helper: BaseViewHolder, item: TemperatureEntity) {
        // The last list element is shown as the current reading, and the list is non-empty because
        // convert checked it.
        val temperatureObj = item.temperature[item.temperature.size - 1]
        helper.setText(R.id.current_temperature_tv, temperatureObj.temperature)
        if (temperatureObj.temperature.toDouble() >= 36.1 && temperatureObj.temperature.toDouble() <= 37.2) {
            helper.itemView.findViewById<ImageView>(R.id.current_temperature_iv)
                .setBackgroundResource(R.mipmap.temperature_right)
            helper.setText(R.id.status, "正常")
        } else if (temperatureObj.temperature.toDouble() >= 37.2) {
            helper.itemView.findViewById<ImageView>(R.id.current_temperature_iv)
                .setBackgroundResource(R.mipmap.temperature_high)
            helper.setText(R.id.status, "偏高")
        } else {
            helper.itemView.findViewById<ImageView>(R.id.current_temperature_iv)
                .setBackgroundResource(R.mipmap.temperature_low)
            helper.setText(R.id.status, "偏低")
        }

        //数据 体温
        val temperatureEntries = ArrayList<BarEntry>()
        // Cleared first so labels from a previously bound item do not remain in the formatter's
        // list.
        xBottomData.clear()
        // Bar x positions are list indices 0, 1, 2 and so on, so bar i is labelled by
        // xBottomData[i].
        item.temperature.forEachIndexed { index, temperature ->
            temperatureEntries.add(
                BarEntry(
                    index.toFloat(), temperature.temperature.toFloat()
                )
            )
            // Keeps the month and day from a "yyyy-MM-dd HH:mm:ss" style createTime, giving
            // "MM-dd". A date with fewer than three dash-separated parts throws.
            xBottomData.add(temperature.createTime.split(" ")[0].split("-")[1] +"-"+
                    temperature.createTime.split(" ")[0].split("-")[2]
            )
        }

        helper.itemView.findViewById<YBarChart>(R.id.temperature_chart).run {
            //禁止缩放
            this.setScaleEnabled(false)
            this.description.isEnabled = false
            this.legend.isEnabled = false //设置图例
            this.setDrawBorders(false) //设置边线
            this.setHighlightPerDragEnabled(false)
            this.setDrawBarShadow(false)
            this.setExtraBottomOffset(4f)
            val backgroundColor = arrayOf(
                ChartBackgroundColor(36.1f, 37.2f,Color.parseColor("#33FCED76")))

            // The band spans 36.1 to 37.2, the same range the status text treats as normal.
            this.setBgColor(arrayListOf(*backgroundColor))
        }
        //x轴设置
        helper.itemView.findViewById<YBarChart>(R.id.temperature_chart).let {
            val xAxis = it.xAxis
            xAxis.valueFormatter = IndexAxisValueFormatter(xBottomData)
            //设置x轴显示位置
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            // Together with axisMaximum 6.5, this frames index positions 0 to 6 with half a slot
            // of padding on each side. Scaling is disabled, so that window stays fixed.
            xAxis.axisMinimum = -0.5f
            xAxis.textSize = 12f
            xAxis.axisMaximum = 6.5f
        }
        // Draws an unlabelled reference line at 37 on the left axis.
        val average = LimitLine(37f, "")
        average.lineColor = Color.parseColor("#8D969D")

        //设置y轴参数
        helper.itemView.findViewById<YBarChart>(R.id.temperature_chart).let {
            val leftAxis: YAxis = it.axisLeft
            //设置右侧Y轴
            val rightAxis: YAxis = it.axisRight

            // The fixed range of 32 to 42 keeps the scale the same for every item instead of
            // fitting it to the data.
            leftAxis.axisMinimum = 32f
            leftAxis.gridLineWidth = 2f //网格线的宽度
            leftAxis.gridColor = Color.parseColor("#E0E9F0")
            leftAxis.enableGridDashedLine(10f,10f,0f)
            leftAxis.axisMaximum = 42f
            leftAxis.setDrawAxisLine(false)//不设置y轴线
            leftAxis.addLimitLine(average)//警戒线

            rightAxis.isEnabled = false //禁止右侧Y轴
        }

        // A single data set with one gradient fill, so all bars share the same colours.
        val blackSet = BarDataSet(temperatureEntries, "");
        val gradientColors = ArrayList<Fill>()
        gradientColors.add(
            Fill(
                Color.parseColor("#FFF8F15A"),
                Color.parseColor("#FFF6D717")
            )
        )
        //柱状图
        blackSet.fills = gradientColors
        val dataSets = arrayOf<IBarDataSet>(blackSet)
        val barData = dataSets.let { BarData(*it) }


        //点击数据显示
        val iAxisValueFormatter = IAxisValueFormatter { value, _ ->
            value.toString() + "℃"
        }
        val markerView = YBarMarkView(helper.itemView.context, iAxisValueFormatter, helper.itemView.findViewById(R.id.temperature_chart) as BarChart)

        // The marker is given its chart again here as well as through the constructor.
        markerView.chartView = helper.itemView.findViewById<YBarChart>(R.id.temperature_chart)

        helper.itemView.findViewById<YBarChart>(R.id.temperature_chart).marker = markerView
        //显示数据
        blackSet.valueTextSize = 12f
        // Values are not drawn above the bars, so the valueTextSize set just before has no visible
        // effect.
        barData.setDrawValues(false)
        // Each x slot is 1 unit wide, so a 0.2 bar fills one fifth of it.
        barData.barWidth = 0.2f
        helper.itemView.findViewById<YBarChart>(R.id.temperature_chart).data = barData
    }
}
