/*
 * Creates a new medication reminder or edits the one passed in the intent. The chosen drugs live
 * in the shared AddArticleInfo.mDrugInfo list, which the recycler adapter mirrors, and that list
 * is cleared when the screen is destroyed. Two dialogs set the time-of-day fields and the day
 * interval. The upload button turns this state into a JSON body for DrugViewModel, and
 * createObserver reacts to the result.
 */
package com.fenrarex.jjyl.ui.health.drug

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cncoderx.wheelview.Wheel3DView
import com.cncoderx.wheelview.WheelView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.putExtras
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.AddDrugInfoAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.ThatDayDrugTakingRecordEntity
import com.fenrarex.jjyl.util.AddArticleInfo
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.DrugViewModel
import okhttp3.MediaType
import okhttp3.RequestBody

class SetMedicationReminderActivity : BaseActivity<DrugViewModel>() {
    /**
     * The record being edited. A null value means a new reminder is being created, and several
     * branches below check for that.
     */
    val data by lazy {
        intent.getParcelableExtra<ThatDayDrugTakingRecordEntity.ThatDayDrugTakingRecordEntityItem>("data")
    }
    val mAddDrugInfoAdapter: AddDrugInfoAdapter by lazy {
        AddDrugInfoAdapter()
    }
    /**
     * Request fields are reused across uploads and cleared before each one is built.
     */
    private val mUploadDrugInfo = HashMap<String, Any>()
    /**
     * Hour and minute are kept as the wheel item strings, and the matching positions are kept
     * beside them so the dialog can reopen on the same entries.
     */
    private var hour = "00"
    private var minuter = "00"
    private var hourPos = 0
    private var minuterPos = 0
    private var mTime = 0
    /**
     * Interval choices are all single digits, which the fixed span offsets in setIntervalHeavenUi
     * depend on.
     */
    private val mInterval = arrayListOf("0", "1", "2", "3", "4", "5", "6", "7")
    private var mMedicationTimeDialog: AlertDialog? = null
    private var mFrequencyOfTakingDialog: AlertDialog? = null
    override fun layoutId(): Int {
        return R.layout.activity_set_medication_reminder
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager((this@SetMedicationReminderActivity))
            adapter = mAddDrugInfoAdapter
        }
        // When editing, every drug in the record is copied into the shared list and the adapter is
        // loaded from it. Non-numeric ids become null through toIntOrNull.
        data?.run {
            this.medicationDetailDtoList.forEach {
                AddArticleInfo.addDrugInfo(
                    it.drugName,
                    it.drugId.toIntOrNull(),
                    it.drugNum.toFloat(),
                    it.drugSpecifications,
                    it.drugType,
                    it.drugUnit,
                    it.id.toIntOrNull()
                )
            }
            mAddDrugInfoAdapter.setList(AddArticleInfo.mDrugInfo)
            mTime = this.medicationFrequency.toInt()
            findViewById<BLTextView>(R.id.upload_drug).text = "确认修改"
            try {
                // For example "08:30" gives hour "08" and minute "30". Each position is the first
                // wheel entry whose text matches, and -1 becomes 0 when nothing matches. A missing
                // ":" makes index 1 throw, which the catch absorbs.
                hour = this.medicationTime.split(":")[0]
                minuter = this.medicationTime.split(":")[1]
                hourPos = DateUtils.getHourList().indexOfFirst { it.toString() == hour }.coerceAtLeast(0)
                minuterPos = DateUtils.getMinuterList().indexOfFirst { it.toString() == minuter }.coerceAtLeast(0)
                // The 24-hour value is shown with a suffix: "08" gets AM and anything from 12 up
                // gets PM.
                findViewById<BLTextView>(R.id.add_time).text =
                    "$hour:$minuter ${if (hour.toInt() >= 12) "PM" else "AM"}"
            } catch (e: Exception) {
                // a malformed medication time keeps the default "00:00"
            }

        }
        // Runs for new reminders too, so the label shows the default interval of 0.
        setIntervalHeavenUi(mTime)
    }

    override fun initData() {

    }

    override fun onViewClick() {
        // Removes the row from the adapter and the same position from the shared list, so both
        // stay index-aligned.
        mAddDrugInfoAdapter.setOnItemChildClickListener { adapter, _, position ->
            adapter.removeAt(position)
            AddArticleInfo.mDrugInfo.removeAt(position)
        }
        setOnclickNoRepeat(
            findViewById<BLTextView>(R.id.select_drug),
            findViewById<TextView>(R.id.interval_heaven),
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.upload_drug),
            findViewById<BLTextView>(R.id.add_time),
            findViewById<TextView>(R.id.history)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.history -> {
                    startActivity(Intent(this, DrugTakingHistoryActivity::class.java).putExtras())
                }
                R.id.add_time -> {
                    // The wheels write hour, minute and their positions as they turn, before
                    // confirmation. Closing the dialog without confirming leaves the label
                    // unchanged, but the upload still uses the new values.
                    mMedicationTimeDialog = AlertDialog.Builder(this@SetMedicationReminderActivity)
                        .setContentView(R.layout.dialog_medication_time_layout)
                        .fullWidth()
                        .setOnClickListener(2131362102, View.OnClickListener {
                            mMedicationTimeDialog?.dismiss()
                        })
                        .setOnClickListener(R.id.suer_add_time, View.OnClickListener {
                            // Only the confirm button refreshes the visible time label.
                            findViewById<BLTextView>(R.id.add_time).text =
                                "$hour:$minuter ${if (hour.toInt() >= 12) "PM" else "AM"}"
                            mMedicationTimeDialog?.dismiss()
                        })
                        .setCancelable(true)
                        .show()
                    // Entries must be set before setCurrentIndex so the stored position refers to
                    // the loaded list.
                    mMedicationTimeDialog?.findViewById<WheelView>(R.id.wv_hour)
                        ?.setEntries(DateUtils.getHourList())
                    mMedicationTimeDialog?.findViewById<WheelView>(R.id.wv_hour)
                        ?.setCurrentIndex(hourPos)
                    mMedicationTimeDialog?.findViewById<WheelView>(R.id.wv_minute)
                        ?.setEntries(DateUtils.getMinuterList())
                    mMedicationTimeDialog?.findViewById<WheelView>(R.id.wv_minute)
                        ?.setCurrentIndex(minuterPos)
                    mMedicationTimeDialog?.findViewById<WheelView>(R.id.wv_hour)
                        ?.setOnWheelChangedListener { wheel, _, index ->
                            hourPos = index
                            hour = wheel.getItem(index).toString()

                        }
                    mMedicationTimeDialog?.findViewById<WheelView>(R.id.wv_minute)
                        ?.setOnWheelChangedListener { wheel, _, index ->
                            minuterPos = index
                            minuter = wheel.getItem(index).toString()
                        }
                }
                R.id.select_drug -> {
                    // On return the adapter is reloaded from the shared list whatever the result,
                    // picking up any drugs added there.
                    startActivityForResult<DrugLibraryActivity> { _: Intent? ->
                        mAddDrugInfoAdapter.setList(AddArticleInfo.mDrugInfo)
                    }
                }
                R.id.interval_heaven -> {
                    mFrequencyOfTakingDialog = AlertDialog.Builder(this@SetMedicationReminderActivity)
                        .setContentView(R.layout.dialog_frequency_of_taking_layout)
                        .setOnClickListener(R.id.cancel, View.OnClickListener {
                            mFrequencyOfTakingDialog?.dismiss()
                        })
                        .setOnClickListener(2131363365, View.OnClickListener {
                            mFrequencyOfTakingDialog?.dismiss()
                        })
                        .fullWidth()
                        .setCancelable(true)
                        .show()
                    // Each wheel change applies the picked interval at once through
                    // setIntervalHeavenUi, which also updates mTime. No confirm step is involved.
                    mFrequencyOfTakingDialog?.findViewById<Wheel3DView>(R.id.interval_days)
                        ?.setEntries(mInterval)
                    mFrequencyOfTakingDialog?.findViewById<Wheel3DView>(R.id.interval_days)
                        ?.setOnWheelChangedListener { wheel, _, index ->
                            setIntervalHeavenUi(wheel.getItem(index).toString().toInt())
                        }
                }
                R.id.upload_drug -> {
                    // An empty drug list only shows an info toast and sends nothing.
                    if (AddArticleInfo.mDrugInfo.isNotEmpty()) {
                        mUploadDrugInfo.clear()
                        // The id is sent only when editing, so a request without it describes a
                        // new reminder.
                        data?.run { mUploadDrugInfo["id"] = this.id }
                        mUploadDrugInfo["userId"] =
                            getSpValue("NotSaveSpKey", "userId", "")
                        // Sent as "hour:minute" without the AM/PM suffix shown on screen.
                        mUploadDrugInfo["medicationTime"] = "$hour:$minuter"
                        mUploadDrugInfo["medicationFrequency"] = mTime
                        mUploadDrugInfo["medicationDetailDtoList"] = mAddDrugInfoAdapter.data
                        // The map is serialised to JSON and posted with an application/json
                        // content type.
                        val body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            mUploadDrugInfo.toJson()
                        )
                        mViewModel.addOrModifyMedicationReminder(body)
                    } else {
                        toastyInfo("请选择药品")
                    }

                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mDrugViewModel.observe(this, Observer { resultState ->
            parseState(resultState, { result ->
                toastySuccess(result)
                // Posts 0 on the "DataChange" event bus so observers of that key can refresh.
                LiveEventBus.get("DataChange", Int::class.javaObjectType).post(0)
                // A newly created reminder opens the record list and closes this screen. An edited
                // one finishes with a result Intent for the caller.
                if (data == null) {
                    startActivity(Intent(this@SetMedicationReminderActivity,
                        DrugTakingRecordActivity::class.java).putExtras())
                    finish()
                } else {
                    finish(Intent())
                }
            }, {
                toastyError(it.errorMsg)
            })
        })
    }

    override fun onDestroy() {
        // Clears the shared drug list so the next reminder screen starts without these selections.
        AddArticleInfo.mDrugInfo.clear()
        super.onDestroy()
    }

    /**
     * Stores the interval and shows it in the label. The text starts with two characters and two
     * spaces, so offset 4 to 5 covers exactly the single digit; for index 3 that is the "3", which
     * gets underlined and coloured.
     */
    fun setIntervalHeavenUi(index: Int) {
        mTime = index
        val spannableString = SpannableString("每隔  $index  天")
        spannableString.setSpan(UnderlineSpan(), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            4,
            5,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.interval_heaven).text = spannableString
    }
}
