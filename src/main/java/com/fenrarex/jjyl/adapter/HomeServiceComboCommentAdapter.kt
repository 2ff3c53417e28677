/*
 * Binds each HomeServiceOrderInfoEntity.Rate into a review row: commenter name, message and time,
 * plus a five-star row drawn from rateMark. When rateMark passes isNumber, star_layout is shown
 * and each of star_1 to star_5 is coloured #F3A805 or #999999 by the truncated score; otherwise
 * the star row is hidden. Each matched branch writes all five stars, so a reused row does not
 * carry over the previous review's colours.
 */
package com.fenrarex.jjyl.adapter

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderInfoEntity

class HomeServiceComboCommentAdapter(layoutResId: Int = R.layout.item_home_service_combo_comment_layout) :
    BaseQuickAdapter<HomeServiceOrderInfoEntity.Rate, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: HomeServiceOrderInfoEntity.Rate) {
        // rateTime is shown exactly as given, unlike the article adapters, which cut the time at
        // the first space.
        holder.setText(R.id.commenter_name_tv, item.user)
            .setText(R.id.commenter_des_tv, item.rateMessage)
            .setText(R.id.comment_time_tv, item.rateTime)
        // The isNumber result is kept so the later !number check hides the stars in the cases
        // where the when block is skipped, and toFloat is only attempted once it is true.
        val number = item.rateMark.isNumber()
        if (number){
            // Made visible on this path because a reused row may have had the layout hidden by an
            // earlier non-numeric rating.
            holder.itemView.findViewById<LinearLayout>(R.id.star_layout).visible()
            // toFloat().toInt() truncates toward zero, so "4.5" lights four stars and "0.9"
            // becomes 0. Values below 1 show every star unlit, values 1 to 5 light that many
            // stars, and any other value leaves their colours untouched.
            when(item.rateMark.toFloat().toInt()){
                in Int.MIN_VALUE..0 ->{
                    // Scores of zero or below land here, for example "-2.5", which truncates to
                    // -2, and all five stars are set to #999999.
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
                    }
                }
                // Branch n colours star_1 through star_n with #F3A805 and the remaining stars with
                // #999999, so every branch writes all five views.
                1 ->{
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
                    }
                }
                2 ->{
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
                    }
                }
                // For example "3.7" truncates to 3 and lands here: stars 1 to 3 in #F3A805, stars
                // 4 and 5 in #999999.
                3 ->{
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
                    }
                }
                4 ->{
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
                    }
                }
                // A score of 5 sets all five stars to #F3A805, leaving none at #999999.
                5 ->{
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#F3A805"))
                        findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#F3A805"))
                    }
                }
            }
        }
        // Runs only when isNumber was false and hides the whole star row; together with the
        // visible() call above, star_layout visibility is set on every bind.
        if (!number){
            holder.itemView.findViewById<LinearLayout>(R.id.star_layout).gone()
        }
    }
}
