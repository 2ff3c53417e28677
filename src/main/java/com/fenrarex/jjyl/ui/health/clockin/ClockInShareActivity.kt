/*
 * Shows one day's health clock-in report as a scrollable card and lets the user share a snapshot
 * of it. initData sends the stored user id and the date from the intent to the view model query.
 * createObserver takes the result, builds list items through setItemProvider, and fills the list
 * header with download QR codes and the streak count. That header is inflated in initView and also
 * holds the back and share buttons. The share button snapshots the whole RecyclerView and opens a
 * dialog with three share targets. headerView is shared state that the result observer writes
 * into, so it must be inflated before a result arrives.
 */
package com.fenrarex.jjyl.ui.health.clockin

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.torsavik.comment.util.CapturePictureUtils
import com.gyf.immersionbar.ImmersionBar
import com.king.zxing.util.CodeUtils
import com.noober.background.view.BLLinearLayout
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.provider.HealthMangerProviderMultiAdapter
import com.fenrarex.jjyl.adapter.shareprovider.ShareBloodOxygenItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareBloodPressureItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareBloodSugarItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareHeartRateItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareMovementItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareSleepItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareWeightItemProvider
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.shareprovider.BloodOxygenEntity
import com.fenrarex.jjyl.entity.shareprovider.BloodPressureEntity
import com.fenrarex.jjyl.entity.shareprovider.BloodSugarEntity
import com.fenrarex.jjyl.entity.shareprovider.ClockInShareEntity
import com.fenrarex.jjyl.entity.shareprovider.HeartRateEntity
import com.fenrarex.jjyl.entity.shareprovider.MovementEntity
import com.fenrarex.jjyl.entity.shareprovider.SleepEntity
import com.fenrarex.jjyl.entity.shareprovider.WeightEntity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.PhotoUtils
import com.fenrarex.jjyl.util.UriToPath
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel

class ClockInShareActivity : BaseActivity<HealthManagementViewModel>() {

    /**
     * 打开当前页面的参数
     */
    private val year: Int by lazy { intent.get<Int>("year")!! }
    /**
     * Like year, month and day are read from the intent once, on first access in initData. The !!
     * makes a missing extra throw instead of querying with a null date part.
     */
    private val month: Int by lazy { intent.get<Int>("month")!! }
    private val day: Int by lazy { intent.get<Int>("day")!! }

    /**
     * Inflated in addHeaderViewLayout and later written to by the query observer; reading it
     * before initialization throws.
     */
    private lateinit var headerView: View
    /**
     * Reused backing list for the adapter. setItemProvider clears and refills it on every query
     * result.
     */
    private val mMultiItemEntity = arrayListOf<MultiItemEntity>()

    /**
     * Held in a field so each option's listener can dismiss the dialog that contains it.
     */
    var mShareDialog: AlertDialog? = null

    /**
     * Created lazily, so the first QQ share builds it on the background thread started in that
     * option's listener.
     */
    val mQQShare: Tencent by lazy {
        Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.fenrarex.jjyl.fileprovider")
    }

    private val mHealthMangerProviderMultiAdapter: HealthMangerProviderMultiAdapter by lazy { HealthMangerProviderMultiAdapter() }

    override fun layoutId(): Int = R.layout.activity_clock_in_share

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(R.id.status_fill).statusBarDarkFont(true).init()
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@ClockInShareActivity)
            adapter = mHealthMangerProviderMultiAdapter
            // Adds the header only when the adapter has none, so header views are not stacked.
            if (mHealthMangerProviderMultiAdapter.headerLayoutCount == 0) addHeaderViewLayout()
        }
    }

    override fun onViewClick() {}

    override fun initData() {
        // Month and day are zero-padded to two digits. For example, month 3 and day 7 become 03
        // and 07, giving a year-03-07 date string.
        mViewModel.queryTodayModule(
            getSpValue("NotSaveSpKey", "userId", ""),
            "${year}-${if (month < 10) "0$month" else month}-${if (day < 10) "0$day" else day}"
        )
        // Only the value 200 records the share-success event; every other result code is ignored.
        Bus.observe<Int>("WeChatShareResult") {
            when (it) {
                200 -> {
                    // 分享成功
                    CustomEventHelper.customEvent(CustomEventHelper.defaultMap(this), CustomEventHelper.EventType.HEALTH_DAILY_REPORT_SHARE_SUCCESS.type)
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mQueryTodayModule.observe(this) { resultData ->
            parseState(resultData, { h ->
                setItemProvider(h)
                //处理二维码
                headerView.apply {
                    // Hides the whole download QR area when neither platform string has content.
                    if (h.android.isNullOrEmpty().and(h.ios.isNullOrEmpty()))
                        findViewById<BLLinearLayout>(R.id.download_QRCode_layout).gone()
                    // The leading ! applies to the entire chain, so this reads as not (both
                    // empty). It is the exact complement of the check above and shows the area
                    // when at least one platform string is present.
                    if (!h.android.isNullOrEmpty().and(h.ios.isNullOrEmpty()).not().not()) {
                        findViewById<BLLinearLayout>(R.id.download_QRCode_layout).visible()
                        // Inside apply, this is the platform string encoded into the QR image.
                        // resources still resolves to the activity, and the dp120 dimension is
                        // truncated to whole pixels for the QR size.
                        h.android?.apply {
                            findViewById<LinearLayout>(R.id.android_QRCode_layout).visible()
                            Glide.with(this@ClockInShareActivity)
                                .load(CodeUtils.createQRCode(this, resources.getDimension(R.dimen.dp120).toInt()))
                                .into(findViewById<ImageView>(R.id.android_QRCode))
                        }
                        h.ios?.apply {
                            findViewById<LinearLayout>(R.id.ios_QRCode_layout).visible()
                            Glide.with(this@ClockInShareActivity)
                                .load(CodeUtils.createQRCode(this, resources.getDimension(R.dimen.dp120).toInt()))
                                .into(findViewById<ImageView>(R.id.ios_QRCode))
                        }
                    }
                    //处理打卡天数
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#FFA81B"))
                    val mRelativeSizeSpan = RelativeSizeSpan(1.5f)
                    // The prefix before the count is six characters, so both spans run from index
                    // 6 over the count's digits. For example, a punchCount of 12 is coloured and
                    // enlarged 1.5x over indices 6 to 8.
                    val spannableString = SpannableString("您已坚持打卡${h.punchCount}天")
                    spannableString.setSpan(foregroundColorSpan, 6, 6 + h.punchCount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(mRelativeSizeSpan, 6, 6 + h.punchCount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.clock_in_days_count_tv).text = spannableString
                }
            }, {
                // A failed query only shows the error message, leaving the list and header as they
                // were.
                toast(it.errorMsg)
            })
        }
    }

    private fun addHeaderViewLayout() {
        val inflater = layoutInflater
        // Passing the RecyclerView's parent with attachToRoot false lets the header's layout
        // params resolve without attaching it there. The adapter attaches it instead.
        headerView = inflater.inflate(
            R.layout.clock_in_share_rv_header_layout,
            findViewById<RecyclerView>(R.id.rv).parent as ViewGroup,
            false
        )
        headerView.apply {
            // Closes this screen through the shared activity manager rather than calling finish
            // directly.
            findViewById<ImageView>(R.id.back).setOnClickListener {
                KtxActivityManger.finishCurrentActivity()
            }
            findViewById<ImageView>(R.id.clock_in_share).setOnClickListener {
                MobclickAgent.onEvent(this@ClockInShareActivity, "19")
                CustomEventHelper.customEvent(CustomEventHelper.defaultMap(this@ClockInShareActivity), CustomEventHelper.EventType.CLOCK_IN_SHARE.type)
                // The background colour is set before the snapshot so the captured image gets this
                // fill.
                CapturePictureUtils.setBackgroundColor(Color.parseColor("#81E324"))
                // Captured once per click. All three share options send this same bitmap, so
                // content changes after the click are not included.
                val mBitmap = CapturePictureUtils.snapshotByRecyclerView(this@ClockInShareActivity.findViewById(R.id.rv))
                mShareDialog = AlertDialog.Builder(this@ClockInShareActivity)
                    .setContentView(R.layout.dialog_share_layout)
                    .setOnClickListener(R.id.share_pyq_layout, View.OnClickListener {
                        BaseTool.sharePic(mBitmap, 1, "ClockInShare")
                        mShareDialog?.dismiss()
                    })
                    .setOnClickListener(R.id.share_qq_layout, View.OnClickListener {
                        // Saving to the gallery and resolving the path run off the main thread.
                        Thread {
                            val uri = PhotoUtils.saveBitmapGallery(this@ClockInShareActivity, mBitmap)
                            // An empty URI string counts as a failed save, so the share is
                            // abandoned with a retry message.
                            if (uri.toString().isEmpty()) {
                                toast("截图失败,请重试")
                                return@Thread
                            }
                            val mSelectedImagePath = UriToPath.getPath(this@ClockInShareActivity, uri)
                            val bundle = Bundle()
                            bundle.putInt("req_type", 5)
                            bundle.putString(
                                "imageLocalUrl",
                                mSelectedImagePath
                            )
                            // The bundle carries the request type and the saved image's local
                            // path. When QQ reports completion, the temporary gallery copy is
                            // deleted through the content resolver.
                            mQQShare.shareToQQ(this@ClockInShareActivity, bundle, object : DefaultUiListener() {
                                override fun onComplete(p0: Any) {
                                    contentResolver.delete(uri, null, null)
                                }
                            })
                        }.start()

                        // The dialog is dismissed right away without waiting for the background
                        // save and share to finish.
                        mShareDialog?.dismiss()
                    })
                    .setOnClickListener(R.id.share_we_chat_layout, View.OnClickListener {
                        BaseTool.sharePic(mBitmap, 0, "ClockInShare")
                        mShareDialog?.dismiss()
                    })
                    .fullWidth()
                    .show()
            }
        }
        mHealthMangerProviderMultiAdapter.addHeaderView(headerView)
    }

    internal fun setItemProvider(h: ClockInShareEntity) {
        // Cleared first so a repeated result replaces the list instead of appending to it.
        mMultiItemEntity.clear()
        // module is a comma-separated list of codes. Each code is trimmed, and codes that are not
        // numeric or are outside 2 to 8 fall to the empty else. For example, "2, 5,x" yields blood
        // sugar and then sleep.
        h.module.split(",").forEach {
            when (it.trim().toIntOrNull()) {
                2 -> {
                    // Each code adds its provider and entity only when the matching data field is
                    // non-null, so a listed module with no data is skipped.
                    h.bloodSugar?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareBloodSugarItemProvider())
                        mMultiItemEntity.add(BloodSugarEntity(this))
                    }
                }
                3 -> {
                    h.bloodOxygen?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareBloodOxygenItemProvider())
                        mMultiItemEntity.add(BloodOxygenEntity(this))
                    }
                }
                4 -> {
                    h.bodyWeight?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareWeightItemProvider())
                        mMultiItemEntity.add(WeightEntity(this))
                    }
                }
                5 -> {
                    h.sleeping?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareSleepItemProvider())
                        mMultiItemEntity.add(SleepEntity(this))
                    }
                }
                6 -> {
                    h.heartRate?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareHeartRateItemProvider())
                        mMultiItemEntity.add(HeartRateEntity(this))
                    }
                }
                7 -> {
                    h.movement?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareMovementItemProvider())
                        mMultiItemEntity.add(MovementEntity(this))
                    }
                }
                8 -> {
                    h.bloodPressure?.apply {
                        mHealthMangerProviderMultiAdapter.addItemProvider(ShareBloodPressureItemProvider())
                        mMultiItemEntity.add(BloodPressureEntity(this))
                    }
                }
                else -> {

                }
            }
        }
        // Items appear in the order their codes occur in module, not in code order.
        mHealthMangerProviderMultiAdapter.setList(mMultiItemEntity)
    }

}
