/*
 * Confirmation screen for ordering a home service package. It reads the package, quantity, order
 * flags and home address from intent extras, fills the views, and asks the view model for the
 * current relative's user info. The user info supplies the home id, so an order can only be
 * submitted after that request succeeds. On submit, the activity checks its state, builds a field
 * map and sends it through the view model. A successful response opens the order details screen,
 * and whatever that screen returns is passed back through this one.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.loper7.date_time_picker.StringUtils
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.family.HomeInfoEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboEntity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Inherits mViewModel and the lifecycle hooks layoutId, initView, initData and onViewClick from
 * BaseActivity; only initData and onViewClick do any work here.
 */
class HomeServiceConfirmOrderActivity : BaseActivity<HomeServiceViewModel>() {

    /**
     * Null when the extra is absent; initData and the submit branch both check it before
     * dereferencing with !!.
     */
    private val data: HomeServiceComboEntity? by lazy {
        intent.getParcelableExtra("data")
    }
    /**
     * Defaults to 1 when the caller passes no amount; it is shown in the view and sent as
     * quantity.
     */
    private val amount: Int by lazy {
        intent.getIntExtra("amount", 1)
    }
    /**
     * Selects the order type label and is sent as orderType, with 1 for true and 0 for false.
     */
    private val associated: Boolean by lazy {
        intent.getBooleanExtra("associated", false)
    }
    /**
     * Only 0 gets the first settlement label; any other value gets the second. The raw value is
     * sent as serviceType.
     */
    private val settlementType: Int by lazy {
        intent.getIntExtra("settlementType", 0)
    }
    private val homeInfo: HomeInfoEntity? by lazy {
        intent.getParcelableExtra("homeInfo")
    }
    /**
     * Stays null until the kin user info request succeeds, and the submit branch refuses to build
     * an order while it is null.
     */
    var homeId: Long? = null
    /**
     * Starts from the intent extra and is overwritten by the date picker.
     */
    var reserveTime: String? = null
    /**
     * Set to the time the activity was created. It only moves forward when the package type is 2
     * and the unit matches one of the four handled units; otherwise the expiration date sent is
     * that creation day.
     */
    var endTime: Date = Calendar.getInstance().time

    override fun layoutId(): Int = R.layout.activity_home_service_confirm_order

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * When the guard fails, only the error toast appears and the views keep their layout defaults.
     * The observers below are still registered either way.
     */
    override fun initData() {
        if (RelativesManger.getInstance().currentRelative.userId.isBlank() ||
            data == null || homeInfo == null
        ) {
            toastyError("数据异常,功能无法使用")
        } else {
            mViewModel.getKinUserInfo(RelativesManger.getInstance().currentRelative.userId)
            findViewById<TextView>(R.id.cost_tv).text = data!!.cost
            findViewById<TextView>(R.id.cost_unit_tv).text = data!!.unit
            findViewById<BLTextView>(R.id.combo_name_tv).text = data!!.comboName
            findViewById<TextView>(R.id.service_name_tv).text =
                intent.getStringExtra("service_name")
            Glide.with(this).load(data!!.comboImg).into(findViewById(R.id.home_service_iv))
            findViewById<TextView>(R.id.amount_tv).text = amount.toString()
            findViewById<TextView>(R.id.scope_tv).text = data!!.serviceScope
            findViewById<EditText>(R.id.remark_et).setText(intent.getStringExtra("remark"))
            reserveTime = intent.getStringExtra("reserve_time")
            findViewById<TextView>(R.id.reserve_time_tv).text = reserveTime
            // The address parts are joined without separators, and a null room number adds
            // nothing.
            findViewById<TextView>(R.id.location_tv).text =
                homeInfo!!.province + homeInfo!!.city + homeInfo!!.area + homeInfo!!.detaAddress + (homeInfo!!.roomNo ?: "")

            findViewById<TextView>(R.id.settlement_type_tv).text =
                if (settlementType == 0) "自费" else "政府补贴"
            findViewById<TextView>(R.id.order_type_tv).text =
                if (associated) "家庭养老床位订单" else "普通订单"

            // Package type 2 shows a validity period instead of a reservation time
            if (data!!.servicePackageType == 2) {
                findViewById<LinearLayout>(R.id.valid_layout).visible()
                findViewById<LinearLayout>(R.id.reserve_time_layout).gone()
                // Example: with a validity period of 3 and the month unit, endTime becomes three
                // calendar months after now, and the label shows both dates as yyyy-MM-dd joined
                // by the separator text.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val calendar: Calendar = Calendar.getInstance()
                val startTime = calendar.time
                // If the unit matches none of the branches, endTime keeps its initial value and
                // the shown range starts and ends on the same day.
                when (data!!.validityPeriodUnit) {
                    "周" -> {
                        calendar.firstDayOfWeek = Calendar.MONDAY
                        calendar.add(Calendar.WEEK_OF_YEAR, data!!.validityPeriod)
                        endTime = calendar.time
                    }

                    "月" -> {
                        calendar.add(Calendar.MONTH, data!!.validityPeriod)
                        endTime = calendar.time
                    }

                    "年" -> {
                        calendar.add(Calendar.YEAR, data!!.validityPeriod)
                        endTime = calendar.time
                    }

                    "天" -> {
                        calendar.add(Calendar.DATE, data!!.validityPeriod)
                        endTime = calendar.time
                    }
                }
                findViewById<TextView>(R.id.valid_tv).text =
                    format.format(startTime) + "至" + format.format(endTime)
            } else {
                findViewById<LinearLayout>(R.id.valid_layout).gone()
                findViewById<LinearLayout>(R.id.reserve_time_layout).visible()
            }
        }

        // On success this fills the name and phone and stores homeId, which unlocks submission. A
        // failure only shows the error message.
        mViewModel.mKinUserInfo.observe(this) {
            parseState(it, { response ->
                findViewById<TextView>(R.id.name_tv).text = response.userName
                findViewById<TextView>(R.id.phone_tv).text = response.phone
                homeId = response.homeId
            }, {
                toastyError(it.errorMsg)
            })
        }
        // The success payload is the new order's id, passed to the details screen under the
        // orderId key.
        mViewModel.mAddHomeServiceOrder.observe(this) {
            parseState(it, { response ->
                ActivityMessenger.startActivityForResult(
                    this,
                    HomeServiceOrderDetailsActivity::class.java,
                    Pair("orderId", response)
                ) {
                    // A null result leaves this screen open. A non-null result is handed to the
                    // ActivityMessenger finish extension so it travels back to whoever opened this
                    // screen.
                    if (null != it) {
                        this.finish(it)
                    }
                }
            }, {
                toastyError(it.errorMsg)
            })
        }
    }

    override fun onViewClick() {
        // One handler serves all three views and is dispatched by view id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.sure_btn),
            findViewById<TextView>(R.id.reserve_time_tv)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.reserve_time_tv -> {
                    // The minimum and default time are both now, so a past date cannot be picked.
                    CardDatePickerDialog.builder(this)
                        .showBackNow(false)
                        .setDisplayType(mutableListOf(0, 1, 2))
                        .setBackGroundModel(CardDatePickerDialog.STACK)
                        .setMinTime(System.currentTimeMillis())
                        .setDefaultTime(System.currentTimeMillis())
                        .setWrapSelectorWheel(false)
                        .setOnChoose("确定") {
                            // The picker delivers milliseconds, which are formatted to a date.
                            // reserveTime is then read back from the view so the two stay equal.
                            findViewById<TextView>(R.id.reserve_time_tv).text =
                                StringUtils.conversionTime(it, "yyyy-MM-dd")
                            reserveTime = findViewById<TextView>(R.id.reserve_time_tv).text.toString()
                        }.build().show()
                }

                // The checks run in a fixed order: package data, home id, address, and then the
                // reservation time, which is required only for package type 1.
                R.id.sure_btn -> {
                    if (data == null) {
                        toastyError("数据异常,功能无法使用")
                    } else if (homeId == null) {
                        toastyWarning("家庭信息异常，请前往我的页面家庭功能进行处理")
                    } else if (homeInfo == null) {
                        toastyWarning("请重新选择服务地址")
                    } else if (data!!.servicePackageType == 1 && reserveTime.isNullOrBlank()) {
                        toastyWarning("请选择预约时间")
                    } else if (data!!.servicePackageType == 1 && reserveTime.equals("请选择预约时间")) {
                        toastyWarning("请选择预约时间")
                    } else {
                        val map = HashMap<String, Any>()
                        map["userId"] = RelativesManger.getInstance().currentRelative.userId
                        // Package type 1 sends apptTime. Every other type sends expirationDate
                        // formatted from endTime, so the two keys never appear together.
                        if (data!!.servicePackageType == 1) map["apptTime"] = reserveTime!!
                        else map["expirationDate"] = SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.CHINA
                        ).format(endTime)
                        map["homeId"] = homeId!!
                        map["serviceCombosId"] = data!!.id
                        map["serviceCombosType"] = data!!.servicePackageType
                        map["serviceType"] = settlementType
                        map["orderType"] = if (associated) 1 else 0
                        map["orderMessage"] = findViewById<EditText>(R.id.remark_et).text.toString()
                        // The package cost is sent unchanged, alongside quantity.
                        map["payment"] = data!!.cost
                        map["quantity"] = amount

                        map["area"] = homeInfo!!.area
                        map["areaId"] = homeInfo!!.areaId
                        map["city"] = homeInfo!!.city
                        map["cityId"] = homeInfo!!.cityId
                        map["detaAddress"] = homeInfo!!.detaAddress
                        map["homeLat"] = homeInfo!!.lat
                        map["homeLon"] = homeInfo!!.lon
                        map["province"] = homeInfo!!.province
                        map["provinceId"] = homeInfo!!.provinceId
                        // A null room number becomes an empty string, so the roomNo key is always
                        // present.
                        if (homeInfo!!.roomNo != null) map["roomNo"] = homeInfo!!.roomNo!!
                        else map["roomNo"] = ""
                        // The outcome arrives through the mAddHomeServiceOrder observer registered
                        // in initData.
                        mViewModel.addHomeServiceOrder(map)
                    }
                }
            }
        }
    }
}
