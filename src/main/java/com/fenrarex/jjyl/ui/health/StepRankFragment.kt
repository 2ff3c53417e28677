/*
 * Shows a step-count leaderboard, either for today or for a selectable Monday-to-Sunday week,
 * depending on the type argument set through newInstance. onLazyAfterView sets up visibility and
 * attaches the adapter, lazyLoadData sends the first request, and createObserver binds two
 * view-model result streams to the same views. In weekly mode the pre/next buttons shift
 * currentWeekIndex, and calculateWeekAndRequestData recomputes the week, shows its range and posts
 * a JSON body to the view model. Both observers fill the list and the optional personal rank card,
 * and show a hint text when exactly ten entries come back.
 */
package com.fenrarex.jjyl.ui.health

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.invisible
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLConstraintLayout
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.StepRankAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * initView, initData and initImmersionBar are empty, so all setup happens in onLazyAfterView,
 * lazyLoadData and createObserver.
 */
class StepRankFragment : BaseFragment<HealthManagementViewModel>() {

    /**
     * Read once from the arguments: 1 selects weekly mode, and any other value, including the
     * default 0 when the key is missing, selects today's ranking.
     */
    val type: Int by lazy {
        requireArguments().getInt("type", 0)
    }

    val adapter: StepRankAdapter by lazy {
        StepRankAdapter()
    }

    /**
     * Week offset from the current week: 0 is this week and -1 is last week. Nothing here bounds
     * it in either direction.
     */
    private var currentWeekIndex = 0

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

    override fun initImmersionBar() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_step_rank
    }

    /**
     * Each button only moves the offset by one week and rebuilds the request. The buttons are
     * hidden unless type is 1.
     */
    override fun onViewClick() {
        setOnclickNoRepeat(
            requireView().findViewById(R.id.pre_btn),
            requireView().findViewById(R.id.next_btn),
        ) {
            when (it.id) {
                R.id.pre_btn -> {
                    currentWeekIndex -= 1
                    calculateWeekAndRequestData()
                }
                R.id.next_btn -> {
                    currentWeekIndex += 1
                    calculateWeekAndRequestData()
                }
            }
        }
    }

    override fun onLazyAfterView() {
        super.onLazyAfterView()
        // Only weekly mode shows the date range and the navigation buttons and replaces the title,
        // so today's mode keeps the title from the layout.
        if (type == 1) {
            requireView().findViewById<TextView>(R.id.week_duration_tv).visible()
            requireView().findViewById<FrameLayout>(R.id.pre_btn).visible()
            requireView().findViewById<FrameLayout>(R.id.next_btn).visible()
            requireView().findViewById<TextView>(R.id.title_tv).text = "当周步数排名"
        }
        if (type != 1) {
            requireView().findViewById<TextView>(R.id.week_duration_tv).gone()
            requireView().findViewById<FrameLayout>(R.id.pre_btn).gone()
            requireView().findViewById<FrameLayout>(R.id.next_btn).gone()
        }

        // The layout manager and adapter are attached once here, and both observers only call
        // setList on this adapter.
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
    }

    override fun lazyLoadData() {
        if (type == 1) {
            calculateWeekAndRequestData()
        }
        if (type != 1) {
            // In today's mode only the stored user id is sent, with no date range.
            val userId = getSpValue("NotSaveSpKey", "userId", "")
            mViewModel.queryRankToday(userId)
        }
    }

    override fun createObserver() {
        super.createObserver()
        // Today's results. On an empty list this observer changes no views, and it never hides
        // rank_des_tv or my_rank_layout, so those keep whatever visibility they had before.
        mViewModel.mTodayStepRank.observe(this) { result ->
            parseState(result, { it ->
                //数组数据
                val dataList = it.rankInfoList
                val hasData = it.rankInfoList.isNotEmpty()
                if (hasData) {
                    requireView().findViewById<View>(R.id.data_empty_layout).gone()
                    requireView().findViewById<RecyclerView>(R.id.rv).visible()
                    //如果是10条 显示排名说明文本
                    if (it.rankInfoList.size == 10) {
                        requireView().findViewById<BLTextView>(R.id.rank_des_tv).visible()
                    }
                    // When myRank is null, the personal card is left untouched rather than hidden.
                    val myStepData = it.myRank
                    if (myStepData != null) {
                        requireView().findViewById<BLConstraintLayout>(R.id.my_rank_layout).visible()
                        requireView().findViewById<TextView>(R.id.my_rank_num_tv).text = it.myRank?.stepRank.toString()
                        requireView().findViewById<TextView>(R.id.my_step_rank_tv).text = "第${it.myRank?.stepRank}名"
                        requireView().findViewById<TextView>(R.id.my_step_count_tv).text = it.myRank?.stepCount.toString()
                        val imgUrl = it.myRank?.headImg
                        Glide.with(requireContext())
                            .load(imgUrl).into(requireView().findViewById<CircleImageView>(R.id.my_avatar_iv))
                    }
                    adapter.setList(dataList)
                }
            }, {
                // On failure only a toast is shown, and the previous list and views stay as they
                // were.
                requireContext().toastyError(it.errorMsg)
            })
        }

        // Weekly results. Week navigation reuses the same views, so every branch here sets each
        // view it touches. For example, moving from a week with ten entries to an empty week shows
        // the empty layout, hides the list and the hint, makes the card invisible and resets
        // my_rank_num_tv to "0".
        mViewModel.mDurationStepRank.observe(this) { result ->
            parseState(result, { it ->
                //数组数据
                val dataList = it.rankInfoList
                val hasData = it.rankInfoList.isNotEmpty()
                if (!hasData) {
                    requireView().findViewById<View>(R.id.data_empty_layout).visible()
                    // invisible keeps the card's space in the layout, while gone on the list
                    // removes it.
                    requireView().findViewById<BLConstraintLayout>(R.id.my_rank_layout).invisible()
                    requireView().findViewById<RecyclerView>(R.id.rv).gone()
                    requireView().findViewById<BLTextView>(R.id.rank_des_tv).gone()
                    requireView().findViewById<TextView>(R.id.my_rank_num_tv).text = "0"
                }
                if (hasData) {
                    requireView().findViewById<View>(R.id.data_empty_layout).gone()
                    requireView().findViewById<RecyclerView>(R.id.rv).visible()
                    //如果是10条 显示排名说明文本
                    if (it.rankInfoList.size == 10) {
                        requireView().findViewById<BLTextView>(R.id.rank_des_tv).visible()
                    } else {
                        requireView().findViewById<BLTextView>(R.id.rank_des_tv).gone()
                    }
                    val myStepData = it.myRank
                    if (myStepData == null) {
                        requireView().findViewById<BLConstraintLayout>(R.id.my_rank_layout).invisible()
                        requireView().findViewById<TextView>(R.id.my_rank_num_tv).text = "0"
                    } else {
                        requireView().findViewById<BLConstraintLayout>(R.id.my_rank_layout).visible()
                        requireView().findViewById<TextView>(R.id.my_rank_num_tv).text = it.myRank?.stepRank.toString()
                        requireView().findViewById<TextView>(R.id.my_step_rank_tv).text = "第${it.myRank?.stepRank}名"
                        requireView().findViewById<TextView>(R.id.my_step_count_tv).text = it.myRank?.stepCount.toString()
                        val imgUrl = it.myRank?.headImg
                        Glide.with(requireContext())
                            .load(imgUrl).into(requireView().findViewById<CircleImageView>(R.id.my_avatar_iv))
                    }
                    adapter.setList(dataList)
                }
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        }
    }

    /**
     * 计算所选周的周一和周日日期，显示并请求该周的步数排名
     */
    @SuppressLint("SimpleDateFormat")
    private fun calculateWeekAndRequestData() {
        // A fresh calendar starts at the current moment, so the offset is always applied from
        // today.
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY//这里我们设置星期一为开始,默认是星期日
        //按周偏移量移动日期
        calendar.add(Calendar.DATE, currentWeekIndex * 7)
        // The offset is applied first and then snapped to Monday. For example, if today is a
        // Wednesday and the offset is -1, adding -7 days reaches last week's Wednesday, and
        // setting Monday moves back two days. Because Monday is the first day of the week, a
        // Sunday maps to the Monday six days earlier rather than the next day.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)//直接设置为开始星期值 星期一
        val monday = calendar.time//星期一时间
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek + 6)//取星期日值就是星期一加上6天
        // Sunday is computed from the same calendar, which is still on the chosen Monday.
        val sunDay = calendar.time//星期日时间
        // The label uses slashes, while the request below uses dashes. Both formats keep only the
        // date, dropping the time of day.
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        requireView().findViewById<TextView>(R.id.week_duration_tv).text =
            "${sdf.format(monday)}--${sdf.format(sunDay)}"
        val sdf2 = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val map = HashMap<String, String>()
        val userId = getSpValue("NotSaveSpKey", "userId", "")
        map["userId"] = userId
        map["createTimeBegin"] = sdf2.format(monday)
        map["createTimeEnd"] = sdf2.format(sunDay)
        // The body is a JSON object with userId, createTimeBegin and createTimeEnd, and the
        // response comes back through mDurationStepRank.
        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), map.toJson())
        mViewModel.queryRankWeekend(requestBody)
    }

    companion object {
        /**
         * @param type 0今日步数排名，1当周步数排名
         */
        @JvmStatic
        fun newInstance(type: Int): StepRankFragment = StepRankFragment().apply {
            // type reads these arguments with requireArguments, so an instance made without
            // newInstance fails when type is first used.
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
    }


}
