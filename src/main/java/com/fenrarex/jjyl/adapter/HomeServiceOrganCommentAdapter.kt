/*
 * Binds one review per row, setting the reviewer name, message and time as plain text and then
 * turning rateMark into a five-star row. If the mark passes isNumber, it is parsed and truncated
 * to an integer. The matching branch recolours all five star views, with highlighted stars in
 * #F3A805 and the rest in #999999; otherwise the whole star row is hidden. Rows are recycled, so
 * each path writes every view it uses rather than relying on the layout's defaults.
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

class HomeServiceOrganCommentAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_home_service_combo_comment_layout
) : BaseQuickAdapter<HomeServiceOrderInfoEntity.Rate,BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, item: HomeServiceOrderInfoEntity.Rate) {
        // The three text fields are chained because setText returns the holder.
        holder.setText(R.id.commenter_name_tv,item.buyerName)
            .setText(R.id.commenter_des_tv,item.rateMessage)
            .setText(R.id.comment_time_tv,item.rateTime)

        // The toFloat parse below only runs inside this branch, so a mark that fails isNumber
        // never reaches it and hides the stars in the else branch instead.
        if(item.rateMark.isNumber()){
            // Visibility is set again on every bind because a recycled row may still be hidden
            // from an earlier item whose mark was not numeric.
            holder.itemView.findViewById<LinearLayout>(R.id.star_layout)
                .visible()
            // toFloat().toInt() truncates, so "4.5" gives 4 stars and "0.9" gives 0. Values
            // below 1 show all stars grey; values above 5 match no branch and leave the colours.
            when(item.rateMark.toFloat().toInt()){
                // Each numbered branch highlights stars 1 through N and greys the rest, setting
                // all five so that no colour from a previously bound item survives. For example, a
                // mark of "3.7" truncates to 3, so stars 1 to 3 become #F3A805 and stars 4 and 5
                // become #999999.
                1->{
                    holder.itemView.findViewById<TextView>(R.id.star_1)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_2)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_3)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_4)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_5)
                        .setTextColor(Color.parseColor("#999999"))
                }

                // Mark 2 highlights stars 1 and 2 and greys stars 3 to 5.
                2->{
                    holder.itemView.findViewById<TextView>(R.id.star_1)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_2)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_3)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_4)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_5)
                        .setTextColor(Color.parseColor("#999999"))
                }

                // Mark 3, reached by any value from 3.0 up to just below 4, highlights three
                // stars.
                3->{
                    holder.itemView.findViewById<TextView>(R.id.star_1)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_2)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_3)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_4)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_5)
                        .setTextColor(Color.parseColor("#999999"))
                }
                // Mark 4 leaves only star 5 grey.
                4->{
                    holder.itemView.findViewById<TextView>(R.id.star_1)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_2)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_3)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_4)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_5)
                        .setTextColor(Color.parseColor("#999999"))
                }

                // Any mark from 5.0 up to just below 6, such as "5.9", lights all five stars.
                5->{
                    holder.itemView.findViewById<TextView>(R.id.star_1)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_2)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_3)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_4)
                        .setTextColor(Color.parseColor("#F3A805"))
                    holder.itemView.findViewById<TextView>(R.id.star_5)
                        .setTextColor(Color.parseColor("#F3A805"))
                }

                in Int.MIN_VALUE..0->{
                    // The ranges in this when do not overlap, so the order of the branches does
                    // not matter; this one takes every non-positive result of the truncation.
                    holder.itemView.findViewById<TextView>(R.id.star_1)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_2)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_3)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_4)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.star_5)
                        .setTextColor(Color.parseColor("#999999"))
                }
            }

        }else{
            // Hiding the LinearLayout hides all five star views at once; their colours stay as
            // they were and are rewritten if the row is later bound to a numeric mark.
            holder.itemView.findViewById<LinearLayout>(R.id.star_layout)
                .gone()
        }
    }
}
