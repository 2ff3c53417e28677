/*
 * Lets an elder-mode user enter one health reading, chosen by the integer "index" extra, and
 * upload it. initView relabels a shared input layout for that reading type, onViewClick checks the
 * fields, and dataEntry asks for confirmation before it builds a JSON body from the
 * mHealthMangerInfo map and calls the matching view-model upload. createObserver reacts to the
 * view-model results: a successful upload posts "DataChange" on Bus and opens InputDetailActivity,
 * and for weight a first-time result opens a height and weight dialog. Blood sugar adds a meal
 * picker step, and dietType records the meal that was picked.
 */
package com.fenrarex.jjyl.ui.health

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.InputWeightInformationDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.DataEntryModel
import okhttp3.MediaType
import okhttp3.RequestBody

class DataEntryForElderModeActivity : BaseActivity<DataEntryModel>() {
    /**
     * Reading type from the "index" extra: 2 sugar, 3 oxygen saturation, 4 weight, 6 heart rate, 7
     * blood pressure, 69 temperature. It picks the labels, the upload call and the confirmation
     * text, and it is passed on to InputDetailActivity. A value of 0 means no extra was supplied.
     */
    private var index: Int = 0
    /**
     * Meal context for blood sugar: 0 fasting, 1 after breakfast, 2 after lunch, 3 after dinner.
     * Only the picker buttons set it. It stays 0 for other reading types but is still sent to
     * InputDetailActivity.
     */
    private var dietType: Int = 0

    //健康档案参数
    private val mHealthMangerInfo = hashMapOf<String, Any>()

    override fun layoutId(): Int = R.layout.activity_data_entry_for_elder_mode

    /**
     * Configures the shared layout once, using only the intent's index. Input area one is
     * relabelled per type, and area two is shown only for blood pressure.
     */
    override fun initView(savedInstanceState: Bundle?) {

        //获取传入的类型（如：血糖......）
        index = intent.getIntExtra("index", 0)

        // getIntExtra returns the default 0 when "index" is missing. The error toast then fires
        // and the return leaves the layout with its XML defaults.
        if (index == 0) {
            toastyError("数据异常")
            return
        }

        // An index not listed here falls through with no change, so the screen keeps the layout's
        // default labels.
        when (index) {
            //录入血糖
            2 -> {
                //显示血糖选择器
                findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).visible()
                // For blood sugar the inputs and confirm button stay hidden until a meal button
                // swaps them in. showBloodSugarOrFinish restores this same state.
                findViewById<LinearLayout>(R.id.input_area_one).gone()
                findViewById<LinearLayout>(R.id.input_area_two).gone()
                findViewById<BLTextView>(R.id.sure).gone()
            }
            //血氧饱和度
            3 -> {
                findViewById<TextView>(R.id.input_title_one).text = "血氧饱和度"
                findViewById<TextView>(R.id.input_des_one).text = "正常值范围：95-100%"
            }
            //体重
            4 -> {
                findViewById<TextView>(R.id.input_title_one).text = "体重"
                // Reads the stored target weight with "" as the default, so with nothing stored
                // the line shows the label and unit with no number.
                findViewById<TextView>(R.id.input_des_one).text = "目标体重：${getSpValue("NotSaveSpKey", "targetWeight", "")}公斤"
            }
            //心率
            6 -> {
                findViewById<TextView>(R.id.input_title_one).text = "心率"
                findViewById<TextView>(R.id.input_des_one).text = "正常值范围：60-100次/分钟"
            }
            //血压
            7 -> {
                findViewById<TextView>(R.id.input_title_one).text = "血压（收缩压）"
                findViewById<TextView>(R.id.input_des_one).text = "正常值范围：95~140mmHg"
                // Blood pressure is the only type that needs a second field: systolic goes in area
                // one and diastolic in area two.
                findViewById<LinearLayout>(R.id.input_area_two).visible()
                findViewById<TextView>(R.id.input_title_two).text = "血压（舒张压）"
                findViewById<TextView>(R.id.input_des_two).text = "正常值范围：60~90mmHg"
            }
            //体温
            69 -> {
                findViewById<TextView>(R.id.input_title_one).text = "体温"
                findViewById<TextView>(R.id.input_des_one).text = "正常范围：36.1~37.2℃"
            }
        }

    }

    /**
     * Only weight needs preloaded data. The query result is handled in createObserver, where a
     * value of 0 starts the first-time height and weight dialog.
     */
    override fun initData() {
        //查询体重信息
        if (index == 4) mViewModel.queryWeightInformation(getSpValue("NotSaveSpKey", "userId", ""))
    }

    /**
     * All six views share one handler. setOnclickNoRepeat is meant to filter rapid repeat taps, so
     * one tap on confirm opens one dialog.
     */
    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.no_food),
            findViewById<BLTextView>(R.id.breakfast),
            findViewById<BLTextView>(R.id.lunch),
            findViewById<BLTextView>(R.id.dinner),
            findViewById<BLTextView>(R.id.sure)
        ) {
            // The four meal buttons differ only in dietType and the title and range text. Each
            // hides the picker and shows area one and the confirm button.
            when (it.id) {
                R.id.back -> showBloodSugarOrFinish()
                //未进食
                R.id.no_food -> {
                    dietType = 0
                    findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).gone()
                    findViewById<LinearLayout>(R.id.input_area_one).visible()
                    findViewById<BLTextView>(R.id.sure).visible()
                    findViewById<TextView>(R.id.input_title_one).text = "血糖（空腹）"
                    findViewById<TextView>(R.id.input_des_one).text = "正常值范围：4.4-7.0mmol/L"

                }
                //早餐
                R.id.breakfast -> {
                    dietType = 1
                    findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).gone()
                    findViewById<LinearLayout>(R.id.input_area_one).visible()
                    findViewById<BLTextView>(R.id.sure).visible()
                    findViewById<TextView>(R.id.input_title_one).text = "血糖（早餐后）"
                    findViewById<TextView>(R.id.input_des_one).text = "正常值范围：4.4-10.0mmol/L"
                }
                //午餐
                R.id.lunch -> {
                    dietType = 2
                    findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).gone()
                    findViewById<LinearLayout>(R.id.input_area_one).visible()
                    findViewById<BLTextView>(R.id.sure).visible()
                    findViewById<TextView>(R.id.input_title_one).text = "血糖（午餐后）"
                    findViewById<TextView>(R.id.input_des_one).text = "正常值范围：4.4-10.0mmol/L"
                }
                //晚餐
                R.id.dinner -> {
                    dietType = 3
                    findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).gone()
                    findViewById<LinearLayout>(R.id.input_area_one).visible()
                    findViewById<BLTextView>(R.id.sure).visible()
                    findViewById<TextView>(R.id.input_title_one).text = "血糖（晚餐后）"
                    findViewById<TextView>(R.id.input_des_one).text = "正常值范围：4.4-10.0mmol/L"
                }
                //确定录入
                R.id.sure -> {
                    // This only checks that the field is not blank, so the text goes to the server
                    // exactly as typed, with no numeric parsing.
                    if (findViewById<EditText>(R.id.input_et_one).text.isNullOrBlank()) {
                        toastyWarning("请输入数据")
                        return@setOnclickNoRepeat
                    }
                    // The second field is required only for blood pressure (index 7). For other
                    // types it is hidden and ignored.
                    if (index == 7)
                        if (findViewById<EditText>(R.id.input_et_two).text.isNullOrBlank()) {
                            toastyWarning("请输入数据")
                            return@setOnclickNoRepeat
                        }
                    // Passing validation does not upload yet; dataEntry first shows a confirmation
                    // dialog.
                    dataEntry()
                }
            }
        }
    }

    /**
     * Sends system back through the same logic as the back arrow. In blood sugar mode the first
     * press returns to the meal picker instead of closing the screen.
     */
    override fun onBackPressed() {
        showBloodSugarOrFinish()
    }

    override fun createObserver() {
        // Handles the result of whichever upload dataEntry started, since all reading types report
        // through this one mDataEntryModel.
        mViewModel.mDataEntryModel.observe(this) {
            parseState(
                it,
                {
                    //录入完成 更新数据监听
                    Bus.post("DataChange", 0)
                    toastySuccess("录入成功")

                    // Passes both index and dietType, so the detail screen can show the same
                    // reading type and, for sugar, the same meal.
                    startActivity(
                        Intent(this, InputDetailActivity::class.java)
                            .putExtras("index" to index, "dietType" to dietType)
                    )
                },
                {
                    // The failure branch only shows the error text. The entered values and the
                    // screen state are left as they are.
                    toastyError(it.errorMsg)
                }
            )
        }
        //  身高体重信息
        mViewModel.queryWeightInformation.observe(this) { resultState ->
            parseState(resultState, onSuccess = { m ->
                //m == 0 首次录入用户身高、体重
                if (m == 0) {
                    // Shown only when the query result is 0, which marks a first-time entry. Any
                    // other value does nothing here.
                    InputWeightInformationDialog.newInstance()
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, data: Any?) {
                                // Only callback type 2 is handled. Any other type from the dialog
                                // is ignored and nothing is saved.
                                if (type == 2) {
                                    if (data != null) {
                                        try {
                                            // The dialog data is one string, split on ";" in the
                                            // order weight, target weight, height. For example,
                                            // "60;55;170" gives weight "60", targetWeight "55" and
                                            // height "170". If there are fewer than three parts,
                                            // or the data is not a String, an exception is thrown
                                            // and caught below.
                                            val weightParams = data.let {
                                                (data as String).split(";")
                                            }
                                            val map = hashMapOf<String, Any>()
                                            map["weight"] = weightParams[0]
                                            map["targetWeight"] = weightParams[1]
                                            map["height"] = weightParams[2]
                                            // The user id comes from the same shared-preferences
                                            // key used by the weight query and the uploads, with
                                            // "" as the default.
                                            map["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                                            mViewModel.addWeightInformation(map)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            toastyError("数据异常")
                                        }
                                    }
                                    // Together with the block above, this makes sure a null
                                    // payload with type 2 still tells the user something went
                                    // wrong.
                                    if (data == null) toastyError("数据异常")
                                }
                            }
                        }).show(supportFragmentManager, "")
                }
            })

        }

        //录入身高体重信息
        mViewModel.addWeightInformation.observe(this) { resultState ->
            parseState(resultState, onSuccess = {
                //录入成功
                toastySuccess("录入成功")
            }, onError = {
                toastyError(it.errorMsg)
            })
        }
    }

    //录入数据
    private fun dataEntry() {
        // The reading name in the message comes from index. An index not listed gives an empty
        // name in the "是否上传…数据" text.
        ConfirmDialog.newInstance(
            "温馨提醒", "是否上传${
                when (index) {
                    2 -> "血糖"
                    7 -> "血压"
                    6 -> "心率"
                    3 -> "血氧饱和度"
                    4 -> "体重"
                    69 -> "体温"
                    else -> ""
                }
            }数据", "取消", "确定"
        ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
            // Only type 2 starts an upload. Any other callback type closes the flow without
            // sending anything.
            override fun callback(type: Int, data: Any?) {
                when (type) {
                    2 -> {
                        // mHealthMangerInfo is a field reused for every submission, so clearing it
                        // stops keys from an earlier upload leaking into this one. For example,
                        // fastingValue would otherwise be sent along with a later breakfastValue.
                        mHealthMangerInfo.clear()
                        mHealthMangerInfo["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                        //判断是否是历史数据录入  历史数据录入需要传入modifyDate
                        intent.getStringExtra("date").let {
                            // Without a "date" extra, modifyDate is still sent, as an empty
                            // string.
                            mHealthMangerInfo["modifyDate"] = if (it.isNullOrBlank()) "" else it
                        }
                        when (index) {
                            //血糖
                            2 -> {
                                // Exactly one of the four meal keys is set, picked by dietType.
                                // The others are missing from the body, not sent as empty.
                                when (dietType) {
                                    //空腹血糖
                                    0 -> {
                                        mHealthMangerInfo["fastingValue"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                    }
                                    //早餐后
                                    1 -> {
                                        mHealthMangerInfo["breakfastValue"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                    }
                                    //午餐后
                                    2 -> {
                                        mHealthMangerInfo["lunchValue"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                    }
                                    //晚餐后
                                    3 -> {
                                        mHealthMangerInfo["dinnerValue"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                    }
                                }
                                // Each branch turns the whole map into JSON with toJson and wraps
                                // it in an OkHttp RequestBody with a JSON UTF-8 media type. Every
                                // branch sends the same userId and modifyDate and adds its own
                                // value key.
                                mViewModel.addOrModifyBloodGlucoseData(
                                    RequestBody.create(
                                        MediaType.parse("application/json;charset=UTF-8"),
                                        mHealthMangerInfo.toJson()
                                    )
                                )
                            }
                            //血氧
                            3 -> {
                                mHealthMangerInfo["saturation"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                mViewModel.addBloodOxygen(
                                    RequestBody.create(
                                        MediaType.parse("application/json;charset=UTF-8"),
                                        mHealthMangerInfo.toJson()
                                    )
                                )
                            }
                            //体重
                            4 -> {
                                mHealthMangerInfo["weight"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                // Weight is the only type that sends a createTime, set to the
                                // device's current time in "yyyy-MM-dd HH:mm:ss" format.
                                mHealthMangerInfo["createTime"] = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")
                                mViewModel.addWeight(
                                    RequestBody.create(
                                        MediaType.parse("application/json;charset=UTF-8"),
                                        mHealthMangerInfo.toJson()
                                    )
                                )
                            }
                            //心率
                            6 -> {
                                mHealthMangerInfo["heartRate"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                mViewModel.addHeartRate(
                                    RequestBody.create(
                                        MediaType.parse("application/json;charset=UTF-8"),
                                        mHealthMangerInfo.toJson()
                                    )
                                )
                            }
                            //血压
                            7 -> {
                                mHealthMangerInfo["systolic"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                // Both values are sent as raw text. The blank check in onViewClick
                                // ensures neither is empty.
                                mHealthMangerInfo["diastolic"] = findViewById<EditText>(R.id.input_et_two).text.toString()
                                mViewModel.addBloodPressure(
                                    RequestBody.create(
                                        MediaType.parse("application/json;charset=UTF-8"),
                                        mHealthMangerInfo.toJson()
                                    )
                                )
                            }
                            //体温
                            69 -> {
                                mHealthMangerInfo["temperature"] = findViewById<EditText>(R.id.input_et_one).text.toString()
                                mViewModel.addTemperature(
                                    RequestBody.create(
                                        MediaType.parse("application/json;charset=UTF-8"),
                                        mHealthMangerInfo.toJson()
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }).show(supportFragmentManager, "")
    }

    /**
     * Shared by the back arrow and the system back button. For blood sugar it steps back one
     * level, from the input form to the meal picker. For all other types it closes the screen.
     */
    private fun showBloodSugarOrFinish() {
        if (index == 2) {
            if (findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).visibility == View.VISIBLE) {
                // The picker is already showing, so there is no earlier step and the screen
                // closes.
                KtxActivityManger.finishCurrentActivity()
            } else {
                // Brings back the picker state set in initView. The EditText keeps its typed text,
                // so that text appears again when any meal is chosen next.
                findViewById<LinearLayout>(R.id.blood_sugar_choose_layout).visible()
                findViewById<LinearLayout>(R.id.input_area_one).gone()
                findViewById<LinearLayout>(R.id.input_area_two).gone()
                findViewById<BLTextView>(R.id.sure).gone()
            }
        } else
            KtxActivityManger.finishCurrentActivity()
    }
}
