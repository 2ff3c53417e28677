/*
 * Binds one card per health metric (blood sugar, blood oxygen, weight, heart rate, temperature) in
 * a data-entry list, picked by the item's id. The user chooses a value with a ruler slider or with
 * plus and minus buttons. convert sets the ruler range, labels and starting value for that id. It
 * also installs a slide listener that stores the value in a per-metric field and shows it.
 * onChildClick toggles the input panel, moves the stored value by one within the same bounds, or
 * posts the current reading on an event bus.
 */
package com.fenrarex.jjyl.adapter.provider

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.weight.RuleScrollView
import kotlinx.android.synthetic.main.data_entry_comment_item_provider_layout.view.*

class DataEntryCommonItemProvider : BaseItemProvider<HealthModuleEntity.ChartType>() {
    // Matches the type that DataEntryProviderMultiAdapter returns for every id except 7.
    override val itemViewType: Int = 1
    override val layoutId: Int = R.layout.data_entry_comment_item_provider_layout

    // Holds the last raw ruler value for each metric. The provider is one instance, so each field
    // is shared by every row of that metric. Each starting value equals its range's lower bound,
    // except temperature, which starts at the 363 that convert sets.
    private var mProcessForWeight: Int = 25
    // Blood sugar is kept in tenths, so 20 shows as 2.0.
    private var mProcessForBloodSugar: Int = 20
    private var mProcessForTemperature: Int = 363
    private var mProcessForBloodOxygen: Int = 70
    private var mProcessForHeartRate: Int = 40

    init {
        // Registers the views whose clicks reach onChildClick.
        addChildClickViewIds(R.id.open, R.id.current_title, R.id.less, R.id.plush)
    }
    override fun convert(helper: BaseViewHolder, item: HealthModuleEntity.ChartType) {
        // The input panel ll starts expanded only for selected items.
        if (item.isSelect){
            helper.setGone(R.id.ll, false)
        }else{
            helper.setGone(R.id.ll, true)
        }
        // The radio group is hidden by default and shown again only in the blood sugar branch,
        // because only that id reads its checked button on upload.
        helper.setGone(R.id.rg, true)
        when (item.id) {
            2 -> {
                   // The range 20..220 is in tenths, so it covers 2.0..22.0 and matches the clamps
                   // in onChildClick.
                   helper.itemView.rl.setRange(20,220)
                   helper.itemView.rl.setUnit(10,10f)
                   helper.itemView.rl.settextRange(10)
                    helper.setText(R.id.title, "血糖")
                            .setText(R.id.tip, "正常范围：空腹4.4-7.0｜其余4.4-10.0")
                            .setBackgroundResource(R.id.icon, R.mipmap.blood_pressure_ic)
                            .setGone(R.id.rg, false)
                            .setText(R.id.current_value, "2")
                            .setText(R.id.current_title, "上传血糖")
            }

            3 -> {
                helper.itemView.rl.setRange(70,100)
                helper.setText(R.id.title, "血氧饱和度")
                        .setText(R.id.tip, "正常值范围：95-100")
                        .setBackgroundResource(R.id.icon, R.mipmap.blood_oxygen_saturation_ic)
                        .setText(R.id.current_value, "70")
                        .setText(R.id.current_title, "上传血氧")
            }
            4 -> {
                helper.itemView.rl.setRange(25,150)
                helper.setText(R.id.title, "体重")
                        .setText(R.id.tip, "目标体重：${getSpValue("NotSaveSpKey","targetWeight","")}KG")
                        .setBackgroundResource(R.id.icon, R.mipmap.weight_ic)
                        .setText(R.id.current_value, "25")
                        .setText(R.id.current_title, "上传体重")
            }

            6 -> {
                helper.itemView.rl.setRange(40,150)
                helper.setText(R.id.title, "心率")
                        .setText(R.id.tip, "正常值范围：60-100")
                        .setBackgroundResource(R.id.icon, R.mipmap.heart_rate_ic)
                        .setText(R.id.current_value, "40")
                        .setText(R.id.current_title, "上传心率")
            }
            69 -> {
                // Temperature is also in tenths: 340..400 covers 34.0..40.0, and the start value
                // 363 shows as 36.3.
                helper.itemView.rl.setRange(340,400)
                helper.itemView.rl.setUnit(10,10f)
                helper.itemView.rl.settextRange(10)
                helper.itemView.rl.setProcess(363)
                helper.setText(R.id.title, "体温")
                        .setText(R.id.tip, "正常范围：36.1~37.2℃")
                        .setBackgroundResource(R.id.icon, R.mipmap.temperature_ic)
                        .setText(R.id.current_value, "36.3")
                        .setText(R.id.current_title, "上传体温")
            }
        }
        // A new listener is set on every bind and captures this item, so slides update the field
        // for the id currently bound to the row.
        helper.itemView.rl.setOnChangedListener(object :RuleScrollView.OnChangedListener
        {
            override fun onSlide(isFromUser: Boolean, process: Float) {
                when(item.id)
                {
                    2->{
                        mProcessForBloodSugar =process.toInt()
                        // Divides by 10f for display, so process 56 becomes "5.6".
                        helper.setText(R.id.current_value,(mProcessForBloodSugar/10f).toString())
                    }
                    3->
                    {
                        mProcessForBloodOxygen =process.toInt()
                        helper.setText(R.id.current_value,mProcessForBloodOxygen.toString())

                    }
                    4->
                    {
                        mProcessForWeight =process.toInt()
                        helper.setText(R.id.current_value,mProcessForWeight.toString())

                    }
                    6->
                    {
                        mProcessForHeartRate =process.toInt()
                        helper.setText(R.id.current_value,mProcessForHeartRate.toString())

                    }
                    69->
                    {
                        mProcessForTemperature =process.toInt()
                        helper.setText(R.id.current_value,(mProcessForTemperature/10f).toString())

                    }

                }
            }
        })
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: HealthModuleEntity.ChartType, position: Int) {
        when (view.id) {
            R.id.open -> {
                // Toggles the panel regardless of isSelect; the next convert resets the visibility
                // from isSelect.
                if (helper.itemView.ll.visibility == View.GONE) {
                    helper.itemView.ll.visible()
                } else {
                    helper.itemView.ll.gone()
                }
            }

            R.id.current_title -> {
                // select is the index of the checked radio button. It stays 0 for ids other than 2
                // and when no button is checked, and the last checked child wins.
                var select = 0
                when(data.id)
                {
                    2 ->
                    {
                        for (i in 0 until helper.itemView.rg.childCount) {
                             val radioButton = helper.itemView.rg.getChildAt(i) as RadioButton
                            if (radioButton.isChecked) {
                                select = i
                            }
                        }
                    }
                    }
                    // Posts "id value|select" using the shown text, for example "2 5.6|1". Blood
                    // sugar and temperature are therefore sent as decimal text, and the other
                    // metrics as integers.
                    LiveEventBus.get("EditHealthManagementData", String::class.java)
                        .post("${data.id} ${helper.itemView.current_value.text}|$select")
            }
            R.id.plush ->
            {
                when(data.id)
                {
                    2->
                    {
                        // Each press moves one raw step (0.1 for blood sugar and temperature, 1
                        // for the rest). It then clamps to the same bounds passed to setRange and
                        // moves the ruler to the new value.
                        mProcessForBloodSugar++
                        if(mProcessForBloodSugar>220)
                            mProcessForBloodSugar=220
                        helper.itemView.rl.setProcess(mProcessForBloodSugar)
                    }
                    3->
                    {
                        mProcessForBloodOxygen++
                        if(mProcessForBloodOxygen>100)
                            mProcessForBloodOxygen=100
                        helper.itemView.rl.setProcess(mProcessForBloodOxygen)

                    }
                    4->
                    {
                        mProcessForWeight++
                        if(mProcessForWeight>150)
                            mProcessForWeight=150
                        helper.itemView.rl.setProcess(mProcessForWeight)

                    }
                    6->
                    {
                        mProcessForHeartRate++
                        if(mProcessForHeartRate>150)
                            mProcessForHeartRate=150
                        helper.itemView.rl.setProcess(mProcessForHeartRate)

                    }
                    69->
                    {
                        mProcessForTemperature++
                        if(mProcessForTemperature>400)
                            mProcessForTemperature=400
                        helper.itemView.rl.setProcess(mProcessForTemperature)

                    }

                }
            }
            R.id.less ->
            {
                when(data.id)
                {
                    2->
                    {
                        // Mirrors the plus branch: steps down by one and clamps to the lower
                        // bound, so weight at 25 stays at 25.
                        mProcessForBloodSugar--
                        if(mProcessForBloodSugar<20)
                            mProcessForBloodSugar=20
                        helper.itemView.rl.setProcess(mProcessForBloodSugar)
                    }
                    3->
                    {
                        mProcessForBloodOxygen--
                        if(mProcessForBloodOxygen<70)
                            mProcessForBloodOxygen=70
                        helper.itemView.rl.setProcess(mProcessForBloodOxygen)

                    }
                    4->
                    {
                        mProcessForWeight--
                        if(mProcessForWeight<25)
                            mProcessForWeight=25
                        helper.itemView.rl.setProcess(mProcessForWeight)

                    }
                    6->
                    {
                        mProcessForHeartRate--
                        if(mProcessForHeartRate<40)
                            mProcessForHeartRate=40
                        helper.itemView.rl.setProcess(mProcessForHeartRate)

                    }
                    69->
                    {
                        mProcessForTemperature--
                        if(mProcessForTemperature<340)
                            mProcessForTemperature=340
                        helper.itemView.rl.setProcess(mProcessForTemperature)

                    }

                }
            }
        }
    }

}
