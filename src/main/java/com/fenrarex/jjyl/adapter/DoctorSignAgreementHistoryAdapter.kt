/*
 * Binds each sign-agreement history row to a list item and reports taps on its bottom button
 * through a BtnClick callback. convert fills the avatar, name, team and time fields, resets the
 * bottom button, and then sets the status label, background, text colour and button behaviour from
 * stateType. setCallBack stores the callback, and the click listeners read it only when a button
 * is tapped, so it can be set before or after data is loaded. Until it is set, taps do nothing.
 */
package com.fenrarex.jjyl.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.SignAgreementHistoryEntity

import de.hdodenhof.circleimageview.CircleImageView

class DoctorSignAgreementHistoryAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_doctor_sign_agreement_history_layout
) : BaseQuickAdapter<SignAgreementHistoryEntity.Row, BaseViewHolder>(layoutResId) {

    /**
     * Receiver for bottom-button taps. onBottomClick gets the row whose button was tapped so the
     * host can act on that row.
     */
    interface BtnClick {
        fun onBottomClick(item: SignAgreementHistoryEntity.Row)
    }

    /**
     * Null until setCallBack is called. Each click listener reads this field at tap time through a
     * safe call, so a missing callback turns a tap into a no-op.
     */
    private var callback: BtnClick? = null
    override fun convert(
        holder: BaseViewHolder,
        item: SignAgreementHistoryEntity.Row
    ) {
        Glide.with(context).load(item.teamHeadUrl)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.doctor_avatar_iv))
        holder.itemView.findViewById<TextView>(R.id.doctor_name_tv).text = item.chiefName
        holder.itemView.findViewById<TextView>(R.id.hospital_name_tv).text = item.teamName
        holder.itemView.findViewById<TextView>(R.id.reserve_time_tv).text = item.createTime
        // Rows are recycled, so the button is hidden and its listener cleared first. Without this,
        // a row could keep the button or click action of the item it showed before. Only states 1,
        // 3, 2 and 4 make the button visible again.
        holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).gone()
        holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).setOnClickListener(null)
        // 0: under review, 1/3: signed, 2: rejected, 4: expired
        when(item.stateType){
            0->{
                holder.itemView.findViewById<TextView>(R.id.status_tv).text = "审核中"
                holder.itemView.findViewById<TextView>(R.id.status_tv).setBackgroundResource(R.drawable.health_check_reserve_complete)
                holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#999999"))
            }
            1,3->{
                holder.itemView.findViewById<TextView>(R.id.status_tv).text = "签约成功"
                holder.itemView.findViewById<TextView>(R.id.status_tv).setBackgroundResource(R.drawable.health_check_reserve_complete)
                holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(context.resources.getColor(R.color.colorPrimary))
                // renewType 0 shows a tappable button. Any other value shows the button with
                // notice text but no listener, because the listener cleared above is not restored
                // on this path, so tapping it does nothing.
                if (item.renewType==0){
                    holder.itemView.findViewById<TextView>(R.id.btn).text = "取消续约"
                    holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).visible()
                    // The listener captures this item, so onBottomClick receives the row bound
                    // here. Rebinding the view replaces the listener, so a reused view never
                    // reports a stale row.
                    holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            callback?.onBottomClick(item)
                        }
                    })
                }else{
                    holder.itemView.findViewById<TextView>(R.id.btn).text = "已取消自动续约，到期后需要重新手动签约"
                    holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).visible()
                }
            }
            2->{
                holder.itemView.findViewById<TextView>(R.id.status_tv).text = "审核不通过"
                // auditNokString is placed into the button text through a string template, so the
                // rejection reason shows inside the same tappable button that calls the callback.
                holder.itemView.findViewById<TextView>(R.id.btn).text = "审核不通过原因:${item.auditNokString},点击重新签约"
                holder.itemView.findViewById<TextView>(R.id.status_tv).setBackgroundResource(R.drawable.health_check_reserve_cancel)
                holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#999999"))
                holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).visible()
                holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        callback?.onBottomClick(item)
                    }
                })
            }
            // Expired rows get the same grey styling and cancel background as rejected rows, and
            // the same tappable button that passes the row to the callback.
            4->{
                holder.itemView.findViewById<TextView>(R.id.status_tv).text = "签约过期"
                holder.itemView.findViewById<TextView>(R.id.btn).text = "重新签约"
                holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).visible()
                holder.itemView.findViewById<TextView>(R.id.status_tv).setBackgroundResource(R.drawable.health_check_reserve_cancel)
                holder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#999999"))
                holder.itemView.findViewById<LinearLayout>(R.id.bottom_btn_layout).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        callback?.onBottomClick(item)
                    }
                })
            }
        }
    }

    /**
     * Replaces any earlier callback, so only one receiver gets taps at a time.
     */
    fun setCallBack(callback: BtnClick){
        this.callback = callback
    }
}
