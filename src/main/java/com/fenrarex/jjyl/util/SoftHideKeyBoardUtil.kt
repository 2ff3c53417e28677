package com.fenrarex.jjyl.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * @Description: 软键盘弹出时调整内容布局高度
 */
object SoftHideKeyBoardUtil
{

    // This state lives in the singleton; each listener loads its own view and height into it before
    // resizing.
    private var mChildOfContent: View? = null
    private var usableHeightPrevious: Int = 0
    private var frameLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * 内容布局不被软键盘遮挡
     */
    fun softHideKeyBoard(activity: Activity){
        // 获取activity的根视图
        val content: FrameLayout = activity.findViewById(android.R.id.content) as FrameLayout

        // 获取第一个视图
        val child: View? = content.getChildAt(0)
        mChildOfContent = child
        var previous = 0

        // 当布局有变化时调用possiblyResizeChildOfContent()
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            mChildOfContent = child
            frameLayoutParams = child?.layoutParams as FrameLayout.LayoutParams
            usableHeightPrevious = previous
            possiblyResizeChildOfContent()
            previous = usableHeightPrevious
        }
        mChildOfContent?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        mChildOfContent?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                v.removeOnAttachStateChangeListener(this)
                if (mChildOfContent === v) {
                    mChildOfContent = null
                    frameLayoutParams = null
                }
            }
        })

        // 当布局有变化时通过引用对mChildOfContent的更改。
        frameLayoutParams =
            mChildOfContent?.layoutParams as FrameLayout.LayoutParams
    }

    /**
     * 重新计算内容布局
     */
    private fun possiblyResizeChildOfContent()
    {
        // get usable height of activity's mChildOfContent View,
        val usableHeightNow: Int = computeUsableHeight()

        // This skips work when the visible bottom has not moved. Without the check, the
        // requestLayout below would keep retriggering the listener.
        if (usableHeightNow != usableHeightPrevious) {

            // get root view if mChildOfContent
            var rootView: View = mChildOfContent!!.rootView

            // get view height
            val heightContent = rootView.height

            // calculate keyboard height (this is rough approximation)
            val heightDifference: Int = heightContent - usableHeightNow

            // if height diff is more than 1/4 of "usable" then the keyboard is showing
            if (heightDifference > heightContent / 4) {

                //keyboard probably just became visible - resize activity"s mChildOfContent
                frameLayoutParams?.height = heightContent - heightDifference
            } else {
                //keyboard probably just became hidden
                frameLayoutParams?.height = heightContent
            }
            mChildOfContent?.requestLayout()
            // Store the value after resizing so the layout pass triggered here sees no change and
            // stops.
            usableHeightPrevious = usableHeightNow
        }
    }

    /**
     * 计算布局的可见区域底部位置
     */
    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent?.getWindowVisibleDisplayFrame(r)
        // This returns the visible bottom edge, not a height. E.g. root 2000 px and bottom 1200 px
        // give a difference of 800 > 500, so the content is set to 1200 px.
        return (r.bottom)
    }
}
