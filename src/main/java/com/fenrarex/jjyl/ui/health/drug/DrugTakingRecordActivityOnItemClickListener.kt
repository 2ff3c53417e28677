/*
 * Opens the medication reminder screen for the tapped record and reloads the record activity's
 * data when that screen returns a result. A GhostFragment added to the activity's fragment manager
 * launches and awaits the screen under a shared request code.
 */
package com.fenrarex.jjyl.ui.health.drug

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.GhostFragment
import com.bellatix.activitymessenger.putExtras

internal class DrugTakingRecordActivityOnItemClickListener(
    private val activity: DrugTakingRecordActivity
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the activity's own adapter rather than the adapter passed in, so
        // both must hold the same list.
        val drugTakingRecord = activity.mThatDayDrugTakingRecordAdapter.data[position]
        val intent = Intent(activity, SetMedicationReminderActivity::class.java)
            .putExtras("data" to drugTakingRecord)
        val fragment = GhostFragment()
        // Each click bumps the shared counter so this launch gets a new request code.
        ActivityMessenger.sRequestCode = ActivityMessenger.sRequestCode + 1
        // The ghost fragment starts the activity, receives its result and is removed afterwards
        fragment.init(ActivityMessenger.sRequestCode, intent) { result ->
            if (result != null) {
                // A null result skips the reload, but the fragment is removed either way.
                activity.initData()
            }
            activity.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }

        // commitAllowingStateLoss lets the add go through even after the activity's state is
        // saved.
        activity.fragmentManager
            .beginTransaction()
            .add(
                fragment,
                GhostFragment::class.java.simpleName
            ).commitAllowingStateLoss()
    }
}
