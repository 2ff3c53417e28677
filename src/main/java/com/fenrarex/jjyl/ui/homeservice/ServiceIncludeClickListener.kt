/*
 * Toasts the tapped service item's name, frequency unit, frequency and total times, read from the
 * adapter given at construction.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.torsavik.comment.ext.util.toast

//点击套餐内的服务项，提示其全名与频次
internal class ServiceIncludeClickListener(
    private val adapter: HomeServiceComboIncludeAdapter,
    private val activity: HomeServiceComboDetailsActivity
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads the adapter passed to the constructor, not the parameter, so that adapter must be
        // the one the listener is attached to.
        val item = this.adapter.data[position]
        activity.toast("${item.itemName}：每${item.frequencyUnit}${item.frequency}次，共${item.times}次")
    }
}
