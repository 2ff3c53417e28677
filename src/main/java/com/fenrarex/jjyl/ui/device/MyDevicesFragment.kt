/*
 * Shows the devices bound to one relative as a list with a fixed "add device" row at the top, and
 * opens a detail screen chosen by device type when a row is tapped. lazyLoadData calls
 * getDeviceList, which asks DeviceViewModel for the list. createObserver renders the result after
 * inserting an empty placeholder entity at index 0. It also reloads when bind or unbind events
 * arrive on the LiveEventBus. The adapter and the click handler both treat position 0 as that
 * placeholder, so any list set into the adapter must keep it first.
 */
package com.fenrarex.jjyl.ui.device

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.BoundDeviceListEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.device.jiaibracelet.JiAiBraceletDetailsActivity
import com.fenrarex.jjyl.ui.device.sleepmattress.SleepMattressDetailsActivity
import com.fenrarex.jjyl.ui.mine.PersonalInfoActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.viewmodel.DeviceViewModel

class MyDevicesFragment : BaseFragment<DeviceViewModel>() {
    companion object {
        /**
         * Stores the relative under the key "relativeInfo", the same key the lazy property reads.
         * A fragment created without this bundle makes requireArguments throw when relativeInfo is
         * first read.
         */
        fun newInstance(relativeInfo: RelativesInfoEntity): MyDevicesFragment {
            val fragment = MyDevicesFragment()
            val bundle = Bundle()
            bundle.putParcelable("relativeInfo", relativeInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read once, on first access. It is null if the bundle holds no such parcelable; getDeviceList
     * then shows an error toast instead of requesting.
     */
    private val relativeInfo by lazy {
        return@lazy requireArguments().getParcelable<RelativesInfoEntity>("relativeInfo")
    }

    override fun layoutId(): Int {
        return R.layout.fragment_my_devices
    }

    override fun initImmersionBar() {

    }


    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.device_rv).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // This first access creates the lazy adapter, and onViewClick attaches its listener to
            // the same instance.
            adapter = mDevicesAdapter
        }


    }

    override fun initData() {


    }

    override fun onViewClick() {
        // Position 0 always holds the placeholder inserted in createObserver, so real devices
        // start at position 1.
        mDevicesAdapter.setOnItemClickListener { _, _, position ->
            // The first item is the "add device" entry
            if (position == 0) {
                activity?.run {
                    startActivity(
                        Intent(this, DevicesListForBindActivity::class.java).putExtras(
                            "relativeInfo" to relativeInfo,
                        )
                    )
                }
            } else {
                // The device type picks the destination: 0 opens general details, 3 the bracelet
                // screen and 4 the sleep mattress screen. Types 1, 2 and any other value only show
                // a "not supported" info toast. Each screen gets different extras: only type 3
                // receives relativeInfo, and only type 0 receives the type itself.
                when (mDevicesAdapter.data[position].type) {
                    0 -> {
                        activity?.run {
                            startActivity(
                                Intent(this, DeviceDetailsActivity::class.java).putExtras(
                                    "deviceSn" to mDevicesAdapter.data[position].deviceSn,
                                    "type" to mDevicesAdapter.data[position].type,
                                    "id" to mDevicesAdapter.data[position].id,
                                    "deviceName" to mDevicesAdapter.data[position].deviceName,
                                )
                            )
                        }
                    }
                    1 -> {
                        requireContext().toastyInfo("暂不支持的设备")

                    }
                    2 -> {
                        requireContext().toastyInfo("暂不支持的设备")
                    }
                    3 -> {
                        activity?.run {
                            startActivity(
                                Intent(this, JiAiBraceletDetailsActivity::class.java).putExtras(
                                    "relativeInfo" to relativeInfo,
                                    "id" to mDevicesAdapter.data[position].id,
                                    "deviceSn" to mDevicesAdapter.data[position].deviceSn,
                                    "deviceName" to mDevicesAdapter.data[position].deviceName,
                                    "deviceIcon" to mDevicesAdapter.data[position].deviceImg
                                )
                            )
                        }
                    }
                    4 -> {
                        activity?.run {
                            startActivity(
                                Intent(this, SleepMattressDetailsActivity::class.java).putExtras(
                                    "deviceSn" to mDevicesAdapter.data[position].deviceSn,
                                    "id" to mDevicesAdapter.data[position].id,
                                    "deviceName" to mDevicesAdapter.data[position].deviceName,
                                    "deviceIcon" to mDevicesAdapter.data[position].deviceImg
                                )
                            )
                        }
                    }
                    else -> {
                        requireContext().toastyInfo("暂不支持的设备")
                    }
                }

            }
        }
    }

    override fun createObserver() {
        mViewModel.mBoundDeviceList.observe(this) {
            // parseState passes the list to the first lambda on success and the error to the
            // second on failure.
            parseState(it, {
                // Placeholder entry at the top for the "add device" item
                mDevicesAdapter.setList(it.toMutableList().apply {
                    // Putting a default entity at index 0 keeps real devices at positions 1..n. An
                    // empty server list still leaves one row: the add-device entry.
                    this.add(0, BoundDeviceListEntity())
                })
            }, {
                // Error code 100 also opens PersonalInfoActivity after the toast. Any other code
                // only shows the message.
                if (it.errCode == 100) {
                    requireContext().toastyError(it.errorMsg)
                    activity?.run {
                        startActivity(Intent(this, PersonalInfoActivity::class.java))
                    }
                } else {
                    requireContext().toastyError(it.errorMsg)
                }
            })
        }

        // The event carries a user id. The list reloads when the relative's userId is "-1", when
        // it equals the event's id, or when the relative or the payload is missing or blank.
        // Example: with userId "42", event "42" reloads and event "7" is ignored.
        LiveEventBus.get("bind_device_success", String::class.java).observe(this) {
            if (relativeInfo != null && !it.isNullOrBlank()) {
                relativeInfo!!.userId.apply {
                    if (this == "-1") {
                        getDeviceList()
                    } else if (this == it) {
                        getDeviceList()
                    }
                }
            } else {
                getDeviceList()
            }
        }
        // Uses the same matching rule as the bind handler, so the list also refreshes after an
        // unbind.
        LiveEventBus.get("unbind_device_success", String::class.java).observe(this) {
            if (relativeInfo != null && !it.isNullOrBlank()) {
                relativeInfo!!.userId.apply {
                    if (this == "-1") {
                        getDeviceList()
                    } else if (this == it) {
                        getDeviceList()
                    }
                }
            } else {
                getDeviceList()
            }
        }

    }

    override fun lazyLoadData() {
        getDeviceList()
    }

    /**
     * For userId "-1", the request uses flag 0 and the userId stored under "NotSaveSpKey", falling
     * back to an empty string. Any other non-blank id uses flag 1 with the relative's own userId.
     */
    private fun getDeviceList() {
        relativeInfo?.apply {
            if (this.userId.isNotBlank()) {
                when (this.userId) {
                    "-1" -> {
                        mViewModel.getBoundDeviceList(
                            0,
                            getSpValue("NotSaveSpKey", "userId", "")
                        )
                    }
                    else -> {
                        mViewModel.getBoundDeviceList(
                            1,
                            relativeInfo!!.userId
                        )
                    }
                }
                // Returning here skips the error toast, which runs only when relativeInfo is null
                // or its userId is blank.
                return
            }

        }
        requireContext().toastyError("数据异常")
    }

    private val mDevicesAdapter by lazy { DevicesAdapter() }

    class DevicesAdapter(layoutResId: Int = R.layout.item_bound_device_layout) :
        BaseQuickAdapter<BoundDeviceListEntity, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: BoundDeviceListEntity) {
            // The layout is chosen by adapter position, not item content. Both layouts are set on
            // every bind because recycled views can move between the add-device row and device
            // rows.
            when (holder.adapterPosition) {
                0 -> {
                    holder.setGone(R.id.device_layout, true)
                        .setVisible(R.id.add_device_layout, true)
                }
                else -> {
                    holder.setGone(R.id.add_device_layout, true)
                        .setVisible(R.id.device_layout, true)
                    holder.setText(R.id.device_name, item.deviceName)
                        .setText(R.id.last_record_time, "绑定时间：${item.bindTime}")
                    // Glide loads deviceImg into the icon view of this row.
                    Glide.with(context).load(item.deviceImg)
                        .into(holder.itemView.findViewById<ImageView>(R.id.device_icon))
                    // The tag is shown or hidden in both branches so a recycled row does not keep
                    // a previous item's nickname.
                    if (!item.nickName.isNullOrBlank()) {
                        holder.itemView.findViewById<BLTextView>(R.id.tag_tv).visible()
                        holder.itemView.findViewById<BLTextView>(R.id.tag_tv).text = item.nickName
                    } else {
                        holder.itemView.findViewById<BLTextView>(R.id.tag_tv).gone()
                    }
                }
            }

        }
    }
}
