/*
 * Lists the current user's past health-check reports in a RecyclerView. initData attaches an
 * observer and then requests the history, using a user id read from shared preferences. A
 * successful result fills the adapter and, when it has items, swaps the empty placeholder for the
 * list. Tapping a row opens HealthCheckReportActivity for that report, and the reserve button
 * opens the reservation screen and closes this one.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HealthCheckReportHistoryAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

class HealthCheckReportHistoryActivity : BaseActivity<MedicalCareViewModel>() {

    /**
     * Created lazily on first access in initView, and the same instance is later filled by the
     * observer in initData.
     */
    internal val adapter by lazy { HealthCheckReportHistoryAdapter() }

    override fun layoutId(): Int = R.layout.activity_health_check_report_history

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = LinearLayoutManager(applicationContext)
            it.adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                startActivity(
                    Intent(this, HealthCheckReportActivity::class.java).putExtras(
                        "hide_others" to true,
                        "number" to adapter.getItem(position).id
                    )
                )
            }
        }
    }

    override fun initData() {
        mViewModel.mHealthCheckReportHistory.observe(this, {
            parseState(it, { data ->
                if (data.isNotEmpty()){
                    findViewById<RecyclerView>(R.id.rv).visible()
                    findViewById<LinearLayout>(R.id.data_empty_layout).gone()
                }
                // This runs for empty lists as well, which replaces any rows shown before with
                // nothing.
                adapter.setList(data)
            },{
                toastyError(it.errorMsg)
            })
        })
        // The user id comes from the "NotSaveSpKey" preferences under "userId", and an empty
        // string is sent if none is stored.
        mViewModel.getHealthCheckReportHistory(
            getSpValue(
                "NotSaveSpKey",
                "userId",
                ""
            )
        )
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.reserve_btn)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.reserve_btn -> {
                    // putExtras() is called with no pairs, so no extras are added. Finishing this
                    // screen right after means that backing out of the reservation screen does not
                    // return here.
                    startActivity(Intent(this, HealthCheckReserveActivity::class.java).putExtras())
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }
}
