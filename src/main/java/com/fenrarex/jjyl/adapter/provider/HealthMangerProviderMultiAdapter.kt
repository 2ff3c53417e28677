package com.fenrarex.jjyl.adapter.provider

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.fenrarex.jjyl.util.MultiItemEntity

/**
 * Callers add the providers of the cards they show (HealthManger*ItemProvider, Share*ItemProvider),
 * as ClockInShareActivity does; each item goes to the provider whose itemViewType is its getItemType().
 */
class HealthMangerProviderMultiAdapter : BaseProviderMultiAdapter<MultiItemEntity>() {

    override fun getItemType(data: List<MultiItemEntity>, position: Int): Int = data[position].getItemType()
}
