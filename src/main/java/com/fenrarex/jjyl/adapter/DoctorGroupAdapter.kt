/*
 * Binds each doctor entry to item_doctor_info_layout by default, and the constructor accepts
 * another layout resource. Name, title, team name and description are copied straight into their
 * text views. memberPhotoUrl is loaded into a circular avatar with Glide.
 */
package com.fenrarex.jjyl.adapter

import android.widget.TextView

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.DoctorInfoEntity

import de.hdodenhof.circleimageview.CircleImageView

class DoctorGroupAdapter(@LayoutRes layoutResId: Int = R.layout.item_doctor_info_layout):
        BaseQuickAdapter<DoctorInfoEntity.DoctorInfoEntityItem, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: DoctorInfoEntity.DoctorInfoEntityItem) {
        holder.itemView.findViewById<TextView>(R.id.doctor_name_tv).text=item.memberName
        holder.itemView.findViewById<TextView>(R.id.doctor_type_tv).text=item.memberTitle
        holder.itemView.findViewById<TextView>(R.id.doctor_group_name_tv).text=item.teamName
        // maxLines is set to 3 on every bind, so the description is capped at three lines in each
        // row, including recycled ones.
        holder.itemView.findViewById<TextView>(R.id.doctor_info_tv).maxLines=3
        holder.itemView.findViewById<TextView>(R.id.doctor_info_tv).text=item.memberDes
        Glide.with(context).load(item.memberPhotoUrl).into(holder.itemView.findViewById<CircleImageView>(R.id.doctor_avatar_iv))
    }
}
