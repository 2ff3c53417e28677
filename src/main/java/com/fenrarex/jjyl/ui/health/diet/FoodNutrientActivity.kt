/*
 * Shows the nutrient breakdown of one food item. initView sets the status bar, the title and the
 * list, and initData asks FoodNutrientViewModel for the record whose id comes from the "id" extra.
 * createObserver turns the returned record into label/value rows held in mFoodNutrient, then hands
 * that list to FoodNutrientAdapter. A failed load only produces a toast.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.toast
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.FoodNutrientAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.NameAndValueEntity
import com.fenrarex.jjyl.viewmodel.FoodNutrientViewModel

class  FoodNutrientActivity:BaseActivity<FoodNutrientViewModel>() {
    /**
     * Backing list for the adapter's rows; it is filled in the success callback and passed whole
     * to setList.
     */
    val mFoodNutrient= ArrayList<NameAndValueEntity>()
    private val mFoodNutrientAdapter by lazy { FoodNutrientAdapter() }
    override fun initData() {
        // The "id" extra must be present and hold a decimal integer string: a missing extra throws
        // from !!, and a non-numeric one throws NumberFormatException before any query starts.
        mViewModel.queryElements(intent.getStringExtra("id")!!.toInt())
    }

    override fun layoutId(): Int {
        return R.layout.activity_food_nutrient
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Records an analytics event with Umeng when the screen is set up.
        MobclickAgent.onEvent(this,"13")
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#FFFFFF"))
            .statusBarDarkFont(true)
            .init()
        // The title comes straight from the "name" extra; if it is absent the text is set to null
        // and shows empty.
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name")
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mFoodNutrientAdapter
    }

    override fun onViewClick() {
    }

    override fun createObserver() {
            mViewModel.mFoodNutrientViewModel.observe(this, {
            resultState ->
                parseState(resultState,{
                    // Eighteen fields are appended in a fixed order, each as its value followed by
                    // the same unit suffix, so a calcium value of "12" becomes "12毫克".
                    mFoodNutrient.add(NameAndValueEntity("钙",it.calcium+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("胆固醇",it.cholesterol+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("铜",it.copper+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("膳食纤维",it.fiberDietary+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("碘",it.iodine+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("铁",it.iron+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("钾",it.kalium+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("核黄素",it.lactoflavin+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("镁",it.magnesium+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("锰",it.manganese+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("钠",it.natrium+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("烟酸",it.niacin+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("硒",it.selenium+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("维生素B1",it.thiamine+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("维生素A",it.vitaminA+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("维生素C",it.vitaminC+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("维生素E",it.vitaminE+"毫克"))
                    mFoodNutrient.add(NameAndValueEntity("锌",it.zinc+"毫克"))
                    // The adapter is handed the list once, after all rows are added.
                    mFoodNutrientAdapter.setList(mFoodNutrient)
                },{
                    // On the error branch the failed result's message is shown and the list is not
                    // touched.
                    toast(it.errorMsg)
                })
        })
    }
}
