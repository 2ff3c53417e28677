/*
 * Lists health-check reservations with the booking image, name, hospital and time, plus a status
 * badge whose text, colour and background follow rezType. Only waiting reservations show the
 * bottom button, and its click goes to the BtnClick callback set through setCallBack.
 */
package com.fenrarex.jjyl.adapter

import android.graphics.Color
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReserveHistoryEntity

/**
 * rezType 0 is a reservation still waiting (cancellable), 1 a finished check, others cancelled.
 */
class HealthCheckReserveHistoryAdapter :
    BaseQuickAdapter<HealthCheckReserveHistoryEntity.Row, BaseViewHolder>(R.layout.item_doctor_sign_agreement_history_layout) {

    interface BtnClick {
        fun onCancel(item: HealthCheckReserveHistoryEntity.Row)
    }

    /**
     * Stays null until setCallBack runs, so clicks before that do nothing.
     */
    private var callback: BtnClick? = null

    override fun convert(holder: BaseViewHolder, item: HealthCheckReserveHistoryEntity.Row) {
        Glide.with(context).load(item.userImg).into(holder.getView(R.id.doctor_avatar_iv))
        holder.setText(R.id.doctor_name_tv, item.rezName)
            .setText(R.id.hospital_name_tv, item.hospital)
            .setText(R.id.reserve_time_tv, item.rezTime)
            .setText(R.id.status_tv, when (item.rezType) { 0 -> "已预约"; 1 -> "已体检"; else -> "已取消" })
            .setTextColor(R.id.status_tv, Color.parseColor(if (item.rezType == 0) "#05BE00" else "#999999"))
            .setBackgroundResource(R.id.status_tv, if (item.rezType == 0) R.drawable.health_check_reserve_complete else R.drawable.health_check_reserve_cancel)
            .setText(R.id.btn, "取消预约")
            .setGone(R.id.bottom_btn_layout, item.rezType != 0)
        // The listener is set on every bind so a recycled holder reports its current item. The
        // callback is read at click time, so a later setCallBack still takes effect.
        holder.getView<android.view.View>(R.id.bottom_btn_layout).setOnClickListener { callback?.onCancel(item) }
    }

    fun setCallBack(callback: BtnClick) {
        this.callback = callback
    }
}
