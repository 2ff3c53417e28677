/*
 * Shows the selected relative's blood sugar readings as a bar chart in an elder-mode health panel,
 * with two function buttons under it. requestData asks the shared view model for the home module.
 * createObserver reloads on a "DataChange" event and feeds each successful result into convert.
 * convert picks either the empty layout or the chart layout, and setLineChat fills the text fields
 * and builds and styles the chart. The view must exist when results arrive, because every step
 * looks views up through requireView.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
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
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.BloodSugarEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.YBarChart
import java.text.DecimalFormat

class BloodSugarFragment : BaseElderModelFunctionFragment() {
    override fun dataLayoutHeight(): Int {
        // The dimension is resolved to pixels and then truncated to a whole int.
        return resources.getDimension(R.dimen.dp300).toInt()
    }

    override fun requestData() {
        // The request always targets the relative that is currently selected, not necessarily the
        // logged-in user.
        mViewModel.queryHomeModule(RelativesManger.instance.currentRelative.userId, true)
    }

    override fun createObserver() {
        //数据变化
        LiveEventBus.get("DataChange", Int::class.javaObjectType).observe(this, Observer {
            // Only an event value of 0 triggers a reload, and any other value is ignored.
            when (it) {
                0 -> {
                    requestData()
                }
            }
        })

        mViewModel.mQueryHomeModule.observe(this, Observer { resultState ->
            parseState(resultState, {
                // True only when the selected relative's userId equals the userId stored under the
                // "NotSaveSpKey"/"userId" preference.
                showDataAndFunctionLayout(
                    RelativesManger.instance.currentRelative.userId ==
                            getSpValue(
                                "NotSaveSpKey",
                                "userId",
                                ""
                            )
                )
                // Wrapping the result in a BloodSugarEntity lets convert's type check accept it.
                convert(BloodSugarEntity(it.bloodSugar, RelativesManger.instance.currentRelative.userId))
            }, {
                // A failed request shows its error message as a toast and leaves the current
                // layouts unchanged.
                requireContext().toastyError(it.errorMsg)
            })
        })
    }

    override fun getFunctions(): MutableList<ElderModeFunctionItem> {
        return mutableListOf<ElderModeFunctionItem>().apply {
            // The loop runs for 0 and 1 only, producing exactly two items whose order matches the
            // positions handled in onFunctionClick.
            for (i in 0..1) {
                when (i) {
                    0 -> add(ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data))
                    1 -> add(ElderModeFunctionItem(
                        "录入数据",
                        R.mipmap.elder_mode_health_manager_input_data
                    ))
                    else -> add(ElderModeFunctionItem("暂不支持"))
                }
            }
        }
    }

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        // Positions follow the list order from getFunctions: 0 opens the web interpretation page
        // and 1 opens data entry.
        when (position) {
            0 -> {
                MobclickAgent.onEvent(requireContext(), "6")
                startActivity(Intent(requireContext(), HealthMangerWebActivity::class.java)
                    .putExtra("url", ApiService.base_URL + "mobile/index.html#/bloodGlucose?userId=")
                    .putExtra("title", "血糖")
                )
            }
            1 -> {
                MobclickAgent.onEvent(context, "8")
                // The extra "index" = 2 is passed to the entry screen unchanged.
                startActivity(
                    Intent(requireContext(), DataEntryForElderModeActivity::class.java)
                        .putExtra("index", 2)
                )
            }
            else -> {
                // Reached only for positions other than 0 and 1.
                requireContext().toastyError("暂不支持")
            }
        }
    }

    fun convert(item: MultiItemEntity) {
        // An id above 0 counts as an existing record, so an id of 0 or less shows the empty
        // layout.
        if (item is BloodSugarEntity && item.bloodSugar.id > 0) {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout)
                .layoutParams = FrameLayout.LayoutParams(-1, -1)
            setLineChat(item)
        } else {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // The title is hidden in both branches.
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    private fun setLineChat(item: BloodSugarEntity) {
        requireView().findViewById<TextView>(R.id.avg_data).text =
            item.bloodSugar.averageValue.toString()
        // The fasting value is shown as the raw string, while the average is converted with
        // toString.
        requireView().findViewById<TextView>(R.id.fastingValue_data).text =
            item.bloodSugar.fastingValue
        val data = arrayListOf<BarEntry>()
        // Each slot gets a fixed x index from 0 to 3, so a missing reading leaves a gap instead of
        // shifting the later bars. A non-numeric string makes toFloat throw NumberFormatException.
        if (item.bloodSugar.fastingValue.isNotEmpty()) {
            data.add(BarEntry(0f, item.bloodSugar.fastingValue.toFloat()))
        }
        if (item.bloodSugar.breakfastValue.isNotEmpty()) {
            data.add(BarEntry(1f, item.bloodSugar.breakfastValue.toFloat()))
        }
        if (item.bloodSugar.lunchValue.isNotEmpty()) {
            data.add(BarEntry(2f, item.bloodSugar.lunchValue.toFloat()))
        }
        if (item.bloodSugar.dinnerValue.isNotEmpty()) {
            data.add(BarEntry(3f, item.bloodSugar.dinnerValue.toFloat()))
        }
        requireView().findViewById<YBarChart>(R.id.blood_sugar_chart).apply {
            setScaleEnabled(false)
            description.isEnabled = false
            legend.isEnabled = false
            setDrawBorders(false)
            isHighlightPerDragEnabled = false
            setDrawBarShadow(false)
            extraBottomOffset = 6f.toFloat()
            // Two value ranges, 3.9–7.8 and 3.9–6.1, are handed to YBarChart, each with its own
            // colour.
            setBgColor(
                arrayListOf(
                    ChartBackgroundColor(3.9f, 7.8f, Color.parseColor("#DCF8F7")),
                    ChartBackgroundColor(3.9f, 6.1f, Color.parseColor("#F0FDD6"))
                )
            )
        }
        requireView().findViewById<YBarChart>(R.id.blood_sugar_chart).xAxis.apply {
            valueFormatter = IndexAxisValueFormatter(
                arrayOf(
                    "空腹后",
                    "早餐后",
                    "午餐后",
                    "晚餐后"
                )
            )
            setDrawAxisLine(false)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            // With a range of -0.5 to 3.5, indices 0 to 3 sit half a unit away from each edge, so
            // the outer bars are not cut off. labelCount 4 gives one label per slot.
            axisMinimum = -0.5f
            textSize = 12f
            labelCount = 4
            axisMaximum = 3.5f
        }
        requireView().findViewById<YBarChart>(R.id.blood_sugar_chart).axisLeft.apply {
            // The y range is fixed at 2–22, so the scale stays the same whatever readings are
            // present.
            axisMinimum = 2f
            gridLineWidth = 1f
            gridColor = Color.parseColor("#E0E9F0")
            enableGridDashedLine(10f, 10f, 0f)
            axisMaximum = 22f
            setDrawAxisLine(false)
        }
        requireView().findViewById<YBarChart>(R.id.blood_sugar_chart).axisRight.apply {
            isEnabled = false
        }
        val mFillColor = arrayListOf<Fill>()
        // A Fill with two colours draws each bar as a gradient between them.
        mFillColor.add(
            Fill(
                Color.parseColor("#54ED91"), Color.parseColor("#EAF303")
            )
        )
        val set1 = BarDataSet(data, "")
        set1.valueFormatter = IValueFormatter { value, _, _, _ ->
            DecimalFormat("0.0").format(value)
        }
        set1.fills = mFillColor
        set1.valueTextSize = 12f
        val dataSets = BarData(set1)
        dataSets.setDrawValues(false)
        // Each bar is 0.1 of one x unit wide, which leaves wide gaps between the four slots.
        dataSets.barWidth = 0.1f
        // Assigning data last means the chart draws with all of the settings above already
        // applied.
        requireView().findViewById<YBarChart>(R.id.blood_sugar_chart).data = dataSets
    }

    override fun dataLayoutId(): Int {
        // The base fragment inflates this layout for the data area.
        return R.layout.chart_blood_sugar_layout
    }

}
