/*
 * Passes each comment-list state of the combo details screen to activity.parseState with a new
 * CommentListHandler. The handler is given this observer, whose activity field is public.
 */
package com.fenrarex.jjyl.ui.homeservice

import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderCommentEntity

//套餐详情页的评价列表：成功时交给 CommentListHandler 显示
internal class CommentListObserver(val activity: HomeServiceComboDetailsActivity) :
    Observer<ResultState<HomeServiceOrderCommentEntity>> {
    override fun onChanged(it: ResultState<HomeServiceOrderCommentEntity>) {
        activity.parseState(it, CommentListHandler(this))
    }
}
