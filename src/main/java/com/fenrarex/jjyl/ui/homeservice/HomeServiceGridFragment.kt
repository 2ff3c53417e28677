/*
 * Shows one page of home-service entries as a grid of cells, each with an image and a name.
 * newInstance packs the page number, column count and service list into the fragment arguments.
 * initView builds the grid from "gridRow", and initData fills the adapter from "serviceList".
 * Tapping a cell posts that entry on the LiveEventBus key "home_service_grid_item_click", so
 * whatever observes that key handles the click rather than this fragment.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity

class HomeServiceGridFragment : BaseFragment<BaseViewModel>() {


    override fun layoutId(): Int = R.layout.fragment_home_service_grid

    companion object {
        /**
         * gridRow becomes the GridLayoutManager span count, so the default of 5 gives five cells
         * per grid row.
         */
        fun newInstance(
            page: Int,
            serviceList: ArrayList<HomeServiceEntity.HomeServiceInfo>,
            gridRow: Int = 5
        ): HomeServiceGridFragment {
            val args = Bundle()
            args.putInt("page", page)
            args.putInt("gridRow", gridRow)
            args.putParcelableArrayList("serviceList", serviceList)
            val fragment = HomeServiceGridFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created on first use and shared by initView, initData and onViewClick, so all three work on
     * the same instance.
     */
    private val adapter: Adapter by lazy {
        Adapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv)
        val gridLayoutManager =
            GridLayoutManager(requireContext(), requireArguments().getInt("gridRow", 5))
        // A view's findViewById matches its own id first, so this call returns recyclerView itself
        // and sets the manager on it.
        recyclerView.findViewById<RecyclerView>(R.id.rv).layoutManager = gridLayoutManager
        recyclerView.adapter = adapter

    }

    override fun initImmersionBar() {}

    override fun lazyLoadData() {

    }

    override fun initData() {
        requireArguments().getInt("page")
        adapter.setList(requireArguments().getParcelableArrayList("serviceList"))

    }

    override fun onViewClick() {
        // The position i indexes adapter.data directly, so the posted item is exactly the one that
        // was tapped.
        adapter.setOnItemClickListener { _, _, i ->
            LiveEventBus.get("home_service_grid_item_click", HomeServiceEntity.HomeServiceInfo::class.java)
                .post(adapter.data[i])
        }
    }

    /**
     * Binds each HomeServiceInfo to the item_home_service_gird layout.
     */
    class Adapter(
        layoutResId: Int = R.layout.item_home_service_gird
    ) :
        BaseQuickAdapter<HomeServiceEntity.HomeServiceInfo, BaseViewHolder>(
            layoutResId
        ) {


        override fun convert(
            holder: BaseViewHolder,
            item: HomeServiceEntity.HomeServiceInfo
        ) {
            val view = holder.itemView.findViewById<TextView>(R.id.service_name_tv)
            view.text = item.serviceName
            // Exactly one of the two branches below runs. An empty serviceImg loads the bundled
            // R.mipmap.home_service image, and any other value is handed to Glide as the image
            // source.
            val length: Int = item.serviceImg.length
            if (length == 0) {
                Glide.with(context).load(R.mipmap.home_service)
                    .into(holder.itemView.findViewById<ImageView>(R.id.home_service_iv))
            }
            if (length != 0) {
                Glide.with(context).load(item.serviceImg)
                    .into(holder.itemView.findViewById<ImageView>(R.id.home_service_iv))
            }


        }
    }
}
