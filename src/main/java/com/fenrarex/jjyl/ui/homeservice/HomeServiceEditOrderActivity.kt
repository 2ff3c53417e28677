/*
 * Lets the user fill in an order for a home-service package before moving to the confirmation
 * screen. initView reads the package from the intent and asks the view model whether it can be
 * linked to an elderly person. initData asks for the current relative's user info to prefill the
 * address. createObserver turns both replies into screen state. Taps change the quantity, address,
 * reservation date and settlement type, and the confirm button checks these and forwards them. The
 * confirmation screen's result is passed back to this screen's caller.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.loper7.date_time_picker.StringUtils
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.family.HomeInfoEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboEntity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.family.LocationMapActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import com.fenrarex.jjyl.weight.SwitchButton
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeServiceEditOrderActivity:BaseActivity<HomeServiceViewModel>() {

    /**
     * Package passed in under "data"; initView closes the screen when it is missing, so later code
     * assumes it is set.
     */
    private var data: HomeServiceComboEntity? = null
    /**
     * Service address; it is filled first from the kin-user reply, and the map picker fills or
     * overwrites it.
     */
    private var homeInfo: HomeInfoEntity? = null
    /**
     * Ordered quantity, starting at 1; the minus button never takes it below 1.
     */
    private var amount = 1
    /**
     * Becomes true only when the association check replies 1; after that it follows the switch.
     */
    private var associated = false //是否支持关联老人
    /**
     * -1 means no settlement type has been chosen yet, and confirm refuses to continue while it
     * stays -1.
     */
    private var settlementType = -1
    override fun initView(savedInstanceState: Bundle?) {
        data = intent.getParcelableExtra("data") as HomeServiceComboEntity?
        if (data == null){
            toastyError("数据异常")
            finish()
            return
        }
        // Result arrives through mAssociatedOrNot in createObserver and decides whether the
        // association row is shown.
        mViewModel.getAssociatedOrNot(data!!.id,RelativesManger.getInstance().currentRelative.userId)

        // Type 2 packages show a validity range instead of a reservation date picker; other types
        // do the opposite.
        if (data!!.servicePackageType == 2){ //有效期计算
            findViewById<BLLinearLayout>(R.id.valid_layout).visible()
            findViewById<BLLinearLayout>(R.id.reserve_time_layout).gone()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val calendar = Calendar.getInstance()

            // calendar.time returns a new Date each call, so startDate keeps today while the
            // calendar is moved forward below.
            val startDate = calendar.time
            var endDate = calendar.time
             // The period is added in the named unit, for example validityPeriod 3 with "月" moves
             // the end date three months past today; an unknown unit leaves the end equal to the
             // start.
             when(data!!.validityPeriodUnit){
                 "年" ->{
                     calendar.add(Calendar.YEAR,data!!.validityPeriod)
                     endDate = calendar.time
                 }
                 "月" ->{
                     calendar.add(Calendar.MONTH,data!!.validityPeriod)
                     endDate = calendar.time
                 }
                 "周" ->{
                     calendar.firstDayOfWeek = Calendar.MONDAY
                     // Adding N to WEEK_OF_YEAR moves the date forward by N times seven days.
                     calendar.add(Calendar.WEEK_OF_YEAR,data!!.validityPeriod)
                     endDate = calendar.time
                 }
                 "天" ->{
                     calendar.add(Calendar.DAY_OF_MONTH,data!!.validityPeriod)
                     endDate = calendar.time
                 }
             }
            findViewById<TextView>(R.id.valid_tv).text = "${sdf.format(startDate)}至${sdf.format(endDate)}"

        }else{
            findViewById<BLLinearLayout>(R.id.valid_layout).gone()
            findViewById<BLLinearLayout>(R.id.reserve_time_layout).visible()
        }
    }

    override fun initData() {
        // Reply is handled in the mKinUserInfo observer, which builds homeInfo from the returned
        // address.
        mViewModel.getKinUserInfo(RelativesManger.getInstance().currentRelative.userId)
    }

    override fun onViewClick() {
        // One listener for all these views; each branch below works out its action from the
        // clicked view id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),findViewById<BLTextView>(R.id.sure),
            findViewById<TextView>(R.id.reserve_time_tv),
            findViewById<ImageView>(R.id.amount_less_btn),
            findViewById<ImageView>(R.id.amount_plus_btn),
            findViewById<TextView>(R.id.reserve_location_tv),
            findViewById<TextView>(R.id.settlement_type_tv)
        ){
            when(it.id){
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.amount_less_btn -> {
                    // At 1 the click returns at once, so the quantity text is only rewritten when
                    // the value really changes.
                    if (amount > 1){
                        amount--
                    }else{
                        return@setOnclickNoRepeat
                    }
                    findViewById<TextView>(R.id.amount_tv).text = amount.toString()
                }
                R.id.amount_plus_btn -> {
                    // No upper limit is applied to the quantity.
                    amount++
                    findViewById<TextView>(R.id.amount_tv).text = amount.toString()
                }
                R.id.reserve_location_tv -> { //预约地址
                    // The current address goes to the map screen as a starting point, and a
                    // non-null result replaces the address fields.
                    ActivityMessenger.startActivityForResult<LocationMapActivity>(this, "home_info" to homeInfo) { data ->
                        if (data != null) {
                            // No kin address may have arrived yet, so an empty entity is created
                            // before fields are set.
                            if (homeInfo == null){
                                homeInfo = HomeInfoEntity()
                            }
                            homeInfo!!.detaAddress = data.get<String>("location").toString()
                            // Missing numeric extras fall back to 0 before being stored as
                            // strings.
                            homeInfo!!.lon = data.getDoubleExtra("lon",0.0).toString()
                            homeInfo!!.lat = data.getDoubleExtra("lat",0.0).toString()
                            homeInfo!!.provinceId = data.getLongExtra("pc",0).toString()
                            homeInfo!!.province = data.get<String>("pn").toString()
                            homeInfo!!.cityId = data.getLongExtra("rc",0).toString()
                            homeInfo!!.city = data.get<String>("rn").toString()
                            homeInfo!!.areaId = data.getLongExtra("dc",0).toString()
                            homeInfo!!.area = data.get<String>("dn").toString()
                            homeInfo!!.roomNo = data.get<String>("roomNo")
                            // Shown address is province, city, area, detail and room number joined
                            // with no separator, and a null room adds nothing.
                            findViewById<TextView>(R.id.reserve_location_tv).text = homeInfo!!.province + homeInfo!!.city+homeInfo!!.area+homeInfo!!.detaAddress + (homeInfo!!.roomNo ?: "")
                        }
                    }
                }
                R.id.reserve_time_tv -> {
                    // The picker's minimum and default are both now, so past dates cannot be
                    // chosen; the chosen day is written as yyyy-MM-dd.
                    CardDatePickerDialog.builder(this)
                        .showBackNow(false)
                        .setDisplayType(mutableListOf(0, 1, 2))
                        .setBackGroundModel(2)
                        .setMinTime(System.currentTimeMillis())
                        .setDefaultTime(System.currentTimeMillis())
                        .setWrapSelectorWheel(false)
                        .setOnChoose("确定") { time ->
                            findViewById<TextView>(R.id.reserve_time_tv).text = StringUtils.conversionTime(time, "yyyy-MM-dd")
                        }
                        .build()
                        .show()
                }

                R.id.sure ->{
                    // Checks run in this order and stop at the first failure, each with its own
                    // prompt.
                    if(data == null){
                        toastyError("数据异常")
                        return@setOnclickNoRepeat
                    }
                    if (homeInfo == null){
                        toastyInfo("请编辑服务地址")
                        return@setOnclickNoRepeat
                    }

                    if (amount <= 0){
                        toastyInfo("请选择数量")
                        return@setOnclickNoRepeat
                    }

                    if (settlementType == -1){
                        toastyInfo("请选择结算方式")
                        return@setOnclickNoRepeat
                    }


                    // The reservation date is taken from the text view as it is shown, and
                    // service_name is copied unchanged from this screen's intent.
                    ActivityMessenger.startActivityForResult<HomeServiceConfirmOrderActivity>(this,
                        "data" to data!!,
                        "amount" to amount,
                        "homeInfo" to homeInfo,
                        "reserve_time" to findViewById<TextView>(R.id.reserve_time_tv).text.toString(),
                        "remark" to findViewById<EditText>(R.id.remark_et).text.toString(),
                        "associated" to associated,
                        "settlementType" to settlementType,
                        "service_name" to intent.getStringExtra("service_name")
                    ){ result ->
                        if (result != null) {
                            // A non-null result from the confirmation screen closes this screen
                            // and passes that result back to its caller.
                            finish(result)
                        }
                    }
                }

                R.id.settlement_type_tv ->{
                    SelectSettlementTypeDialog.newInstance().setCustomCallback(object : NoLeakDialogFragment.CustomCallback{
                        override fun callback(code: Int, message: Any?) {
                            // The dialog's message is cast to Int; 0 is labelled self-paid and any
                            // other value government subsidy.
                            settlementType = message as Int
                            findViewById<TextView>(R.id.settlement_type_tv).text = if (settlementType == 0) "自费" else "政府补贴"
                        }
                    }).show(supportFragmentManager,"")
                }
            }
        }
    }

    override fun createObserver() {
        // Only a reply of 1 changes anything; any other value leaves the association row as the
        // layout sets it and associated false.
        mViewModel.mAssociatedOrNot.observe(this){
            parseState(it, {
                if (it == 1){ //支持
                    findViewById<BLLinearLayout>(R.id.associate_layout).visible()
                    // associated is set here directly as well as by the listener, so its value
                    // does not depend on whether setting isChecked fires the listener.
                    associated = true
                    findViewById<SwitchButton>(R.id.associate_sb).isChecked = true
                    findViewById<SwitchButton>(R.id.associate_sb).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(isChecked: Boolean) {
                            associated = isChecked
                        }
                    })
                }
            })
        }
        mViewModel.mKinUserInfo.observe(this){
            parseState(it, {
                // Each reply replaces homeInfo with a new entity, so an address picked on the map
                // before the reply arrives is overwritten.
                homeInfo = HomeInfoEntity()
                homeInfo!!.area = it.area
                homeInfo!!.areaId = it.areaId
                homeInfo!!.city = it.city
                homeInfo!!.cityId = it.cityId
                homeInfo!!.detaAddress = it.detaAddress
                // geoName has no field of its own in the reply and reuses the detailed address.
                homeInfo!!.geoName = it.detaAddress
                homeInfo!!.homeId = it.homeId
                homeInfo!!.lat = it.homeLat
                homeInfo!!.lon = it.homeLon
                homeInfo!!.province = it.province
                homeInfo!!.provinceId = it.provinceId
                homeInfo!!.roomNo = it.roomNo
                findViewById<TextView>(R.id.reserve_location_tv).text = it.province + it.city + it.area + it.detaAddress + (it.roomNo ?: "")
            })
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_home_service_edit_order
    }
}
