/*
 * Shows today's food intake grouped into breakfast, lunch and dinner. initData asks DietViewModel
 * for today's intake, using the stored user id and the current date. createObserver turns the
 * answer into one flat list of meal header rows and food rows, which backs the RecyclerView set up
 * in initView. onViewClick wires the back button and the link to the diet analysis screen. Unless
 * the showEdit extra is false, it also makes item child clicks open AddDietActivity and close this
 * screen with that activity's result.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.gone
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.GhostFragment
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DietRecordAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.EveryMealRecordInfoEntity
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.viewmodel.DietViewModel

/**
 * 今日饮食记录
 */

class DietRecordElderModeActivity:BaseActivity<DietViewModel>() {

    /**
     * Backing list shared with mDietRecordAdapter; the observer appends rows to it and then passes
     * it to setList.
     */
    private val listParam = arrayListOf<EveryMealRecordInfoEntity>()
    private val mDietRecordAdapter: DietRecordAdapter by lazy {
        DietRecordAdapter(R.layout.item_diet_record_header_title_layout,R.layout.item_diet_record_layout,listParam)
    }

    override fun layoutId(): Int {
        return R.layout.activity_diet_record
    }

    override fun initData() {
        // The date is formatted as yyyy-MM-dd, and the user id falls back to an empty string when
        // nothing is stored.
        mViewModel.queryTodayDietaryIntake(getSpValue("NotSaveSpKey", "userId", ""), DateUtils.getCurrentDate("yyyy-MM-dd"))
    }


    override fun initView(savedInstanceState: Bundle?) {
        val moveRv: RecyclerView = findViewById(R.id.record_rv)
        moveRv.layoutManager = LinearLayoutManager(this)
        moveRv.adapter = mDietRecordAdapter
        findViewById<LinearLayout>(R.id.diet_record_layout).gone()
        findViewById<TextView>(R.id.title_tv).text = "今日饮食记录"
    }

    override fun createObserver() {
       mViewModel.mFoodNutrientEntity.observe(this){
           parseState(it, { data ->
               var breakfastCalories = 0.0
               var lunchCalories = 0.0
               var dinnerCalories = 0.0
               data.breakfast.forEach {
                   breakfastCalories+=it.calories.toDouble()
               }
               data.lunch.forEach {
                   lunchCalories+=it.calories.toDouble()
               }
               data.dinner.forEach {
                   dinnerCalories+=it.calories.toDouble()
               }

               // A header row is added only before the first item of a meal, so a meal with no
               // items gets neither a header nor rows; the header is followed by one row per food.
               data.breakfast.forEachIndexed { index, foodCalorieEntity ->
                   if (index==0) listParam.add(EveryMealRecordInfoEntity(mealTime = "早餐", totalCalories = breakfastCalories.toString()))
                   listParam.add(EveryMealRecordInfoEntity("", "", breakfastCalories.toString(), foodCalorieEntity.foodImage, foodCalorieEntity.calories, foodCalorieEntity.foodName, foodCalorieEntity.foodWeight))
               }
               data.lunch.forEachIndexed { index, foodCalorieEntity ->
                   if (index==0) listParam.add(EveryMealRecordInfoEntity(mealTime = "午餐", totalCalories = lunchCalories.toString()))
                   listParam.add(EveryMealRecordInfoEntity("", "", lunchCalories.toString(), foodCalorieEntity.foodImage, foodCalorieEntity.calories, foodCalorieEntity.foodName, foodCalorieEntity.foodWeight))
               }
               data.dinner.forEachIndexed { index, foodCalorieEntity ->
                   if (index==0) listParam.add(EveryMealRecordInfoEntity(mealTime = "晚餐", totalCalories = dinnerCalories.toString()))
                   listParam.add(EveryMealRecordInfoEntity("", "", dinnerCalories.toString(), foodCalorieEntity.foodImage, foodCalorieEntity.calories, foodCalorieEntity.foodName, foodCalorieEntity.foodWeight))
               }
               mDietRecordAdapter.setList(listParam)
           },{
               error->
                toast(error.errorMsg)
           })
       }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back),findViewById<BLTextView>(R.id.diet_record)
        ) {
            when (it.id) {
                R.id.back -> {
                    onBackPressed()
                }
                R.id.diet_record -> {
                    startActivity(Intent(this, DietAnalysisElderModeActivity::class.java).putExtras())
                }
            }
        }
     // Editing is on unless the caller passes showEdit as false.
     if (intent.getBooleanExtra("showEdit", true)){
         mDietRecordAdapter.setOnItemChildClickListener { _, _, _ ->
             val intent = Intent(this, AddDietActivity::class.java).putExtras()
             val ghost = GhostFragment()
             // a hidden fragment delivers the result of AddDietActivity
             ActivityMessenger.sRequestCode = ActivityMessenger.sRequestCode + 1
             ghost.init(ActivityMessenger.sRequestCode, intent) { result ->
                 if (result != null) {
                     finish(result)
                 }
                 // The ghost fragment is removed after every callback, whether or not a result
                 // came back; commitAllowingStateLoss lets the transaction go through even after
                 // the activity's state has been saved.
                 fragmentManager.beginTransaction().remove(ghost).commitAllowingStateLoss()
             }
             fragmentManager.beginTransaction().add(ghost, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
         }
     }
    }

    override fun onBackPressed() {
        // Back also goes through finish with an empty Intent, the same call that hands on the
        // AddDietActivity result.
        finish(Intent())
    }
}
