/*
 * Shows the signed-in user's reward point total, this week's clock-in streak and today's point
 * tasks, and lets the user clock in or jump to a screen where each task can be done. initData
 * sends four ViewModel requests keyed by the userId read from the "NotSaveSpKey" preferences, and
 * createObserver renders the results from the ViewModel's LiveData through parseState. A
 * successful clock-in sends the total, streak and task requests again, so the whole page redraws.
 * Task rows are built in code by createQuestView, which picks an icon and a click action from each
 * task's type and hands them to setQuestViewUi. Tapping an unfinished task runs its action and
 * then closes this activity.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.Yl
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.RewardPointsQuestEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.ui.dialog.RewardPointsQuestTipsDialog
import com.fenrarex.jjyl.ui.health.DataEntryActivity
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.clockin.ClockInShareActivity
import com.fenrarex.jjyl.ui.health.clockin.HealthCheckInActivity
import com.fenrarex.jjyl.ui.mine.MyInviteCodeActivity
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.RewardPointsModel
import kotlinx.android.synthetic.main.activity_reward_points_quest.*
import java.util.Calendar
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.RequestBody

//积分任务
class RewardPointsQuestActivity : BaseActivity<RewardPointsModel>() {


    /**
     * Reads the persisted "is_elder_mode" flag from "SaveSpKey" (false if unset) to choose the
     * layout; the code below finds views by id, so the elder-mode layout must define the same ids
     * as the normal one.
     */
    override fun layoutId(): Int {
        if (getSpValue("SaveSpKey", "is_elder_mode", false)) {
            return R.layout.activity_reward_points_quest_elder_mode
        } else {
            return R.layout.activity_reward_points_quest
        }
    }

    override fun onViewClick() {
        // One handler serves all four buttons and branches on the clicked view's id, so a new
        // button must be added both to this list and to the when below.
        setOnclickNoRepeat(
            back, reward_points_rules_btn, clock_in_rules_btn,
            reward_points_history_btn
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.clock_in_rules_btn -> {
                    //健康打卡规则 弹出规则弹窗
                    RewardPointsQuestTipsDialog.newInstance()
                        .show(supportFragmentManager, "")
                }
                R.id.reward_points_rules_btn -> {
                    //积分规则
                    startActivity(
                        Intent(this, HealthInformationDetailActivity::class.java).putExtras(
                            "url" to ApiService.base_URL + "mobile/index.html#/pointsRules",
                            "title" to "积分规则"
                        )
                    )

                }
                R.id.reward_points_history_btn -> {
                    //积分历史记录
                    startActivity(Intent(this, RewardPointsQuestHistoryActivity::class.java).putExtras())
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The seven day cells reuse one included layout, so each cell's labels are set here by
        // looking up ids inside that cell; day one keeps the label from its layout.
        clock_in_days_two.findViewById<TextView>(R.id.clock_in_days).text = "第2天"
        clock_in_days_three.findViewById<TextView>(R.id.clock_in_days).text = "第3天"
        clock_in_days_four.findViewById<TextView>(R.id.clock_in_days).text = "第4天"
        clock_in_days_five.findViewById<TextView>(R.id.clock_in_days).text = "第5天"
        clock_in_days_six.findViewById<TextView>(R.id.clock_in_days).text = "第6天"
        clock_in_days_seven.findViewById<TextView>(R.id.clock_in_days).text = "第7天"
        // Only the seventh day overrides its reward label, to "+8"; days one to six keep the value
        // from the layout.
        clock_in_days_seven.findViewById<TextView>(R.id.reward_points_tv).text = "+8"
    }

    override fun initData() {

        // Each request reads userId from preferences again rather than caching it, so a change to
        // the stored id is seen the next time this runs.
        mViewModel.getRewardTotalPoints(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.getClockInContinueDays(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.getRewardPointsQuest(getSpValue("NotSaveSpKey", "userId", ""))

        //打卡
        var paramClock = HashMap<String, String>()
        paramClock["userId"] = getSpValue("NotSaveSpKey", "userId", "")
        // Month and year come from DateUtils as formatted strings, so the month is two digits such
        // as "03" rather than the number 3.
        paramClock["month"] = DateUtils.getCurrentDate("MM")
        paramClock["year"] = DateUtils.getCurrentDate("yyyy")
        // The map is turned into a JSON string and sent as the raw request body with a UTF-8 JSON
        // media type.
        var journalRequestBody: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramClock.toJson())
        mViewModel.clockDayList(journalRequestBody)

    }

    override fun createObserver() {
        //总积分
        mViewModel.mRewardTotalPoints.observe(this, Observer {
            // Only a success handler is given here, unlike the other observers, which also show an
            // error toast.
            parseState(
                it,
                {
                    reward_points_tv.text = it
                }
            )
        })

        //本周已打卡天数
        mViewModel.mClockInDaysModule.observe(this, Observer {
            parseState(
                it,
                {

                    // When today is not yet clocked in, the tag becomes tappable; each time this
                    // fires with state false, a new listener replaces the old one on the same
                    // view.
                    if (!it.state) {
                        clock_in_complete_tag.text = "未打卡"
                        clock_in_complete_tag.isEnabled = true
                        clock_in_complete_tag.setOnClickListener {

                            var paramClock = HashMap<String, String>()
                            paramClock["userId"] = getSpValue("NotSaveSpKey", "userId", "")

                            var journalRequestBody: RequestBody =
                                RequestBody.create(
                                    MediaType.parse("application/json;charset=UTF-8"),
                                    paramClock.toJson()
                                )
                            // The clock-in result comes back through mClockInModule, observed
                            // below, which refreshes the page.
                            mViewModel.clockIn(journalRequestBody)
                        }
                    }
                    // Once clocked in, the tag is disabled, so the listener set above can no
                    // longer be triggered.
                    if (it.state) {
                        clock_in_complete_tag.text = "已打卡"
                        clock_in_complete_tag.isEnabled = false
                    }

                },
                {
                    toastyError(it.errorMsg)
                }
            )
        })

        //打卡
        mViewModel.mClockInModule.observe(this, Observer {
            parseState(
                it,
                {
                    // After a successful clock-in the total, streak and tasks are requested again
                    // so that points, day cells and task states match the server.
                    mViewModel.getRewardTotalPoints(getSpValue("NotSaveSpKey", "userId", ""))
                    mViewModel.getClockInContinueDays(getSpValue("NotSaveSpKey", "userId", ""))
                    mViewModel.getRewardPointsQuest(getSpValue("NotSaveSpKey", "userId", ""))

                    // The tag is switched to done right away instead of waiting for the clock-in
                    // state to be fetched again.
                    clock_in_complete_tag.text = "已打卡"
                    clock_in_complete_tag.isEnabled = false
                },
                {
                    // The server's message is prefixed with a clock-in failure label so it reads
                    // differently from the other error toasts.
                    toastyError("打卡失败:${it.errorMsg}")
                }
            )
        })

        //健康打卡连续天数
        mViewModel.mClockInContinueDaysCount.observe(this, Observer {
            parseState(
                it,
                {
                    //设置字体颜色
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#05BE00"))
                    // Both spans use SPAN_EXCLUSIVE_EXCLUSIVE over the same range, so only the
                    // digits turn green and grow to 1.5 times size.
                    val relativeSizeSpan = RelativeSizeSpan(1.5f) //1.5被显示的文字是原文字大小的1.5倍
                    // The prefix "已连续打卡" is five characters, so the number always starts at index
                    // 5; for a streak of 12 the text is "已连续打卡12天" and both spans cover indices 5
                    // to 7, which is just "12".
                    val spannableString = SpannableString("已连续打卡${it}天")
                    spannableString.setSpan(
                        foregroundColorSpan,
                        5,
                        5 + it.toString().length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        relativeSizeSpan,
                        5,
                        5 + it.toString().length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    continuous_clock_in_days_tv.text = spannableString
                    //设置每天的打卡状态
                    for (i in 1..7) {
                        when (i) {
                            1 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_one, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_one, false)
                                }
                            }
                            2 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_two, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_two, false)
                                }
                            }
                            3 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_three, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_three, false)
                                }
                            }
                            4 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_four, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_four, false)
                                }
                            }
                            5 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_five, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_five, false)
                                }
                            }
                            6 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_six, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_six, false)
                                }
                            }
                            7 -> {
                                if (i <= it) {
                                    //打卡当天
                                    showClockInDays(clock_in_days_seven, true)
                                } else {
                                    //未打卡当天
                                    showClockInDays(clock_in_days_seven, false)
                                }
                            }
                        }
                    }
                },
                {
                    toastyError(it.errorMsg)
                }
            )
        })

        //积分任务
        mViewModel.mRewardPointsQuest.observe(this, Observer {
            parseState(
                it, { it ->
                    everyday_quest_rv.removeAllViews()
                    // The container is cleared before rows are added, because this observer runs
                    // again after every clock-in refresh and would otherwise add the rows twice.
                    it.task.forEach {
                        everyday_quest_rv.addView(createQuestView(it))
                    }

                    // Motion tasks go into their own container and are built by the same
                    // createQuestView as daily tasks.
                    step_quest_rv.removeAllViews()
                    it.motion.forEach {
                        step_quest_rv.addView(createQuestView(it))
                    }

                },
                {
                    toastyError(it.errorMsg)
                }
            )
        })

    }

    //更新打卡UI
    fun showClockInDays(layout: View, complete: Boolean) {
        // A completed day gets the success image, a different text color and the completed
        // background; the two ifs cover both values of complete.
        if (complete) {
            //已打卡
            layout.findViewById<TextView>(R.id.reward_points_tv)
                .setTextColor(layout.resources.getColor(R.color.text_color_fourth))
            // Glide is tied to this activity, so image loads stop with its lifecycle.
            Glide.with(this@RewardPointsQuestActivity)
                .load(R.mipmap.reward_points_clock_in_success)
                .into(layout.findViewById<ImageView>(R.id.reward_points_tag))
            layout.findViewById<LinearLayout>(R.id.title_layout)
                .setBackgroundResource(R.drawable.reward_points_clock_in_complete)
        }
        // An uncompleted day shows the coin image and the uncompleted background, which resets a
        // cell that an earlier emission marked as done.
        if (!complete) {
            //未打卡
            layout.findViewById<TextView>(R.id.reward_points_tv)
                .setTextColor(layout.resources.getColor(R.color.text_color_second))
            Glide.with(this@RewardPointsQuestActivity).load(R.mipmap.coin)
                .into(layout.findViewById<ImageView>(R.id.reward_points_tag))
            layout.findViewById<LinearLayout>(R.id.title_layout)
                .setBackgroundResource(R.drawable.reward_points_clock_in_uncomplete)
        }
    }

    fun createQuestView(data: RewardPointsQuestEntity.Task): View {
        // Inflating with a null parent drops the item root's layout params, so width and height
        // are set in code before the view is added to its container.
        val view = LayoutInflater.from(this).inflate(R.layout.item_reward_points_quest, null)
        // Each row fills the container's width and is as tall as the dp60 dimension, turned into
        // whole pixels.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            view.resources.getDimension(R.dimen.dp60).toInt()
        )
        view.layoutParams = params
        view.findViewById<TextView>(R.id.quest_name_tv).text = data.name
        // The score is joined after a plus sign, so a score of 5 shows as "+5".
        view.findViewById<TextView>(R.id.reward_points_tv).text = "+" + data.score
        // The type picks the icon and the action; type 5 and any unknown type fall to else, which
        // uses the default icon and no action, so tapping such an unfinished task only closes this
        // screen.
        when (data.type) {
            1 -> {
                setQuestViewUi(
                    view,
                    data.state,
                    R.mipmap.reward_points_step_upload,
                    click = {
                        //跳转到健康数据填报
                        if (Yl.app.getSharedPreferences("SaveSpKey", Context.MODE_PRIVATE)
                                .getBoolean("is_elder_mode", false)
                        ) {
                            startActivity(
                                Intent(this, DataEntryForElderModeActivity::class.java).putExtras("index" to 2)
                            )
                        } else {
                            startActivity(Intent(this, DataEntryActivity::class.java).putExtras("index" to 2))
                        }
                    })
            }
            2 -> {
                setQuestViewUi(
                    view,
                    data.state,
                    R.mipmap.reward_points_step_read,
                    click = {
                        LiveEventBus.get("switch_fragment", Int::class.javaObjectType).post(0)
                        LiveEventBus.get("health_info_tab", Int::class.javaObjectType).post(2)
                    })
            }
            3 -> {
                //学习
                setQuestViewUi(
                    view, data.state, R.mipmap.reward_points_step_study,
                    click = {
                        LiveEventBus.get("switch_fragment", Int::class.javaObjectType).post(0)
                        LiveEventBus.get("health_info_tab", Int::class.javaObjectType).post(1)
                    })
            }
            // Sharing opens the share screen for today, with Calendar's zero-based month raised by
            // one, so January is sent as 1.
            4 -> {
                //分享
                setQuestViewUi(
                    view, data.state, R.mipmap.reward_points_step_share,
                    click = {
                        val c = Calendar.getInstance()
                        val month = c.get(Calendar.MONTH) //获取到的月份是从0开始计数

                        startActivity(
                            Intent(this, ClockInShareActivity::class.java).putExtras(
                                "year" to c.get(Calendar.YEAR),
                                "month" to month + 1,
                                "day" to c.get(Calendar.DAY_OF_MONTH)
                            )
                        )
                    })
            }
            // The login task posts page 1 on "switch_fragment" and also opens the health check-in
            // screen on top of it.
            6 -> {
                //登录任务
                setQuestViewUi(
                    view, data.state, R.mipmap.reward_points_step_login,
                    click = {
                        LiveEventBus.get("switch_fragment", Int::class.javaObjectType).post(1)
                        //打卡
                        startActivity(Intent(this, HealthCheckInActivity::class.java).putExtras())

                    })
            }
            // Types 7, 8 and 9 only post page 1 on "switch_fragment"; they differ in their icon
            // alone.
            7 -> {
                //低强度运动任务
                setQuestViewUi(
                    view, data.state, R.mipmap.reward_points_step_low,
                    click = {
                        LiveEventBus.get("switch_fragment", Int::class.javaObjectType).post(1)
                    })
            }
            8 -> {
                //中强度运动任务
                setQuestViewUi(
                    view, data.state, R.mipmap.reward_points_step_middle,
                    click = {
                        LiveEventBus.get("switch_fragment", Int::class.javaObjectType).post(1)
                    })
            }
            9 -> {
                //高强度运动任务
                setQuestViewUi(
                    view, data.state, R.mipmap.reward_points_step_big,
                    click = {
                        LiveEventBus.get("switch_fragment", Int::class.javaObjectType).post(1)
                    })
            }
            // Inviting friends opens the invite-code screen with no extras.
            10 -> {
                //邀请好友
                setQuestViewUi(
                    view, data.state,
                    R.mipmap.reward_points_step_invite_friend, click = {
                        //我的邀请码
                        startActivity(Intent(this, MyInviteCodeActivity::class.java).putExtras())
                    })
            }
            else -> {
                setQuestViewUi(view, data.state)
            }
        }
        return view
    }

    /**
     * The icon defaults to the login image and the click action to null, which is how the else
     * branch in createQuestView builds a row without a task of its own.
     */
    private fun setQuestViewUi(
        questView: View, state: Int,
        icon: Int = R.mipmap.reward_points_step_login, click: (() -> Unit)? = null
    ) {
        Glide.with(this@RewardPointsQuestActivity).load(icon)
            .into(questView.findViewById<ImageView>(R.id.quest_icon))

        // Only state 1 counts as done; any other value shows the unfinished image and makes the
        // button do something.
        if (state == 1) {
            //已完成
            Glide.with(this@RewardPointsQuestActivity).load(R.mipmap.reward_points_complete)
                .into(questView.findViewById<ImageButton>(R.id.complete_btn))
        } else {
            //未完成
            Glide.with(this@RewardPointsQuestActivity).load(R.mipmap.reward_points_uncomplete)
                .into(questView.findViewById<ImageButton>(R.id.complete_btn))
            //未完成去完成任务
            questView.findViewById<ImageButton>(R.id.complete_btn).setOnClickListener {
                // The task's action runs first, while this activity can still start other
                // activities, and then this screen closes; a done task gets no listener, so
                // tapping it does nothing.
                click?.invoke()
                KtxActivityManger.finishCurrentActivity()
            }
        }
    }

}
