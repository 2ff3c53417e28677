/*
 * Shows the user's diet for today: a horizontal strip of the current month's days, a calorie
 * summary header, and a meal list grouped into breakfast, lunch and dinner. initData fills the day
 * strip and asks DietViewModel for today's analysis and intake, both keyed by the userId read from
 * shared preferences. createObserver turns the intake reply into header and item rows, and hands
 * the analysis reply to DietAnalysisObserver. dietAnalysisUi paints one analysis gauge from a
 * state code. A click opens the diet_record_layout overlay, and back closes it before it can leave
 * the activity.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DietRecordAdapter
import com.fenrarex.jjyl.adapter.TimeAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.EveryMealRecordInfoEntity
import com.fenrarex.jjyl.entity.FoodNutrientEntity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.viewmodel.DietViewModel
import com.fenrarex.jjyl.weight.CenterLayoutManager
import com.fenrarex.jjyl.weight.CircularArcProgressView
import com.fenrarex.jjyl.weight.ProgressView
import kotlinx.android.synthetic.main.activity_diet_record.*

import java.text.DecimalFormat

class DietRecordActivity : BaseActivity<DietViewModel>() {
    private val mTimeAdapter by lazy { TimeAdapter() }
    /**
     * Backing list for mDietRecordAdapter; the intake observer appends title and food rows here,
     * then passes the whole list to the adapter.
     */
    private val listParam = ArrayList<EveryMealRecordInfoEntity>()
    private val mDietRecordAdapter by lazy {
        DietRecordAdapter(R.layout.item_diet_record_header_title_layout, R.layout.item_diet_record_layout, listParam)
    }
    /**
     * Day numbers from 1 to the month's length, so a day's adapter index is its number minus one.
     */
    private var mMonthDays = ArrayList<Int>()

    override fun layoutId(): Int = R.layout.activity_diet_record

    /**
     * Back first closes the open record overlay; only when it is hidden does back finish the
     * activity.
     */
    override fun onBackPressed() {
        if (diet_record_layout.isVisible){
            diet_record_layout.gone()
        }else{
            finish(Intent())
        }
    }

    override fun initData() {
        // one entry per day of the current month
        for (i in 1..DateUtils.getDaysByYearMonth(DateUtils.getCurrentDate("yyyy").toInt(), DateUtils.getCurrentDate("MM").toInt())) {
            mMonthDays.add(i)
        }
        // Both requests send the same stored userId and today's date in yyyy-MM-dd form.
        mViewModel.dietAnalysis(getSpValue("NotSaveSpKey", "userId", ""),
            DateUtils.getCurrentDate("yyyy-MM-dd"))
        mTimeAdapter.setList(mMonthDays)
        mViewModel.queryTodayDietaryIntake(getSpValue("NotSaveSpKey", "userId", ""),
            DateUtils.getCurrentDate("yyyy-MM-dd"))
    }

    override fun initView(savedInstanceState: Bundle?) {
        record_rv.layoutManager = LinearLayoutManager(this@DietRecordActivity)
        record_rv.adapter = mDietRecordAdapter

        time_rv.layoutManager = CenterLayoutManager(this@DietRecordActivity).also { it.orientation = RecyclerView.HORIZONTAL }
        time_rv.addItemDecoration(TimeItemDecoration(time_rv))
        time_rv.adapter = mTimeAdapter
        // On the 15th this scrolls to index 14, the cell holding day 15.
        time_rv.smoothScrollToPosition(DateUtils.getCurrentDate("dd").toInt() - 1)

        // Marks today's cell as selected before any tap, using the same day-minus-one index as the
        // scroll above.
        mTimeAdapter.clickPos = DateUtils.getCurrentDate("dd").toInt() - 1

        mTimeAdapter.setEmptyView(createEmptyView(
            rv,
            emptyRes = R.mipmap.empty_data_for_family_schedule))

    }

    override fun createObserver() {
        mViewModel.mFoodNutrientEntity.observe(this) {
            parseState(it, { data ->
                var breakfastTotal = 0.0
                data.breakfast.forEach {
                    breakfastTotal += it.calories.toDouble()
                }
                val breakfastCalory = breakfastTotal.toString()

                var lunchTotal = 0.0
                data.lunch.forEach {
                    lunchTotal += it.calories.toDouble()
                }
                val lunchCalory = lunchTotal.toString()

                var dinnerTotal = 0.0
                data.dinner.forEach {
                    dinnerTotal += it.calories.toDouble()
                }
                val dinnerCalory = dinnerTotal.toString()

                // The header is added only while none exists, so later replies keep the first
                // header and its figures.
                if (mDietRecordAdapter.headerLayoutCount == 0) {
                    addHeaderViewLayout(data, (breakfastCalory.toFloat() + lunchCalory.toFloat() + dinnerCalory.toFloat()))
                }

                // The index 0 check puts one title row, holding the meal name and meal total,
                // before that meal's first food row; a meal with no items adds no rows, not even a
                // title.
                data.breakfast.forEachIndexed { index, everyMeal ->
                    if (index == 0) {
                        listParam.add(EveryMealRecordInfoEntity("早餐",
                            null, breakfastCalory, null, null, null, null))
                    }
                    listParam.add(EveryMealRecordInfoEntity("",
                        "",
                        breakfastCalory,
                        everyMeal.foodImage,
                        calories = everyMeal.calories,
                        foodName = everyMeal.foodName,
                        foodWeight = everyMeal.foodWeight))
                }
                // Lunch rows follow breakfast rows, giving the adapter one flat list in meal
                // order.
                data.lunch.forEachIndexed { index, everyMeal ->
                    if (index == 0) {
                        listParam.add(EveryMealRecordInfoEntity("午餐",
                            null, lunchCalory, null, null, null, null))
                    }
                    listParam.add(EveryMealRecordInfoEntity("",
                        "",
                        lunchCalory,
                        everyMeal.foodImage,
                        calories = everyMeal.calories,
                        foodName = everyMeal.foodName,
                        foodWeight = everyMeal.foodWeight))
                }
                data.dinner.forEachIndexed { index, everyMeal ->
                    if (index == 0) {
                        listParam.add(EveryMealRecordInfoEntity("晚餐",
                            null, dinnerCalory, null, null, null, null))
                    }
                    listParam.add(EveryMealRecordInfoEntity("",
                        "",
                        dinnerCalory,
                        everyMeal.foodImage,
                        calories = everyMeal.calories,
                        foodName = everyMeal.foodName,
                        foodWeight = everyMeal.foodWeight))
                }
                // The list is handed over only after all three meals are appended, so the adapter
                // sees breakfast, lunch and dinner together.
                mDietRecordAdapter.setList(listParam)

            }, {
                // On a failed request only the error message is shown; listParam and the header
                // stay as they were.
                toast(it.errorMsg)
            })
        }

        mViewModel.mDietAnalysis.observe(this, DietAnalysisObserver(this))
    }

    /**
     * Builds the summary header from the recommended intake and the eaten total and attaches it
     * above the meal rows; it is inflated against record_rv's parent without attaching, so the
     * adapter owns its placement.
     */
    internal fun addHeaderViewLayout(nutrient: FoodNutrientEntity, eatenCalories: Float) {
        val headView = layoutInflater.inflate(
            R.layout.diet_record_header_layout,
            record_rv.parent as ViewGroup,
            false)
        val recommendedCalories: TextView = headView.findViewById(R.id.recommended_calories)
        // DecimalFormat(".00") keeps two decimals, so 1800 shows as 1800.00; the remaining line
        // with 650.5 eaten shows 1149.50, and eating 2000 shows -200.00.
        recommendedCalories.text = "建议摄入量" +
                DecimalFormat(".00").format(nutrient.recommendedCalories.toFloat()) + "千卡"
        val mRemainKcal: TextView = headView.findViewById(R.id.remain_kcal)
        mRemainKcal.text = "还可摄入量" +
                DecimalFormat(".00").format(nutrient.recommendedCalories.toFloat() - eatenCalories) + "千卡"
        // The recommended value is cut to an int for the bar, so "1800.7" becomes 1800, while the
        // eaten total stays a float.
        headView.findViewById<ProgressView>(R.id.pv).setAnimation(eatenCalories,
            nutrient.recommendedCalories.toFloat().toInt())
        mDietRecordAdapter.addHeaderView(headView)
    }

    internal fun dietAnalysisUi(
        viewState: TextView,
        viewPb: CircularArcProgressView,
        viewRecommend: TextView,
        viewActual: TextView,
        state: Int,
        valueRecommend: String,
        valueActual: String,
        valuePercent: Float,
    ) {
        // State 1 means below the recommendation (yellow, down arrow), and state 0 means above it
        // (red, up arrow); any other value except 2 leaves the colour and label unchanged.
        when (state) {
            1 -> {
                viewPb.progressColor = Color.YELLOW
                viewState.text = "小于"
                BaseTool.setDrawables(this, viewState, R.mipmap.dowm_arrow,
                    true)
            }
            0 -> {
                viewPb.progressColor = Color.RED
                viewState.text = "大于"
                BaseTool.setDrawables(this, viewState,
                    R.mipmap.top_arrow,
                    true)
            }
            // State 2 only recolours the arc with the accent colour; the label and arrow keep
            // whatever they last held.
            2 -> viewPb.progressColor = ContextCompat.getColor(this, R.color.colorAccent)
        }
        viewRecommend.text = valueRecommend
        viewActual.text = valueActual
        viewPb.setPercent(valuePercent)
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back, diet_record) {
            when(it.id){
                R.id.back->{
                    onBackPressed()
                }
                R.id.diet_record->{
                    diet_record_layout.visible()
                }
            }
        }
        // A tap moves the selection mark, centres that day and redraws every cell; it does not
        // request data for the chosen day.
        mTimeAdapter.setOnItemClickListener { _, _, position ->
            mTimeAdapter.clickPos = position
            time_rv.smoothScrollToPosition(position)
            mTimeAdapter.notifyDataSetChanged()
        }
        // With no showEdit extra the default is true, so food pop-ups are on unless a caller
        // passes false.
        if (intent.getBooleanExtra("showEdit",true)) {
            mDietRecordAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.item_pop -> {
                        popUpItemView(view,mDietRecordAdapter.data[position].foodName)
                    }
                }
            }
        }
    }

    /** The item's food name in a small pop-up beside the tapped view (the row may cut a long name short). */
    private fun popUpItemView(anchor: android.view.View, foodName: String?) {
        val text = TextView(this).apply { text = foodName; setPadding(24, 16, 24, 16); setBackgroundColor(Color.WHITE) }
        // The last argument makes the window focusable, so it takes input while it is shown.
        android.widget.PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            .showAsDropDown(anchor)
    }
}
