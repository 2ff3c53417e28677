/*
 * Renders the breath-rate card of a multi-type list: each bind either shows an empty placeholder
 * or fills a line chart with the entity's readings. convert picks the layout state and hands
 * non-empty data to setLineChart, which writes the latest reading and its status, rebuilds the
 * shared label list, then configures axes, background band, average line and data set. Marker
 * views are attached lazily by createMakerView the first time a point is selected. A click opens
 * the breath web page, but only for the stored user's own data.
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
import com.torsavik.comment.ext.util.isNumber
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
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.BreathEntity
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

class HealthMangerBreathItemProvider : BaseItemProvider<MultiItemEntity>() {
    /**
     * The adapter uses this value to route items of this type to this provider, so it must not
     * clash with other providers in the same adapter.
     */
    override val itemViewType = 131
    override val layoutId = R.layout.chart_breath_layout

    /**
     * Shared by every bind done through this provider instance; setLineChart clears and refills it
     * on each call.
     */
    private val xBottomData = arrayListOf<String>()

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // A null or empty list takes the placeholder branch, so setLineChart can assume at least
        // one reading exists.
        if (item is BreathEntity && !item.breath.isNullOrEmpty()) {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            setLineChart(helper, item)
        } else {
            helper.itemView.findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            helper.itemView.findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }

        // The edit icon is hidden in both branches.
        helper.itemView.findViewById<ImageView>(R.id.edit).gone()
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: MultiItemEntity, position: Int) {
        // The stored userId defaults to an empty string, so data whose owner differs from the
        // stored user is ignored.
        if (data !is BreathEntity || data.currentUserId != getSpValue("NotSaveSpKey", "userId", "")) {
            return
        }
        (helper.itemView.context).startActivity(
            Intent(
                helper.itemView.context,
                HealthMangerWebActivity::class.java
            ).putExtra(
                "url",
                ApiService.base_URL + "mobile/index.html#/breath?userId="
            ).putExtra("title", "呼吸")
        )
    }

    /**
     * Assumes a non-empty breath list; the last element is treated as the current reading.
     */
    private fun setLineChart(helper: BaseViewHolder, item: BreathEntity) {
        item.breath.get(item.breath.size - 1).apply {
            helper.setText(R.id.current_breath_tv, this.respiratoryRate)
            // respiratoryRate is parsed as a whole number, so a value that is not an integer
            // string throws NumberFormatException here.
            respiratoryRate.toInt().let {
                // Both bounds are inclusive: 12 and 20 count as in range, 21 takes the high branch
                // and 11 the low one.
                if (12 <= it && 20 >= it) {
                    helper.itemView.findViewById<ImageView>(R.id.current_breath_iv)
                        .setBackgroundResource(R.mipmap.temperature_right)
                    helper.setText(R.id.breath_status_tv, "正常")
                } else {
                    if (respiratoryRate.toInt() > 20) {
                        helper.itemView.findViewById<ImageView>(R.id.current_breath_iv)
                            .setBackgroundResource(R.mipmap.temperature_high)
                        helper.setText(R.id.breath_status_tv, "过速")

                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.current_breath_iv)
                            .setBackgroundResource(R.mipmap.temperature_low)
                        helper.setText(R.id.breath_status_tv, "过缓")

                    }

                }
            }
        }


        val entries: MutableList<Entry> = ArrayList()

        // Labels are rebuilt for the entries of this bind only
        xBottomData.clear()
        for (index in item.breath.indices) {
            val e = item.breath[index]
            // The x value is the list index, not a time, so the points are evenly spaced whatever
            // their timestamps.
            entries.add(Entry(index.toFloat(), e.respiratoryRate.toFloat()))
            // Keeps only the month and day of createTime: a "yyyy-MM-dd HH:mm:ss" value gives
            // "MM-dd". A value without two dashes in its date part throws
            // IndexOutOfBoundsException.
            val dateParts = e.createTime.split(" ")[0].split("-")
            xBottomData.add("${dateParts[1]}-${dateParts[2]}")

        }
        helper.itemView.findViewById<YLineChart>(R.id.breath_chart).run {
            this.setScaleEnabled(false)
            this.description.isEnabled = false
            this.legend.isEnabled = false
            this.setDrawBorders(false)
            this.setHighlightPerDragEnabled(false)
            this.extraBottomOffset = 4f
            // The shaded band covers 12 to 20, the same range convert treats as in range.
            this.setBgColor(
                arrayListOf(
                    ChartBackgroundColor(
                        12f,
                        20f,
                        Color.parseColor("#773FE59D")
                    )
                )
            )

            this.xAxis.apply {
                valueFormatter = IndexAxisValueFormatter(xBottomData)
                setDrawAxisLine(false)
                setDrawGridLines(false)
                axisMinimum = 0f
                // The fixed range 0 to 6 makes room for seven index positions; with scaling
                // disabled, points at higher indices fall outside the drawn range.
                axisMaximum = 6f
                textSize = 12f
                position = XAxis.XAxisPosition.BOTTOM

            }
            // Draws a reference line at the latest entry's lastRespiratoryRateAvg when it is
            // numeric, and at 18 otherwise.
            val llXAixs = LimitLine(
                (if (item.breath.get(item.breath.size - 1).lastRespiratoryRateAvg.isNumber()) item.breath.get(
                    item.breath.size - 1
                ).lastRespiratoryRateAvg.toFloat() else 18f), ""
            ).apply {
                lineColor = Color.parseColor("#8D969D")
            }

            this.axisLeft.apply {
                axisMinimum = 8f
                setDrawGridLines(false)
                axisMaximum = 24f
                // With a minimum of 8 and a maximum of 24, a step of 4 gives the labels 8, 12, 16,
                // 20 and 24.
                granularity = 4f
                setDrawAxisLine(false)
                // The chart view is reused when rows are recycled, so old limit lines are removed
                // before the new one is added, otherwise they would pile up.
                removeAllLimitLines()
                addLimitLine(llXAixs)
            }


            this.axisRight.apply {
                isEnabled = false

            }

            val lineDataSet = LineDataSet(entries, "")
            lineDataSet.apply {
                color = Color.parseColor("#FE9B54")
                mode = LineDataSet.Mode.CUBIC_BEZIER
                setDrawCircles(false)
                lineWidth = 2f
                // A single point cannot form a line, so it is drawn as a filled circle instead.
                if (item.breath.size == 1) {
                    setDrawCircles(true)
                    setDrawCircleHole(false)
                    setCircleColor(Color.parseColor("#4BDCD4"))
                    setDrawHorizontalHighlightIndicator(true)
                } else {
                    setDrawCircles(false)
                    setDrawHorizontalHighlightIndicator(false)
                }

                // A fully transparent highlight color hides the library's own crosshair, leaving
                // selection feedback to the custom markers.
                this.highLightColor = Color.parseColor("#00000000")
            }
            val lineData = LineData(lineDataSet)
            lineData.setDrawValues(false)
            helper.itemView.findViewById<YLineChart>(R.id.breath_chart).data = lineData
            helper.itemView.findViewById<YLineChart>(R.id.breath_chart).apply {
                setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                    override fun onValueSelected(e: Entry, h: Highlight) {
                        // Markers are created only while none are set, so repeated selections
                        // reuse the first set rather than building new views each time.
                        if (helper.itemView.findViewById<YLineChart>(R.id.breath_chart).isMarkerAllNull()) {
                            createMakerView(
                                helper.itemView.findViewById<YLineChart>(R.id.breath_chart),
                                helper
                            )
                        }
                    }

                    override fun onNothingSelected() {
                    }
                })
            }
        }
    }

    /**
     * Builds the line, point and target markers for the chart, all sharing the row's context, and
     * registers them on it.
     */
    private fun createMakerView(lineChart: YLineChart, helper: BaseViewHolder) {
        val lineTargetMarkView =
            YLineMarkView(helper.itemView.context, lineChart, 5)
        lineTargetMarkView.chartView = lineChart
        lineChart.setLineMarkView(LineMarkView(helper.itemView.context, lineChart))
        lineChart.setPointMarkView(PointMarkView(helper.itemView.context))
        lineChart.setBloodPressureMarkView(lineTargetMarkView)
    }
}
