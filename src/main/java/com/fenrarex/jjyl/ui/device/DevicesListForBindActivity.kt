/*
 * Lists the devices that can be bound, grouped by category, and routes a tapped device to binding.
 * initData asks DeviceViewModel to load the list, and the observer set up in createObserver
 * inflates one titled section per category into list_layout, each with a two-column grid. A tap
 * passes the device to bindDevices, which checks its dockingMethod. It then either opens
 * BindDeviceActivity with the relative received in this screen's launching intent or shows a
 * toast.
 */
package com.fenrarex.jjyl.ui.device

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.DevicesListForBindEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.viewmodel.DeviceViewModel
import kotlinx.android.synthetic.main.activity_devices_list_for_bind.*
import kotlinx.android.synthetic.main.item_device_for_bind.view.*
import kotlinx.android.synthetic.main.item_devices_list_for_bind.view.*

class DevicesListForBindActivity:BaseActivity<DeviceViewModel>() {
    // Read lazily from the "relativeInfo" extra when bindDevices first touches it. If the extra is
    // absent it stays null, and every bind attempt ends in the error toast.
    private val relativeInfo: RelativesInfoEntity?by lazy { intent.getParcelableExtra("relativeInfo") }
    override fun layoutId(): Int {
        return R.layout.activity_devices_list_for_bind
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // The result arrives later through mDevicesListForBind, so createObserver must have
        // registered its observer for the list to appear.
        mViewModel.getDevicesListForBind()
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back){
            // Only a view whose id equals com.king.zxing.R.id.back closes the screen.
            if (it.id==com.king.zxing.R.id.back){
                KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    override fun createObserver() {
        super.createObserver()

        mViewModel.mDevicesListForBind.observe(this, Observer {
            parseState(it, {
                it.forEach {
                    // With a null parent the item root's XML layout params are dropped, so the
                    // params set next give each section full width and content height.
                    val layoutView = LayoutInflater.from(this).inflate(R.layout.item_devices_list_for_bind, null)
                    layoutView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutView.title.text = it.name
                    val adapter =DeviceAdapter()
                    // Two columns per category section.
                    layoutView.rv.rv.layoutManager = GridLayoutManager(this,2)
                    layoutView.rv.rv.adapter = adapter
                    // Here `it` is still the category, because the listener's own parameters are
                    // unnamed. The position indexes the same children list handed to setList
                    // below. For example, position 3 binds children[3].
                    adapter.setOnItemClickListener { _, _, position ->
                        bindDevices(it.children.get(position))
                    }
                    adapter.setList(it.children)
                    list_layout.addView(layoutView)

                }
            },{
                // On failure only the error message is toasted and no section is added.
                this.toastyError(it.errorMsg)

            })
        })
    }

    internal fun bindDevices(deviceInfo: DevicesListForBindEntity.Children){
        // dockingMethod is compared as a String. Only "0" and "3" can open BindDeviceActivity;
        // "1", "2" and any other value show the same info toast.
        when(deviceInfo.dockingMethod){
            "0"->{
                // An mdId of 0 counts as missing data. Both checks must pass before the screen is
                // opened, otherwise the error toast is shown.
                if (deviceInfo.mdId!=0&&relativeInfo!=null){
                    startActivity(
                        Intent(this,BindDeviceActivity::class.java).putExtras(
                            "mdId" to deviceInfo.mdId,
                            "relativeInfo" to relativeInfo,
                            "deviceName" to deviceInfo.name,
                            "deviceMake" to deviceInfo.deviceMake,
                            "deviceModel" to deviceInfo.deviceModel

                        )
                    )
                }else{
                    this.toastyError("\u6570\u636e\u5f02\u5e38,\u65e0\u6cd5\u5bf9\u8be5\u8bbe\u5907\u8fdb\u884c\u7ed1\u5b9a")
                }
            }
            "1"->{this.toastyInfo("\u6682\u4e0d\u652f\u6301\u7684\u8bbe\u5907")}

            "2"->{this.toastyInfo("\u6682\u4e0d\u652f\u6301\u7684\u8bbe\u5907")}

            "3"->{
                if (deviceInfo.mdId!=0&&relativeInfo!=null){
                    startActivity(
                        Intent(this,BindDeviceActivity::class.java).putExtras(
                            "mdId" to deviceInfo.mdId,
                            "relativeInfo" to relativeInfo,
                            "deviceName" to deviceInfo.name,
                            "deviceMake" to deviceInfo.deviceMake,
                            "deviceModel" to deviceInfo.deviceModel
                        )
                    )
                }else{
                    this.toastyError("\u6570\u636e\u5f02\u5e38,\u65e0\u6cd5\u5bf9\u8be5\u8bbe\u5907\u8fdb\u884c\u7ed1\u5b9a")
                }
            }
            else -> this.toastyInfo("\u6682\u4e0d\u652f\u6301\u7684\u8bbe\u5907")
        }
    }

    // Binds each category's children to item_device_for_bind cells, filling in the name text and
    // the icon.
    class DeviceAdapter(layoutResId: Int = R.layout.item_device_for_bind) :
        BaseQuickAdapter<DevicesListForBindEntity.Children, BaseViewHolder>(layoutResId){


        override fun convert(holder: BaseViewHolder, item: DevicesListForBindEntity.Children) {
            holder.itemView.name_tv.text = item.name
            // The icon is loaded through Glide only when an image URL is present; otherwise the
            // view is left as it is.
            if (!item.image.isNullOrEmpty()){
                Glide.with(context).load(item.image).into(holder.itemView.icon)
            }
        }
    }
}
