/*
 * Shows home-service combo titles in a list and, beside it, the combo-list fragment for whichever
 * title is selected. Data is fetched through the view model only when a valid sysId was passed in,
 * and the observer fills the adapter. It then adds a HomeServiceOrganComboListFragment to the
 * container for the serviceId from the arguments, or for the first row. Tapping a title marks it
 * and replaces that fragment.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

/**
 * 机构套餐服务
 */
class HomeServiceOrganComboFragment : BaseFragment<HomeServiceViewModel>() {
    /**
     * Missing arguments give -1, which lazyLoadData treats as invalid and refuses to fetch.
     */
    private val sysId by lazy { requireArguments().getInt("sysId",-1) }

    /**
     * 机构服务ID
     */
    private val serviceId by lazy { requireArguments().getInt("serviceId",-1) }

    /**
     * 机构服务名称
     */
    private val serviceName by lazy { requireArguments().getString("serviceName","")  }

    private val adapter by lazy { HomeServiceOrganComboTitleAdapter() }

    override fun layoutId() = com.fenrarex.jjyl.R.layout.fragment_home_service_organ_combo

    override fun initImmersionBar() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rv = view!!.findViewById<RecyclerView>(com.fenrarex.jjyl.R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
    }

    override fun onViewClick() {
        adapter.setOnItemClickListener { _, _, position ->
            adapter.checkSelectedID(adapter.data[position].id)
            // Replace rather than add, since the observer has already put a list fragment into the
            // container.
            parentFragmentManager.beginTransaction().replace(com.fenrarex.jjyl.R.id.container, HomeServiceOrganComboListFragment.newInstance(adapter.data[position],sysId,serviceName)).commit()
        }
    }

    override fun lazyLoadData() {
        if (sysId<=-1) {
            requireContext().toastyError("数据异常")
            return
        }
        mViewModel.getHomeServiceList()
    }

    override fun createObserver() {
        mViewModel.mHomeService.observe(this) {
            parseState(it, { list->
                adapter.setList(list.rows)
                if (list.rows.isNotEmpty()) {
                    //说明其他页面跳转携带过来的服务ID
                    if (serviceId>=0) {
                        // Starts at 0 so that an unmatched serviceId falls back to the first row.
                        // For example, with row ids [5, 8, 12], serviceId 8 gives position 1 and
                        // serviceId 9 gives 0.
                        var position = 0
                        for (k in list.rows.indices) {
                            if (list.rows[k].id == serviceId) {
                                position = k
                                break
                            }
                        }
                        adapter.checkSelectedID(list.rows[position].id)
                        parentFragmentManager.beginTransaction().add(com.fenrarex.jjyl.R.id.container, HomeServiceOrganComboListFragment.newInstance(list.rows[position],sysId,serviceName)).commit()
                        // Leaves the lambda so the default first-row selection below does not add
                        // a second fragment.
                        return@parseState
                    }
                    adapter.checkSelectedID(list.rows[0].id)

                    // 默认选中第一个
                    parentFragmentManager.beginTransaction().add(com.fenrarex.jjyl.R.id.container, HomeServiceOrganComboListFragment.newInstance(list.rows[0],sysId,serviceName)).commit()
                }
            },{
                // Any load failure only shows the error message and leaves the list unchanged.
                requireContext().toastyError(it.errorMsg)
            })
        }
    }

    override fun initData() {}

    companion object {
        fun newInstance(sysId:Int,serviceName:String?,serviceId:Int): HomeServiceOrganComboFragment {
            val args = Bundle()
            val fragment = HomeServiceOrganComboFragment()
            args.apply {
                putInt("sysId",sysId)
                putInt("serviceId",serviceId)
                putString("serviceName",serviceName)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
