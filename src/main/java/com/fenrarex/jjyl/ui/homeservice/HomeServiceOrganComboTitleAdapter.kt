/*
 * Binds service category titles as tabs, painting the one whose id matches the selected id white
 * and every other one light gray.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity.HomeServiceInfo

class HomeServiceOrganComboTitleAdapter(layoutResId:Int = R.layout.item_home_service_organ_combo_title_layout):BaseQuickAdapter<HomeServiceInfo,BaseViewHolder>(layoutResId) {


    /**
     * Starts at 0, so before checkSelectedID is called an item with id 0, if any, shows as
     * selected.
     */
    private var selectedID = 0
    override fun convert(holder: BaseViewHolder, item: HomeServiceInfo) {
        holder.setText(R.id.mServiceTitle,item.serviceName)
        if(selectedID==item.id){
            holder.setBackgroundColor(R.id.mServiceTitle,Color.WHITE)
        }else{
            holder.setBackgroundColor(R.id.mServiceTitle,Color.parseColor("#F5F5F5"))
        }
    }
    fun checkSelectedID(id:Int){
        selectedID=id
        // Rebinds every row, because the previously selected row must also lose its white
        // background.
        notifyDataSetChanged()
    }
}
