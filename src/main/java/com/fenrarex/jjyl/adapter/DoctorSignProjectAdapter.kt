/*
 * Binds sign project entries as checkable rows and writes each checkbox change back into
 * item.checked, so the list itself holds the selection. Type 1 entries are forced to checked on
 * every bind. Other entries restore their saved state, and a tap on the surrounding frame toggles
 * their checkbox.
 */
package com.fenrarex.jjyl.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.view.BLImageView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.SignProjectEntity

class DoctorSignProjectAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_doctor_sign_project_layout
) : BaseQuickAdapter<SignProjectEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: SignProjectEntity) {
        Glide.with(context).load(item.url)
            .into(holder.itemView.findViewById<BLImageView>(R.id.project_image_iv))
        // The listener is replaced before isChecked is set below. Otherwise, a recycled checkbox
        // would fire the previous item's listener and write this row's state into that other item.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            item.checked = isChecked
        }
        // Cleared so that a frame recycled from a non-base row does not stay tappable when it
        // shows a type 1 row.
        holder.itemView.findViewById<FrameLayout>(R.id.checkbox_layout).setOnClickListener(null)
        holder.itemView.findViewById<TextView>(R.id.project_name_tv).text = item.project
        // The base package is always selected and cannot be toggled
        if (item.type==1){
            holder.itemView.findViewById<TextView>(R.id.project_type_tv).text = "基础包"
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).apply {
                isChecked = true
            }
            item.checked = true
        }else{
            holder.itemView.findViewById<TextView>(R.id.project_type_tv).text = "非基础包"
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).apply {
                isChecked = item.checked
            }
            holder.itemView.findViewById<FrameLayout>(R.id.checkbox_layout).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // performClick toggles the checkbox the same way a direct tap does. This fires
                    // the listener above and updates item.checked.
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).performClick()
                }

            })
        }
    }
}
