/*
 * Binds the sleep card in a shared multi-type list; itemViewType 5 must match the item type that
 * HealthMangerProviderMultiAdapter reads from the entity.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.SleepEntity
import com.fenrarex.jjyl.util.MultiItemEntity

class ShareSleepItemProvider : BaseItemProvider<MultiItemEntity>() {

    override val itemViewType: Int = 5

    override val layoutId: Int = R.layout.share_sleep_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? SleepEntity)?.run {
            // Items that are not a SleepEntity, or whose sleeping.id is null, leave the views
            // untouched. A null sleepingTime shows as 0小时.
            if (sleeping.id == null) return
            helper.setText(R.id.sleep_time_tv, "${sleeping.sleepingTime ?: 0}小时")
                .setText(R.id.sleep_range_tv, "${sleeping.beginTimeStr} - ${sleeping.endTimeStr}")
                .setText(R.id.sleep_detail_tv, "深睡${sleeping.deepSleep}  浅睡${sleeping.lightSleep}  上次${sleeping.lastSleepAvg}")
        }
    }
}
