/*
 * Reads its type from the arguments and asks DrugViewModel for that type's list only when the tab
 * is first lazily loaded. It fills the adapter from mQueryDrugList and turns list errors into an
 * error toast. Row taps and the footer reach the hosting screen only through LiveEventBus events.
 */
package com.fenrarex.jjyl.ui.health.drug

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DrugInfoAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.util.AddArticleInfo
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.DrugViewModel

/**
 * One drug library tab: the drugs of one type; a tap adds one dose of the drug to AddArticleInfo.
 */
class DrugListFragment : BaseFragment<DrugViewModel>() {
    private val mDrugInfoAdapter by lazy { DrugInfoAdapter() }
    /**
     * A fragment built without newInstance has no "drugType" argument and gets the empty default,
     * which is then sent to queryDrugList.
     */
    private val drugType by lazy { requireArguments().getString("drugType", "") }

    companion object {
        @JvmStatic
        fun newInstance(drugType: String) = DrugListFragment().apply {
            arguments = Bundle().apply { putString("drugType", drugType) }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_recommended_diet

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mDrugInfoAdapter
        }
        // Only the "其他" tab gets this footer; the 40 passed to setPadding is in raw pixels, not
        // dp.
        if (drugType == "其他") {
            mDrugInfoAdapter.addFooterView(TextView(mActivity).apply {
                text = "添加其他药品"
                gravity = Gravity.CENTER
                setPadding(0, 40, 0, 40)
                // The fragment does nothing else on this tap; the effect depends on whoever
                // observes "AddOtherDrugClick".
                setOnClickListener { LiveEventBus.get("AddOtherDrugClick", Boolean::class.javaObjectType).post(true) }
            })
        }
    }

    override fun initData() {}

    override fun lazyLoadData() {
        mViewModel.queryDrugList(drugType)
    }

    override fun createObserver() {
        // Observing with viewLifecycleOwner ties the observer to the fragment's view, not to the
        // fragment itself.
        mViewModel.mQueryDrugList.observe(viewLifecycleOwner) {
            parseState(it, { list -> mDrugInfoAdapter.setList(list) }, { e -> requireContext().toastyError(e.errorMsg) })
        }
    }

    override fun onViewClick() {
        // The quantity is always 1f, and the type comes from this tab's drugType rather than from
        // the item.
        mDrugInfoAdapter.setOnItemClickListener { _, _, position ->
            mDrugInfoAdapter.getItem(position).run { AddArticleInfo.addDrugInfo(nameGeneric, id, 1f, spec, drugType) }
            // Posted after addDrugInfo, so listeners that read AddArticleInfo see the drug already
            // added.
            LiveEventBus.get("AddDrugInfo", String::class.java).post("")
        }
    }
}
