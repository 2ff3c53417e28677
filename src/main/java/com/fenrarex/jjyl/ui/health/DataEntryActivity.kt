/*
 * Shows a list of health metric rows and turns edit messages from the event bus into save
 * requests. On start it queries the user's weight information. It fills the list with one row per
 * entry in types and marks the row whose type came in the index extra. Each
 * "EditHealthManagementData" message picks a type and opens its input dialog; a confirm from that
 * dialog builds a JSON body from the message fields and sends it. createObserver handles the
 * results: a saved entry broadcasts "DataChange" and opens InputDetailActivity, while a zero
 * weight-information result asks for weight, target weight and height.
 */
package com.fenrarex.jjyl.ui.health

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.util.Bus
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.provider.DataEntryProviderMultiAdapter
import com.fenrarex.jjyl.app.Constants
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.ui.dialog.InputBloodPressureDialog
import com.fenrarex.jjyl.ui.dialog.InputWeightInformationDialog
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.DataEntryModel
import okhttp3.MediaType
import okhttp3.RequestBody

class DataEntryActivity : BaseActivity<DataEntryModel>() {
    private val mDataEntryProviderMultiAdapter: DataEntryProviderMultiAdapter by lazy { DataEntryProviderMultiAdapter() }
    /**
     * Row types in display order; each one becomes one ChartType row in initData.
     */
    private val types = listOf(2, 3, 4, 7, 69)
    /**
     * Type of the row being edited. It starts as the intent extra, each bus message replaces it,
     * and it is passed to InputDetailActivity after a save.
     */
    private var index = 0
    private val data = ArrayList<HealthModuleEntity.ChartType>()
    /**
     * Request fields shared by every save path. Each path clears the map first, so keys from an
     * earlier type, such as createTime from a weight entry, do not carry into the next body.
     */
    val mHealthMangerInfo = HashMap<String, Any>()
    /**
     * Meal slot of the last blood sugar entry, 0 until one arrives. Other types leave it
     * unchanged, so their saves also pass this leftover value to InputDetailActivity.
     */
    private var dietType = 0

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@DataEntryActivity)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // 10dp gap below each item
                    outRect.bottom = (10 * resources.displayMetrics.density).toInt()
                }
            })
            adapter = mDataEntryProviderMultiAdapter
        }
    }

    override fun initData() {
        // The user id is read from the "NotSaveSpKey" store under "userId", falling back to an
        // empty string. The result is handled in the queryWeightInformation observer in
        // createObserver.
        mViewModel.queryWeightInformation(getSpValue("NotSaveSpKey", "userId", ""))
        index = intent.getIntExtra("index", 0)
        types.forEach {
            if (it != 5) {
                // A row is marked selected only when its type equals the index extra. With the
                // default 0, no row is selected, since 0 is not in types.
                data.add(HealthModuleEntity.ChartType("", it, it == index, ""))
            }
        }
        mDataEntryProviderMultiAdapter.setList(data)
        // The message is expected as "type fields", with the fields split on "|". The dialog's own
        // result is ignored, so submitted values come only from this message.
        Bus.observe<String>("EditHealthManagementData", this) { map ->
            val list = map.split(" ")
            if (list.isNotEmpty()) {
                // A non-numeric first field makes toInt throw here, before any dialog opens.
                index = list[0].toInt()
                when (list[0]) {
                    Constants.ChartViewType.TYPE_WEIGHT.toString() -> {
                        // Callback code 2 counts as confirm. Any other code, or closing the
                        // dialog, sends nothing.
                        InputBloodPressureDialog.newInstance(InputBloodPressureDialog.TYPE_WEIGHT)
                            .setCustomCallback { i, o ->
                                if (i == 2) {
                                    mHealthMangerInfo.clear()
                                    // Only the first "|" field is sent, so "4 62.5|x" sends weight
                                    // 62.5.
                                    mHealthMangerInfo["weight"] = list[1].split("|")[0]
                                    mHealthMangerInfo["userId"] =
                                        getSpValue("NotSaveSpKey", "userId", "")
                                    mHealthMangerInfo["createTime"] =
                                        DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")
                                    // modifyDate takes the date extra, or an empty string when the
                                    // extra is missing or blank.
                                    mHealthMangerInfo["modifyDate"] =
                                        intent.getStringExtra("date").takeUnless { it.isNullOrBlank() } ?: ""
                                    // The map is serialized to JSON and sent as a UTF-8 JSON
                                    // request body.
                                    mViewModel.addWeight(
                                        RequestBody.create(
                                            MediaType.parse("application/json;charset=UTF-8"),
                                            mHealthMangerInfo.toJson()
                                        )
                                    )
                                }
                            }.show(supportFragmentManager, "")
                    }
                    Constants.ChartViewType.TYPE_BLOOD_PRESSURE.toString() -> {
                        InputBloodPressureDialog.newInstance(InputBloodPressureDialog.TYPE_BLOOD_PRESSURE)
                            .setCustomCallback { i, o ->
                                if (i == 2) {
                                    mHealthMangerInfo.clear()
                                    // Unlike the weight path, no createTime is set here.
                                    mHealthMangerInfo["userId"] =
                                        getSpValue("NotSaveSpKey", "userId", "")
                                    // The order is systolic then diastolic, so "7 120|80" gives
                                    // systolic 120 and diastolic 80. Both fields must be present,
                                    // or the index lookup throws.
                                    mHealthMangerInfo["diastolic"] = list[1].split("|")[1]
                                    mHealthMangerInfo["systolic"] = list[1].split("|")[0]
                                    mHealthMangerInfo["modifyDate"] =
                                        intent.getStringExtra("date").takeUnless { it.isNullOrBlank() } ?: ""
                                    mViewModel.addBloodPressure(
                                        RequestBody.create(
                                            MediaType.parse("application/json;charset=UTF-8"),
                                            mHealthMangerInfo.toJson()
                                        )
                                    )
                                }
                            }.show(supportFragmentManager, "")
                    }
                    Constants.ChartViewType.TYPE_BLOOD_SUGAR.toString(), Constants.ChartViewType.TYPE_BLOOD_OXYGEN.toString(),
                    Constants.ChartViewType.TYPE_TEMPERATURE.toString() -> {
                        // The dialog type is the message type itself, so one dialog class serves
                        // all three metrics.
                        InputBloodPressureDialog.newInstance(index)
                            .setCustomCallback { i, o ->
                                if (i == 2) {
                                    mHealthMangerInfo.clear()
                                    mHealthMangerInfo["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                                    mHealthMangerInfo["modifyDate"] =
                                        intent.getStringExtra("date").takeUnless { it.isNullOrBlank() } ?: ""
                                    // Blood sugar goes in the meal slot checked on its row ("2 5.5|1": after breakfast).
                                    if (index == Constants.ChartViewType.TYPE_BLOOD_SUGAR) dietType = list[1].split("|")[1].toInt()
                                    mHealthMangerInfo[when (index) {
                                        // The meal slot picks the key: 0 fasting, 1 breakfast, 2
                                        // lunch, 3 dinner. A slot outside 0..3 throws. Oxygen and
                                        // temperature read only field 0, so fields "36.6" with no
                                        // "|" still send temperature 36.6.
                                        Constants.ChartViewType.TYPE_BLOOD_SUGAR -> listOf("fastingValue", "breakfastValue", "lunchValue", "dinnerValue")[dietType]
                                        Constants.ChartViewType.TYPE_BLOOD_OXYGEN -> "saturation"
                                        else -> "temperature"
                                    }] = list[1].split("|")[0]
                                    val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mHealthMangerInfo.toJson())
                                    // The same index picks the endpoint, so it always matches the
                                    // key chosen above.
                                    when (index) {
                                        Constants.ChartViewType.TYPE_BLOOD_SUGAR -> mViewModel.addOrModifyBloodGlucoseData(body)
                                        Constants.ChartViewType.TYPE_BLOOD_OXYGEN -> mViewModel.addBloodOxygen(body)
                                        else -> mViewModel.addTemperature(body)
                                    }
                                }
                            }.show(supportFragmentManager, "")
                    }
                }

            }
        }
    }

    override fun createObserver() {
        mViewModel.mDataEntryModel.observe(this, { result ->
            parseState(
                this,
                result,
                {
                    // On success, broadcasts "DataChange" with 0, shows a toast, then opens the
                    // detail screen with the current index and dietType.
                    Bus.post("DataChange", 0)
                    toastySuccess("录入成功")
                    startActivity(Intent(this, InputDetailActivity::class.java).apply {
                        putExtras("index" to index, "dietType" to dietType)
                    })
                },
                {
                    toastyError(it.errorMsg)
                })
        })


        mViewModel.queryWeightInformation.observe(this, { result ->
            parseState(
                this,
                result,
                {
                    // A result of 0 prompts for the weight profile; any other value shows nothing.
                    if (it == 0) {
                        InputWeightInformationDialog.newInstance()
                            .setCustomCallback { i, o ->
                                if (i == 2) {
                                    if (o == null) {
                                        toastyError("数据异常")
                                    } else {
                                        try {
                                            // The dialog result is read as
                                            // "weight;targetWeight;height", so "60;55;170" gives
                                            // weight 60, target 55 and height 170. A non-String
                                            // result or fewer than three fields throws and falls
                                            // into the catch below.
                                            val split = (o as String).split(";")
                                            val map = HashMap<String, Any>()
                                            map["weight"] = split[0]
                                            map["targetWeight"] = split[1]
                                            map["height"] = split[2]
                                            map["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                                            mViewModel.addWeightInformation(map)
                                        } catch (e: Exception) {
                                            // The catch covers the cast, the missing-field lookups
                                            // and the request call alike. Each ends with the same
                                            // error toast.
                                            e.printStackTrace()
                                            toastyError("数据异常")
                                        }
                                    }
                                }
                            }
                            .show(supportFragmentManager, "")
                    }
                },
                { parseError ->
                    toastyError(parseError.errorMsg)
                })
        })


        // Only shows a toast for the outcome; the list, index and dietType are left as they are.
        mViewModel.addWeightInformation.observe(this, { result ->
            parseState(
                this,
                result,
                {
                    toastySuccess("录入成功")
                },
                {
                    toastyError(it.errorMsg)
                })
        })
    }

    override fun layoutId() = R.layout.activity_data_entry

    override fun onViewClick() {
        // The back icon closes the screen.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            finish()
        }
    }
}
