/*
 * Shows a family's daily routine (active time, wake-up time, sleep time, sleep duration and number
 * of night wakings) for a day, a week or a month, chosen by the "type" argument. Each mode turns
 * an offset counter into a date or date range, shows that range, and sends a JSON query through
 * the view model. The observers in createObserver write each result into the views. Day and month
 * results fill one details panel, while week results rebuild a table and two bar charts. The week
 * observer reads the lateinit chart layouts, so initWeekChartViews must have run before a week
 * result arrives.
 */
package com.fenrarex.jjyl.ui.health

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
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
import com.github.mikephil.charting.utils.Fill
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLRadioButton
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel
import com.fenrarex.jjyl.weight.YBarMarkView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 家庭作息
 */
class FamilyScheduleFragment : BaseFragment<HealthManagementViewModel>() {

    //0日  1周  2月
    val type: Int by lazy {
        // Falls back to 0 (day) when the key is absent. requireArguments throws if the fragment
        // has no arguments bundle, and newInstance always supplies one.
        requireArguments().getInt("type", 0)
    }
    companion object {
        @JvmStatic
        fun newInstance(dayOrMonth: Int) = FamilyScheduleFragment().apply {
            arguments = Bundle().apply {
                putInt("type", dayOrMonth)
            }
        }
    }

    /**
     * Month offset from the current month: 0 is this month and -1 is last month. It has no bound
     * in either direction.
     */
    private var currentMonthIndex = 0

    /**
     * Day offset from today. It starts at -1, so the first request is for yesterday, and the next
     * button never lets it rise above -1.
     */
    private var currentDayIndex = -1

    /**
     * Week offset from the current Monday-based week: 0 is this week and -1 is the week before.
     */
    private var currentWeekIndex = 0

    /**
     * 初始化view
     */
    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * 懒加载
     */
    override fun lazyLoadData() {
        // Each branch reads its own offset counter, so the first load uses the initial values:
        // yesterday, this week or this month.
        when (type) {
            0 -> calculateDayAndRequestData()
            1 -> calculateWeekAndRequestData()
            2 -> calculateMonthAndRequestData()
        }
    }

    override fun onLazyAfterView() {
        super.onLazyAfterView()
        // Day and month share one details layout and differ only in their texts, while week mode
        // swaps in a separate layout.
        val isDayOrMonth = type == 0 || type == 2
        if (isDayOrMonth) {
            if (type == 0) {
                view!!.findViewById<TextView>(R.id.day_or_month_details_title_tv).text = "每日家庭作息"
                view!!.findViewById<TextView>(R.id.active_time_des_tv).text = "家庭活跃时长"
            }
            // Within this branch, type can only be 2 (month) here.
            if (type != 0) {
                view!!.findViewById<TextView>(R.id.day_or_month_details_title_tv).text = "每月家庭作息"
            }
            view!!.findViewById<BLLinearLayout>(R.id.day_or_month_details_layout).visible()
            view!!.findViewById<BLLinearLayout>(R.id.week_details_layout).gone()
        }
        if (!isDayOrMonth) {
            view!!.findViewById<BLLinearLayout>(R.id.day_or_month_details_layout).gone()
            view!!.findViewById<BLLinearLayout>(R.id.week_details_layout).visible()
            initWeekChartViews()
            // Adds the header row as the first table line. The week observer clears the table and
            // re-adds this header on every response.
            addWeakTableView(
                "日期",
                "起床时间",
                "入睡时间",
                "休息时长",
                "起夜次数"
            )
        }
    }

    /**
     * 点击事件
     */
    override fun onViewClick() {
        view!!.findViewById<BLRadioButton>(R.id.week_chart_rb).setOnClickListener {
            switchWeekChartOrTable(0)
        }
        view!!.findViewById<BLRadioButton>(R.id.week_table_rb).setOnClickListener {
            switchWeekChartOrTable(1)
        }
        // Only the day offset is capped, at -1 on the forward side. The week and month offsets can
        // move any distance into the past or the future.
        setOnclickNoRepeat(view!!.findViewById<FrameLayout>(R.id.time_select_pre_btn),
            view!!.findViewById<FrameLayout>(R.id.time_select_next_btn)) {
            when (it.id) {
                R.id.time_select_pre_btn -> {
                    if (type == 0) {
                        currentDayIndex--
                        calculateDayAndRequestData()
                    } else if (type == 1) {
                        currentWeekIndex--
                        calculateWeekAndRequestData()
                    } else if (type == 2) {
                        currentMonthIndex--
                        calculateMonthAndRequestData()
                    }
                }
                R.id.time_select_next_btn -> {
                    if (type == 0) {
                        // At -1 the shown day is yesterday, so moving forward would reach today,
                        // which the code refuses with a toast.
                        if (currentDayIndex == -1) {
                            toastyInfo(requireContext(), "您最多只能查看到昨天的数据")
                            return@setOnclickNoRepeat
                        }
                        currentDayIndex++
                        calculateDayAndRequestData()
                    } else if (type == 1) {
                        currentWeekIndex++
                        calculateWeekAndRequestData()
                    } else if (type == 2) {
                        currentMonthIndex++
                        calculateMonthAndRequestData()
                    }
                }
            }
        }
    }

    /**
     * 0 checks the chart button and shows the chart layout, and 1 does the same for the table.
     * Both buttons are set explicitly, so the pair stays mutually exclusive. Other values change
     * nothing.
     */
    private fun switchWeekChartOrTable(showsId: Int) {
        when (showsId) {
            0 -> {
                view!!.findViewById<BLRadioButton>(R.id.week_chart_rb).isChecked = true
                view!!.findViewById<BLRadioButton>(R.id.week_table_rb).isChecked = false
                view!!.findViewById<LinearLayout>(R.id.week_chart_layout).visible()
                view!!.findViewById<LinearLayout>(R.id.week_table_layout).gone()
            }
            1 -> {
                view!!.findViewById<BLRadioButton>(R.id.week_chart_rb).isChecked = false
                view!!.findViewById<BLRadioButton>(R.id.week_table_rb).isChecked = true
                view!!.findViewById<LinearLayout>(R.id.week_chart_layout).gone()
                view!!.findViewById<LinearLayout>(R.id.week_table_layout).visible()
            }
        }
    }

    /**
     * These are assigned only in initWeekChartViews, which runs in week mode. Reading one before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var fallToSleepTimeChartLayout: View
    private lateinit var sleepDurationChartLayout: View
    private lateinit var wakeUpTimeChartLayout: View
    private lateinit var wakeUpTimesChartLayout: View

    /**
     * 初始化每周 -- 图形控件
     **/
    private fun initWeekChartViews() {
        (1..4).forEach { index ->
            when (index) {
                1 -> {
                    wakeUpTimeChartLayout = createWeakChartView(
                        R.mipmap.family_schedule_wake_up_ic,
                        "起床时间",
                        "每日起床时间",
                        "上周平均起床时间"
                    )
                }
                2 -> {
                    fallToSleepTimeChartLayout = createWeakChartView(
                        R.mipmap.family_schedule_sleep_ic,
                        "入睡时间",
                        "每日入睡时间",
                        "上周平均入睡时间"
                    )
                }
                3 -> {
                    sleepDurationChartLayout = createWeakChartView(
                        R.mipmap.family_schedule_sleep_duration_ic,
                        "休息时长",
                        "每日休息时长",
                        "上周平均休息时长"
                    )
                }
                4 -> {
                    wakeUpTimesChartLayout = createWeakChartView(
                        R.mipmap.family_schedule_wake_up_times_ic,
                        "起夜次数",
                        "每日起夜次数",
                        "上周平均起夜次数"
                    )
                }
            }
        }
        // Only the sleep-duration and night-waking charts are attached to the layout, and only
        // these two get data in the week observer.
        view!!.findViewById<LinearLayout>(R.id.week_chart_layout).apply {
            addView(sleepDurationChartLayout)
            addView(wakeUpTimesChartLayout)
        }
    }

    /**
     * 创建 每周-图形化数据View
     **/
    private fun createWeakChartView(
        @DrawableRes moduleIc: Int,
        title: String,
        des: String,
        averageDes: String
    ): View {
        // The view is inflated without a parent, so layout params from the XML root are not
        // applied and are set explicitly below.
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_family_schedule_week_chart_layout, null)
        Glide.with(requireContext()).load(moduleIc)
            .into(view.findViewById<ImageView>(R.id.week_chart_module_title_iv))
        view.findViewById<TextView>(R.id.week_chart_module_title_tv).text = title
        view.findViewById<TextView>(R.id.everyday_time_des_tv).text = des
        view.findViewById<TextView>(R.id.last_week_average_time_des_tv).text = averageDes
        view.findViewById<BarChart>(R.id.bar_chart).setNoDataText("暂无可用的图表数据")
        initBarChart(view.findViewById(R.id.bar_chart))
        // Each chart card gets a fixed height of dp300 and a top gap of dp10.
        view.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            view.resources.getDimension(R.dimen.dp300).toInt()
        ).apply {
            topMargin = view.resources.getDimension(R.dimen.dp10).toInt()
        }
        return view
    }

    private fun initBarChart(barChart: BarChart) {

        // Scaling is on, highlighting by drag is off, and no legend, description or border is
        // drawn.
        barChart.setScaleEnabled(true)
        //设置描述文本
        barChart.description.isEnabled = false
        //设置提示框
        barChart.legend.isEnabled = false
        barChart.setDrawBorders(false)
        //拖拽规则
        barChart.isHighlightPerDragEnabled = false
        //绘制阴影
        barChart.setDrawBarShadow(false)
        barChart.extraBottomOffset = 4f

        barChart.xAxis.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            // The range -0.5..6.5 gives seven slots centred on the indices 0..6, one per day of a
            // week. For example, the bar at index 3 sits in the middle of the fourth slot.
            axisMinimum = -0.5f
            textSize = 12f
            axisMaximum = 6.5f
        }

        barChart.axisLeft.apply {
            axisMinimum = 0f //y轴左边的最小值
            gridLineWidth = 1f //格网线的宽度（绘制水平线）
            gridColor = resources.getColor(R.color.colorPrimary) //格网线颜色
            enableGridDashedLine(10f, 10f, 0f) //将y轴格线设置为虚线样式
            // The left axis is fixed to the range 0..12 and does not scale to the data.
            axisMaximum = 12F
            setDrawAxisLine(false)
        }
        barChart.axisRight.isEnabled = false
    }

    /**
     * Each ChartData becomes a bar at its list index, and its time string becomes the x label at
     * that index. averageValue is drawn as a horizontal limit line. type 4 selects a count-style
     * marker, and every other value selects an hours-style marker.
     */
    internal fun setBarChartData(barChart: BarChart, dataMap: List<ChartData>, type: Int, averageValue: Float = 0f) {
        val barEntrys = mutableListOf<BarEntry>()
        val xValues = mutableListOf<String>()
        dataMap.forEachIndexed { index, chartData ->
            barEntrys.add(BarEntry(index.toFloat(), chartData.chartValue))
            xValues.add(chartData.time)
        }
        barChart.xAxis.valueFormatter = IndexAxisValueFormatter(xValues)
        //设置平均值
        barChart.axisLeft.apply {
            // Clearing first keeps only one average line when the same chart receives new data
            // after navigation.
            removeAllLimitLines()
            addLimitLine(LimitLine(averageValue, "").apply { lineColor = Color.parseColor("#FF6A54") })
        }

        val barDataSet = BarDataSet(barEntrys, "")
        barDataSet.setFills(listOf(
            Fill(Color.parseColor("#26E75F"), Color.parseColor("#7EF521"))
        ))
        val barData = BarData(barDataSet)
        // The marker formats the touched value. For type 3 a value of 7.5 shows as "7.5小时". For
        // type 4 the value is truncated, so 2.0 shows as "2次".
        if (type != 4) {
            val markView =
                YBarMarkView(requireContext(), IAxisValueFormatter { value, axis -> "${value}小时" }, barChart)
            markView.chartView = barChart
            barChart.marker = markView
        } else {
            val markView = YBarMarkView(requireContext(), IAxisValueFormatter { value, axis -> "${value.toInt()}次" }, barChart)
            markView.chartView = barChart
            barChart.marker = markView
        }
        barDataSet.valueTextSize = 12f
        barData.setDrawValues(false)
        // Each bar spans 0.2 of one x unit, leaving wide gaps between the seven slots.
        barData.barWidth = 0.2f
        barChart.data = barData
        // Requests a redraw from any thread so the new data is shown.
        barChart.postInvalidate()
    }

    /**
     * One bar: the x-axis label text and the bar height.
     */
    data class ChartData(
        val time: String,
        val chartValue: Float
    )

    /**
     * 添加每周数据 -- 表格数据
     **/
    internal fun addWeakTableView(
        date: String,
        wakeUpTime: String,
        sleepTime: String,
        sleepDuration: String,
        wakeUpTimes: String
    ) {
        /**
         * Each row is inflated without a parent and given a fixed height of dp40 before it is
         * added.
         */
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.item_family_schedule_week_table_layout,
            null
        ).apply {
            findViewById<TextView>(R.id.date_tv).text = date
            findViewById<TextView>(R.id.wake_up_time_tv).text = wakeUpTime
            findViewById<TextView>(R.id.fall_into_sleep_time_tv).text = sleepTime
            findViewById<TextView>(R.id.sleep_duration_tv).text = sleepDuration
            findViewById<TextView>(R.id.wake_up_times_tv).text = wakeUpTimes
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimension(R.dimen.dp40).toInt()
            )
        }
        /**
         * Rows are appended in call order, so the header must be added before the data rows.
         */
        getView()!!.findViewById<LinearLayout>(R.id.week_table_layout).addView(view)
    }

    /**
     * 创建网络请求监听状态
     */
    override fun createObserver() {
        super.createObserver()
        // Fills the shared details panel with one day's values as returned, and shows the error
        // message on failure.
        mViewModel.mFamilyActiveDay.observe(this, Observer {
            parseState(it, {
                view!!.findViewById<TextView>(R.id.active_time_tv).text = it.activeTime
                view!!.findViewById<TextView>(R.id.wake_up_time_tv).text = it.riseTime
                view!!.findViewById<TextView>(R.id.fall_into_sleep_time_tv).text = it.bedTime
                view!!.findViewById<TextView>(R.id.sleep_duration_tv).text = it.sleepingTime
                view!!.findViewById<TextView>(R.id.wake_up_times_tv).text = it.awakeTimes
            }, {
                toastyError(requireContext(), it.errorMsg)
            })
        })
        mViewModel.mFamilyActiveWeek.observe(this, Observer {
            parseState(it, {
                // Clearing first and re-adding the header keeps rows from a previous week from
                // piling up when the user navigates.
                view!!.findViewById<LinearLayout>(R.id.week_table_layout).removeAllViews()
                addWeakTableView(
                    "日期",
                    "起床时间",
                    "入睡时间",
                    "休息时长",
                    "起夜次数"
                )
                val sleepDurationList = mutableListOf<ChartData>()
                val wakeUpTimesList = mutableListOf<ChartData>()
                for (row in it.rows) {
                    addWeakTableView(
                        row.createTime,
                        row.riseTime,
                        row.bedTime,
                        row.sleepingTime.toString(),
                        row.awakeTimes
                    )
                    // The table shows sleepingTime as text, while the chart plots the same value
                    // as a float.
                    sleepDurationList.add(ChartData(row.createTime, row.sleepingTime.toFloat()))
                    // A non-numeric waking count is plotted as 0, while the table still shows the
                    // original text.
                    val isRow = row.awakeTimes.isNumber()
                    if (isRow) {
                        wakeUpTimesList.add(ChartData(row.createTime, row.awakeTimes.toFloat()))
                    }
                    if (!isRow) {
                        wakeUpTimesList.add(ChartData(row.createTime, 0f))
                    }
                    // This is overwritten on each row, so the last row's lastActiveAvg is what
                    // stays displayed.
                    view!!.findViewById<TextView>(R.id.active_time_tv).text = row.lastActiveAvg
                }
                // With no rows, both charts get empty data and an average line at the default of
                // 0, and the active time resets to zero.
                if (it.rows.isEmpty()) {
                    view!!.findViewById<TextView>(R.id.active_time_tv).text = "0小时0分钟"
                    setBarChartData(sleepDurationChartLayout.findViewById(R.id.bar_chart), sleepDurationList, 3)
                    setBarChartData(wakeUpTimesChartLayout.findViewById(R.id.bar_chart), wakeUpTimesList, 4)
                }
                // The average lines come from the first row's lastSleepAvg and lastAwakeCount.
                if (it.rows.isNotEmpty()) {
                    setBarChartData(
                        sleepDurationChartLayout.findViewById(R.id.bar_chart),
                        sleepDurationList,
                        3,
                        it.rows[0].lastSleepAvg.toFloat()
                    )
                    setBarChartData(
                        wakeUpTimesChartLayout.findViewById(R.id.bar_chart),
                        wakeUpTimesList,
                        4,
                        it.rows[0].lastAwakeCount.toFloat()
                    )
                }
            }, {
                toastyError(requireContext(), it.errorMsg)
            })
        })
        // Month results are averages and fill the same text views that day mode uses.
        mViewModel.mFamilyActiveMonth.observe(this, Observer {
            parseState(it, {
                view!!.findViewById<TextView>(R.id.active_time_tv).text = it.activeAvg
                view!!.findViewById<TextView>(R.id.wake_up_time_tv).text = it.avgRiseTime
                view!!.findViewById<TextView>(R.id.fall_into_sleep_time_tv).text = it.avgBedTime
                view!!.findViewById<TextView>(R.id.sleep_duration_tv).text = it.avgSleepingTime
                view!!.findViewById<TextView>(R.id.wake_up_times_tv).text = it.awakeTimes
            }, {
                toastyError(requireContext(), it.errorMsg)
            })
        })
    }

    override fun layoutId(): Int {
        return R.layout.fragment_family_schedule
    }

    override fun initImmersionBar() {
    }

    override fun initData() {
    }

    /**
     * Starts from now and shifts by the day offset. With the initial -1 this gives yesterday,
     * shown as yyyy/MM/dd and sent as yyyy-MM-dd.
     */
    private fun calculateDayAndRequestData() {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, currentDayIndex * 1)
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        view!!.findViewById<TextView>(R.id.time_select_tv).text = simpleDateFormat.format(calendar.time)

        val ymdSimple = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        mViewModel.querySleepByDay(RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            hashMapOf<String, Any>().apply {
                // The user id is read from shared preferences, with an empty string when none is
                // stored.
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                put("createTime", ymdSimple.format(calendar.time))
            }.toJson()
        ))
    }

    private fun calculateWeekAndRequestData() {
        val calendar = Calendar.getInstance()
        // Monday is made the week start so that setting DAY_OF_WEEK below resolves within a
        // Monday-based week. Moving by offset*7 days first lands inside the target week, so -1
        // selects last week's Monday.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.add(Calendar.DATE, currentWeekIndex * 7)
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        val beginTime = calendar.time
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek + 6)
        val endTime = calendar.time
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        view!!.findViewById<TextView>(R.id.time_select_tv).text =
            "${simpleDateFormat.format(beginTime)}--${simpleDateFormat.format(endTime)}"
        val ymdSimple = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        mViewModel.querySleepByWeek(RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            hashMapOf<String, Any>().apply {
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                put("createTimeBegin", ymdSimple.format(beginTime))
                put("createTimeEnd", ymdSimple.format(endTime))
                // Page 1 with size 20 requests a single page, which is enough for the days of one
                // week.
                put("pageNum", 1)
                put("pageSize", 20)
            }.toJson()
        ))
    }

    private fun calculateMonthAndRequestData() {
        val calendar = Calendar.getInstance()
        // Moves to day 1 of the shifted month. A month value outside 0..11 is normalised by the
        // lenient Calendar, so January with offset -1 becomes December of the previous year.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + currentMonthIndex * 1,
            1
        )
        val beginTime = calendar.time
        // Rolling day 1 back by one wraps to the last day of the same month without changing the
        // month. For example, 1 February becomes 28 or 29 February.
        calendar.roll(Calendar.DAY_OF_MONTH, -1)
        val endTime = calendar.time
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        view!!.findViewById<TextView>(R.id.time_select_tv).text =
            "${simpleDateFormat.format(beginTime)}--${simpleDateFormat.format(endTime)}"
        val ymdSimple = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        mViewModel.querySleepByMonth(RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            hashMapOf<String, Any>().apply {
                // The query sends the month's first and last dates as the range, using the same
                // paging as the week query.
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                put("createTimeBegin", ymdSimple.format(beginTime))
                put("createTimeEnd", ymdSimple.format(endTime))
                put("pageNum", 1)
                put("pageSize", 20)
            }.toJson()
        ))
    }
}
