/*
 * Fills the comment section of the activity held by a CommentListObserver when a comment entity
 * arrives, and can be called directly with the entity as a function. With no rows, nothing
 * changes; otherwise it shows the layout, attaches a fresh adapter and writes the mean of the
 * numeric rate marks.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLLinearLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceComboCommentAdapter
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderCommentEntity
import java.text.DecimalFormat

internal class CommentListHandler(private val observer: CommentListObserver) :
    (HomeServiceOrderCommentEntity) -> Unit {

    override fun invoke(it: HomeServiceOrderCommentEntity) {

        if (!it.rows.isNullOrEmpty()) {
            observer.activity.findViewById<BLLinearLayout>(R.id.comment_layout).visible()
            val adapter = HomeServiceComboCommentAdapter()
            observer.activity.findViewById<RecyclerView>(R.id.rv).layoutManager =
                LinearLayoutManager(observer.activity)
            observer.activity.findViewById<RecyclerView>(R.id.rv).adapter = adapter
            var averageRate = 0f
            var count = 0f
            // Non-numeric marks are left out of both sum and count, so marks "5", "4" and "x" give
            // 9 / 2 = 4.5, shown as "4.50".
            it.rows.forEach { rate ->
                if (rate.rateMark.isNumber()) {
                    averageRate += rate.rateMark.toFloat()
                    count++
                }
            }
            // When no mark is numeric, count stays 0 and the average text is left as it was.
            if (count != 0f) {
                val format = DecimalFormat(".00")
                averageRate /= count
                observer.activity.findViewById<TextView>(R.id.comment_average_rate_tv).text =
                    format.format(averageRate)
            }

            adapter.setList(it.rows)
            adapter.notifyDataSetChanged()

        }

    }

}
