/*
 * Wraps drug and medication-reminder server calls for the screens. Each public method hands
 * `request` a block that calls `HttpRequestManger.apiService`, along with one `MutableLiveData` of
 * `ResultState`, and observers read results from those fields. The calls are independent and need
 * no particular order. The only shared state is one field that two methods both report into.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.DrugInfoEntity
import com.fenrarex.jjyl.entity.DrugTakingHistoryEntity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.entity.ThatDayDrugTakingRecordEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class DrugViewModel : BaseViewModel() {
    /**
     * Filled by both `addOrModifyMedicationReminder` and `deleteMedicationReminder`, so a value
     * alone does not show which call produced it.
     */
    val mDrugViewModel = MutableLiveData<ResultState<String>>()
    val mTaMedicine = MutableLiveData<ResultState<String>>()
    val mQueryDrugList = MutableLiveData<ResultState<DrugInfoEntity>>()
    val mQueryMedicationReminderList = MutableLiveData<ResultState<ThatDayDrugTakingRecordEntity>>()
    val mQueryMedicationHistoryList = MutableLiveData<ResultState<DrugTakingHistoryEntity>>()

    fun queryDrugList(drugType: String) {
        request(
            {
                HttpRequestManger.apiService.queryDrugList(drugType)
            },
            mQueryDrugList,
            true
        )
    }

    /**
     * Filled only by `getDrugUnitList`, with a list of `HealthModuleEntity.MBF` items.
     */
    val mDrugUnitList = MutableLiveData<ResultState<List<HealthModuleEntity.MBF>>>()

    fun getDrugUnitList() {
        request(
            {
                HttpRequestManger.apiService.getDrugUnitList()
            },
            mDrugUnitList,
            true
        )
    }

    /**
     * The caller builds the body, and this class sends it unchanged without checking its contents.
     */
    fun addOrModifyMedicationReminder(body: RequestBody) {
        request(
            {
                HttpRequestManger.apiService.addOrModifyMedicationReminder(body)
            },
            mDrugViewModel,
            true
        )
    }

    fun queryMedicationReminderList(userId: String) {
        request(
            {
                HttpRequestManger.apiService.queryMedicationReminderList(userId)
            },
            mQueryMedicationReminderList,
            true
        )
    }

    fun queryMedicationHistoryList(body: RequestBody) {
        request(
            {
                HttpRequestManger.apiService.queryMedicationHistoryList(body)
            },
            mQueryMedicationHistoryList,
            true
        )
    }

    /**
     * The outcome arrives in `mDrugViewModel`, not in a delete-specific field.
     */
    fun deleteMedicationReminder(userId: String, id: Int) {
        request(
            {
                HttpRequestManger.apiService.deleteMedicationReminder(userId, id)
            },
            mDrugViewModel, true
        )
    }

    /**
     * The `state` value is forwarded as given, with no range check here, and the result goes only
     * to `mTaMedicine`.
     */
    fun taMedicine(userId: String, id: Int, state: Int) {
        request({
            HttpRequestManger.apiService.taMedicine(userId, id, state)
        }, mTaMedicine, true)
    }
}
