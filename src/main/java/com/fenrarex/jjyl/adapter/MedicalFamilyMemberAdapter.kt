/*
 * Shows family members, each with a checkbox, and in multi-choice mode toggles a member's
 * selectStatus when its row is tapped. The click never flips the checkbox directly. It changes the
 * entity, a notify call rebinds the row, and convert then copies selectStatus back into the
 * checkbox.
 */
package com.fenrarex.jjyl.adapter

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.view.BLLinearLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.FamilyMemberEntity

class MedicalFamilyMemberAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_medical_family_member_layout
):BaseQuickAdapter<FamilyMemberEntity.FamilyMemberEntityItem,BaseViewHolder>(layoutResId){
    /**
     * This flag is read only when a row is bound, so a change through setMultipleChoice affects
     * rows bound afterwards.
     */
    private var multipleChoice = true//是否多选

    override fun convert(
        holder: BaseViewHolder,
        item: FamilyMemberEntity.FamilyMemberEntityItem
    ) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.name_tv)
            .text = item.name

        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = item.selectStatus

        if(multipleChoice){
            holder.itemView.findViewById<BLLinearLayout>(R.id.totol_layout)
                .setOnClickListener {
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).run {
                        // The new state is the inverse of what the checkbox shows now, so a
                        // checked box sets selectStatus to false.
                        item.selectStatus = !isChecked
                        val index = getItemPosition(item)
                        // getItemPosition returns -1 when the item is no longer in the data list;
                        // in that case the whole list is refreshed instead.
                        if(index>-1){
                            notifyItemChanged(index)
                        }else{
                            notifyDataSetChanged()
                        }
                    }
                }
        }
    }

    /**
     * 设置是否多选
     * @param multipleChoice Boolean
     */
    fun setMultipleChoice(multipleChoice:Boolean){
        this.multipleChoice = multipleChoice
    }
}
