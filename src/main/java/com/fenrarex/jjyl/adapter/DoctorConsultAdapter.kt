/*
 * Renders a consultation chat list in which the view type of each row (0 to 5) selects one of six
 * layouts registered in init. Left-side layouts (types 0, 2, 4) show doctorHeadImage as the
 * avatar, and right-side layouts (1, 3, 5) show headImage. convert switches on the holder's view
 * type, so each type must match a key registered in init. Each branch fills the message content
 * and then either loads or clears the avatar, so a recycled row never keeps the avatar of an
 * earlier row. Tapping the audio row hands playback to the shared MediaHelperForDoctorConsult
 * instance.
 */
package com.fenrarex.jjyl.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.DoctorConsultEntity
import com.fenrarex.jjyl.util.MediaHelperForDoctorConsult

import de.hdodenhof.circleimageview.CircleImageView

class DoctorConsultAdapter : BaseMultiItemQuickAdapter<DoctorConsultEntity.Row, BaseViewHolder>(null) {

    /**
     * Types 0 and 2 share the left text layout and bind the same way. Type 3 is the only audio
     * layout, and it sits on the right side.
     */
    init {
        addItemType(0, R.layout.item_doctor_consult_left_text_layout)
        addItemType(1, R.layout.item_doctor_consult_right_text_layout)
        addItemType(2, R.layout.item_doctor_consult_left_text_layout)
        addItemType(3, R.layout.item_doctor_consult_right_audio_layout)
        addItemType(4, R.layout.item_doctor_consult_left_image_layout)
        addItemType(5, R.layout.item_doctor_consult_right_image_layout)
    }

    override fun convert(holder: BaseViewHolder, item: DoctorConsultEntity.Row) {
        // A view type with no branch here matches nothing, so convert binds no data for it.
        when (holder.itemViewType) {
            0 -> {
                holder.setText(R.id.content_tv, item.messageText)
                // A blank avatar URL clears whatever image the reused view already shows.
                if (!item.doctorHeadImage.isNullOrBlank()){
                    Glide.with(context).load(item.doctorHeadImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                } else Glide.with(context).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
            }
            1 -> {
                holder.setText(R.id.content_tv, item.messageText)
                if (!item.headImage.isNullOrBlank()){
                    Glide.with(context).load(item.headImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                } else Glide.with(context).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
            }
            2 -> {
                //  医生文本
                holder.setText(R.id.content_tv, item.messageText)
                if (!item.doctorHeadImage.isNullOrBlank()){
                    Glide.with(context).load(item.doctorHeadImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                } else Glide.with(context).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
            }
            3 -> {
                //  患者语音
                val content = item.messageText
                // Because rows are reused, a row hidden by an earlier bind must be made visible
                // again on the non-empty path. A null or blank messageText hides the text view.
                if (content.isNullOrBlank()) {
                    //  文本内容为空
                    holder.itemView.findViewById<TextView>(R.id.content_tv).gone()
                } else {
                    //  文本内容非空
                    holder.setText(R.id.content_tv, content)
                    holder.itemView.findViewById<TextView>(R.id.content_tv).visible()
                }
                // The duration text is shown as given by audioDurationString, with no formatting
                // here.
                holder.setText(R.id.audio_duration_tv, item.audioDurationString)
                if (!item.headImage.isNullOrBlank()){
                    Glide.with(context).load(item.headImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                } else Glide.with(context).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                // The listener is set again on every bind, so it captures this row's item rather
                // than one from a previous bind. A tap passes this row's status ImageView and
                // messageUrl to the helper's play method.
                holder.itemView.findViewById<LinearLayout>(R.id.audio_layout).setOnClickListener {
                    MediaHelperForDoctorConsult.INSTANCE.play(holder.itemView.findViewById<ImageView>(R.id.audio_play_status_iv), item.messageUrl)
                }
            }
            4 -> {
                //  医生图片
                Glide.with(context).load(item.imageUrl).into(holder.itemView.findViewById<ImageView>(R.id.content_iv))
                if (!item.doctorHeadImage.isNullOrBlank()){
                    Glide.with(context).load(item.doctorHeadImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                } else Glide.with(context).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
            }
            5 -> {
                //  患者图片
                Glide.with(context).load(item.imageUrl).into(holder.itemView.findViewById<ImageView>(R.id.content_iv))
                if (!item.headImage.isNullOrBlank()){
                    Glide.with(context).load(item.headImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
                } else Glide.with(context).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))
            }
        }
    }
}
