/*
 * Shows one page of recommended diets, chosen by the "pos" argument that newInstance sets. Both
 * lazyLoadData and the "changeRecommendedDiet" event ask HealthManagementViewModel for data, using
 * the stored user id and pos + 1. Results on mDietRecommendation replace the adapter's list. A
 * non-empty result also posts its first item's intake on the "RecommendedDiet" event.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.RecommendedDietAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel

class RecommendedDietFragment : BaseFragment<HealthManagementViewModel>() {
    private val mRecommendedDietAdapter by lazy { RecommendedDietAdapter() }

    companion object {

        @JvmStatic
        fun newInstance(pos: Int) =
            RecommendedDietFragment().apply {
                // The page index travels in the arguments bundle, so it survives fragment
                // recreation, and every request reads it back from there.
                arguments = Bundle().apply {
                    putInt("pos", pos)
                }
            }
    }

    override fun initData() {
        // Reload the diet for this page when a change is requested
        LiveEventBus.get("changeRecommendedDiet", String::class.java).observe(viewLifecycleOwner,{
            arguments?.let {
                // pos + 1 is sent, so newInstance(0) requests page 1; without arguments nothing is
                // requested.
                mViewModel.change(getSpValue("NotSaveSpKey","userId",""),it.getInt("pos")+1)
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mRecommendedDietAdapter
        }
        // Empty-state view for the list.
        mRecommendedDietAdapter.setEmptyView(createEmptyView(requireView().findViewById<RecyclerView>(R.id.rv), emptyRes = R.mipmap.empty_data_for_family_schedule))
    }

    override fun lazyLoadData() {
        arguments?.let {
            mViewModel.dietRecommendation(getSpValue("NotSaveSpKey","userId",""),it.getInt("pos")+1)
        }
    }

    override fun createObserver() {
        mViewModel.mDietRecommendation.observe(this,{
                resultState ->
            parseState(resultState,{
                mRecommendedDietAdapter.setList(it)
                if (it.isNotEmpty()) {
                    // Only the first item's intake is posted; an empty result posts nothing.
                    LiveEventBus.get("RecommendedDiet", String::class.java).post(it[0].intake)
                }
            })
        })
    }

    override fun initImmersionBar() {

    }

    override fun onViewClick() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_recommended_diet
    }


}
