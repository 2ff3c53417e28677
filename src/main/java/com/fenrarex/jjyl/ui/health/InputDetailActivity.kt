/*
 * Shows the checked result of one health reading the user has just entered. initData asks
 * DataEntryModel for a prompt for the stored user id and the measurement index. createObserver
 * then fills the advice text, and picks the label and unit by that index. For blood sugar, it also
 * picks the value by dietType. The confirm button closes this screen together with the two
 * data-entry screens.
 */
package com.fenrarex.jjyl.ui.health

import android.os.Bundle
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.viewmodel.DataEntryModel
import kotlinx.android.synthetic.main.activity_input_detail.*

class InputDetailActivity : BaseActivity<DataEntryModel>() {

    // Read lazily, on first use in initData; the !! makes a missing "index" extra throw.
    private val index:Int by lazy {
        intent.get<Int>("index")!!
    }

    // Read only inside the blood-sugar branch, so a missing "dietType" extra fails only for index
    // 2.
    private val dietType : Int by lazy {
        intent.get<Int>("dietType")!!
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back, know){
            when(it.id){
                R.id.back->{
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.know->{
                    KtxActivityManger.finishCurrentActivity()
                    // Finishes the entry screens by class, so confirming goes back past the whole
                    // entry flow and not just one screen.
                    KtxActivityManger.finishActivity(DataEntryForElderModeActivity::class.java)
                    KtxActivityManger.finishActivity(DataEntryActivity::class.java)
                }
            }
        }

    }

    // The advice text is set for every successful result. The labels are set only for indexes 2,
    // 3, 4, 6, 7 and 69; any other index leaves them as they are.
    override fun createObserver() {
        mViewModel.mPromptModel.observe(this, Observer {
            parseState(it,{data->
                    suggest.text = data.checkResult
                    when(index){
                        2->{//血糖
                            model_name.text = "血糖"
                            input_model_name.text = "你的血糖值为"
                            // dietType 0 to 3 picks paramA to paramD; for example, dietType 2 with
                            // paramC 6.1 shows "6.1mmol/L", and any other value shows an empty
                            // string.
                            input_model_value.text = when(dietType){
                                0->"${data.paramA}mmol/L"
                                1->"${data.paramB}mmol/L"
                                2->"${data.paramC}mmol/L"
                                3->"${data.paramD}mmol/L"
                                else->""
                            }
                        }

                        3->{//血氧
                            model_name.text = "血氧饱和度"
                            input_model_name.text = "你的血氧饱和度值为"
                            input_model_value.text = "${data.paramA}%"
                        }

                        4->{//体重
                            model_name.text = "体重"
                            input_model_name.text = "你的体重值为"
                            input_model_value.text = "${data.paramA}KG"
                        }

                        6->{//心率
                            model_name.text = "心率"
                            input_model_name.text = "你的心率值为"
                            input_model_value.text = "${data.paramA}次/分钟"
                        }

                        7->{//血压
                            model_name.text = "血压"
                            input_model_name.text = "你的血压值为"
                            // Joins two values, so paramA 120 and paramB 80 show "120/80mmHg".
                            input_model_value.text = "${data.paramA}/${data.paramB}mmHg"
                        }

                        69->{//体温
                            model_name.text = "体温"
                            input_model_name.text = "你的体温值为"
                            input_model_value.text = "${data.paramA}℃"
                        }
                    }
            },{
                // On failure, only a toast appears and the labels stay unchanged.
                toast(it.errorMsg)
            })
        })
    }

    override fun layoutId() = R.layout.activity_input_detail

    override fun initData() {
        // The index goes with the stored user id so the prompt matches the measurement shown.
        mViewModel.prompt(getSpValue("NotSaveSpKey", "userId", ""),index)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }
}
