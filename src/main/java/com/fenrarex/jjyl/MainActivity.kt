/*
 * Runs the app's main screen: a bottom RadioGroup swaps four tab fragments, and a saved elder-mode
 * flag picks the variant for three of them. The screen also starts the step and map services,
 * registers a step broadcast receiver, shows a floating SOS button, requests permissions and sets
 * up push handling. initView builds the first tab. createObserver turns view-model results into UI
 * reactions such as clearing cached step and sleep data, the update dialog and the clock-in
 * dialog. initData sends the requests and subscribes to Bus events. The mCurrentFragment and
 * currentFragment fields track the visible tab, and every tab change goes through switchFragment.
 * Step and sleep data cached in shared preferences are uploaded on each resume and on demand, and
 * they are cleared only after the server reports success.
 */
package com.fenrarex.jjyl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.amap.api.location.AMapLocation
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.getVersionName
import com.torsavik.comment.ext.util.removeSpValue
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.util.Bus
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.permissionx.guolindev.PermissionX
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.entity.UMessage
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.receiver.StepInfoReceiver
import com.fenrarex.jjyl.service.MapService
import com.fenrarex.jjyl.service.StepService
import com.fenrarex.jjyl.ui.dialog.ClockInDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.health.HealthManagementElderModeFragment
import com.fenrarex.jjyl.ui.health.HealthManagementFragment
import com.fenrarex.jjyl.ui.medical.MedicalElderModeFragment
import com.fenrarex.jjyl.ui.medical.MedicalFragment
import com.fenrarex.jjyl.ui.mine.MineElderModeFragment
import com.fenrarex.jjyl.ui.mine.MineFragment
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.ui.security.HomeSecurityFragment
import com.fenrarex.jjyl.ui.security.SOSAlertConfirmActivity
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.FragmentMangerWrapper
import com.fenrarex.jjyl.util.JavaHelper
import com.fenrarex.jjyl.util.PlayClickVoiceManger
import com.fenrarex.jjyl.util.RunUtils
import com.fenrarex.jjyl.util.StepSPHelper
import com.fenrarex.jjyl.util.UMPushHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.MainViewModel
import com.zzhoujay.richtext.RichText

import extension.getAppName

import java.io.File
import java.text.DecimalFormat
import java.util.HashMap

import listener.OnInitUiListener
import listener.UpdateDownloadListener

import model.UiConfig
import model.UpdateConfig

import okhttp3.MediaType
import okhttp3.RequestBody

import update.UpdateAppUtils

/**
 * The activity is its own OnCheckedChangeListener, so switchFragmentByBus can detach the
 * bottom-bar listener and later reattach it as this.
 */
class MainActivity : BaseActivity<MainViewModel>(),
    RadioGroup.OnCheckedChangeListener {

    /**
     * This is a getter, so each access re-reads the preference and uploadInfo sees the latest
     * value; the value holds two epoch-millisecond numbers joined by "|", begin first and end
     * second.
     */
    private val mSleep get() = getSpValue("NotSaveSpKey", "sleep", "")

    /**
     * Request body for the step upload; it is reused and cleared before each fill, so keys from an
     * earlier upload never carry over.
     */
    private val mAddMovement = HashMap<String, Any>()

    /**
     * Request body for the sleep upload, rebuilt in uploadInfo whenever a cached sleep value
     * exists.
     */
    private val mAddSleep = HashMap<String, Any>()

    /**
     * Request body for the address upload, rebuilt on each "Location" Bus event.
     */
    private val mUpdateAddress = HashMap<String, Any>()

    /**
     * Time of the last back press. Starting at 0 makes the first press always show the exit hint,
     * because the current time minus 0 is far above 2000.
     */
    private var clickTime: Long = 0
    //当前fragment的位置
    private var currentFragment: Int = 0

    //当前显示的fragment
    private lateinit var mCurrentFragment: Fragment

    //计步器
    private val mStepService by lazy { StepInfoReceiver() }

    //推送点击标题
    private var pushTitle = ""
    //推送链接点击内容
    private var pushUrl = ""

    //用来保存是否是老年模式
    private var isElderMode = false

    /**
     * pedometer registers the step receiver that onDestroy unregisters. initFragment must run
     * before any tab switch, because switchFragment hides mCurrentFragment, which initFragment
     * first assigns.
     */
    override fun initView(savedInstanceState: Bundle?) {
        pedometer()
        //浮窗
        createFloat()
        RelativesManger.getInstance().resetRelativeToMyself()
        // Makes the status bar fully transparent with dark icons, while fitsSystemWindows keeps
        // the layout from drawing under it.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#00000000"))
            .statusBarDarkFont(true)
            .init()
        findViewById<RadioGroup>(R.id.bottom_bar_rb).setOnCheckedChangeListener(this)
        // The flag is read before initFragment so that the first tab is created in the matching
        // normal or elder variant.
        isElderMode = getSpValue("SaveSpKey", "is_elder_mode", false)
        initFragment()

    }

    private fun createFloat() {
        // The floating SOS button shows only while the app is in the foreground (FOREGROUND).
        // After a drag it snaps to the nearer side (RESULT_SIDE), and it starts at x 0, y 400.
        EasyFloat.with(this).setTag("SosAlarm")
            .setShowPattern(ShowPattern.FOREGROUND)
            .setSidePattern(SidePattern.RESULT_SIDE)
            .setLocation(0, 400)
            .setLayout(R.layout.float_view) {
                val mSosAlarm = it.findViewById<ImageView>(R.id.sos_alarm)
                mSosAlarm.setOnClickListener {
                    // Checking the current activity stops a tap from stacking a second
                    // confirmation screen on top of one already open.
                    if (KtxActivityManger.currentActivity !is SOSAlertConfirmActivity) {
                        startActivity<SOSAlertConfirmActivity>()
                    }
                }
            }
            .show()
    }

    private fun initFragment() {
        // The first tab comes from the same wrapper that switchFragment asks later, so switching
        // back to this class checks the isAdded state of what the wrapper returns.
        mCurrentFragment = FragmentMangerWrapper
            .getInstance()
            .createFragment(if (isElderMode) MedicalElderModeFragment::class.java else MedicalFragment::class.java)
        // The fragment is added rather than replaced, so later tabs can sit in the same container
        // and be hidden or shown.
        supportFragmentManager.beginTransaction()
            .add(R.id.man_container_layout, mCurrentFragment)
            .commit()
    }

    override fun createObserver() {
        mViewModel.run {
            mMovementViewModel.observe(this@MainActivity) {
                // Clearing "CurrentStep" only on success means a failed upload keeps the cached
                // steps, so the next onResume sends them again.
                parseState(it, {
                    //运动数据上传成功  清除保存的步数
                    removeSpValue("NotSaveSpKey", "CurrentStep")
                }, onError = { toast(it.errorMsg) })
            }
            mSleepingTime.observe(this@MainActivity) {
                // The sleep cache follows the same rule: it is removed only on success, otherwise
                // the next uploadInfo resends it.
                parseState(it, {
                    //睡眠时间上传成功   清除保存的睡眠时间
                    removeSpValue("NotSaveSpKey", "sleep")
                }, onError = {
                    toast(it.errorMsg)
                })
            }
            mCheckVersionViewModel.observe(
                this@MainActivity
            ) {
                parseState(it, { check ->
                    if (check.checkType) {
                        UpdateAppUtils.init(this@MainActivity)
                        // The APK goes to the public Downloads folder and is named app name plus
                        // new version. For example, app "X" with newVersion "2.1" becomes "X2.1",
                        // and ".apk" is added below.
                        val updateConfig: UpdateConfig = UpdateConfig().apply {
                            //是否强制更新
                            force = check.forceUpdate
                            //是否检测WIFI
                            checkWifi = true
                            //是否需要md5校验
                            needCheckMd5 = false
                            //显示通知栏
                            showNotification = true
                            //保存文件全路径
                            apkSavePath =
                                Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_DOWNLOADS
                            apkSaveName = getAppName(this@MainActivity) + check.newVersion
                        }
                        val uiConfig = UiConfig().apply {
                            // CUSTOM mode loads dialog_update_app_layout, and onInitUpdateUi fills
                            // in its version and description views. Those lookups are nullable, so
                            // a layout without those ids just shows the defaults.
                            uiType = "CUSTOM"
                            customLayoutId = R.layout.dialog_update_app_layout
                            updateBtnText = "马上更新"

                        }
                        //删除之前下载的同名安装包
                        try {
                            // A leftover file with the same name is deleted before the download.
                            // Any exception is only printed, so the update still goes ahead.
                            val file = File(updateConfig.apkSavePath + "/" + updateConfig.apkSaveName + ".apk")
                            if (file.exists()) {
                                file.delete()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        UpdateAppUtils.getInstance()
                            .apkUrl(check.apkUrl)
                            .updateConfig(updateConfig)
                            .uiConfig(uiConfig)
                            .setOnInitUiListener(object : OnInitUiListener {
                                override fun onInitUpdateUi(
                                    view: View?,
                                    updateConfig1: UpdateConfig,
                                    uiConfig1: UiConfig
                                ) {
                                    view?.let {
                                        it.findViewById<TextView?>(R.id.tv_new_version)?.apply {
                                            text = "版本号：V${check.newVersion}"
                                        }
                                    }
                                    view?.let {
                                        it.findViewById<TextView?>(R.id.update_content_tv)?.run {
                                            // The update description is treated as HTML and
                                            // rendered into the TextView by RichText.
                                            RichText.fromHtml(check.updateDescription).into(this)
                                        }
                                    }

                                }

                            })
                            .setUpdateDownloadListener(object : UpdateDownloadListener {
                                override fun onDownload(progress: Int) {

                                }

                                override fun onFinish() {

                                }

                                // When the in-app download fails, the APK URL is handed to
                                // whatever app handles ACTION_VIEW. NEW_TASK lets the launch stand
                                // apart from the update flow.
                                override fun onError(e: Throwable) {
                                    toast("更新下载失败，即将跳转系统进行下载")
                                    val uri = Uri.parse(check.apkUrl)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                }

                                override fun onStart() {

                                }

                            })
                            .update()
                    }

                }, onError = {
                    toast(it.errorMsg)
                })

            }

            mClockInDaysModule.observe(
                this@MainActivity
            ) {
                parseState(it, {
                    // The clock-in dialog appears only when the returned state is false; errors in
                    // this request show nothing.
                    if (!it.state) {
                        ClockInDialog.newInstance().setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, value: Any?) {
                                // Any callback from the dialog plays the success sound, whatever
                                // its type or value. The player is stopped and released 3000 ms
                                // later through a delayed post on the bottom bar.
                                var mediaPlayer = MediaPlayer
                                    .create(this@MainActivity, R.raw.clock_in_success)
                                mediaPlayer.start()
                                findViewById<RadioGroup>(R.id.bottom_bar_rb).postDelayed({
                                    mediaPlayer.stop()
                                    mediaPlayer.release()
                                    mediaPlayer = null
                                }, 3000)
                            }

                        })
                            .show(supportFragmentManager, "ClockInDialog")
                    }
                })
            }
        }
        // After an auto-size reset the elder flag is read again. Cached fragments are destroyed
        // before the switch, so the home tab is requested afresh for the new mode.
        Bus.observe<Int>(lifecycleOwner = this, tag = "reset_auto_size_success") {
            isElderMode = getSpValue("SaveSpKey", "is_elder_mode", false)

            FragmentMangerWrapper.getInstance().destroyFragments()
            switchFragmentByBus(0)


        }
    }

    /**
     * If the wrapper returns a fragment that is already added, it is simply shown; otherwise it is
     * added. Either way the old tab is hidden in the same transaction. commitAllowingStateLoss
     * lets calls from Bus events or restore run even after state has been saved, without throwing.
     */
    private fun switchFragment(clazz: Class<*>) {
        val mHasFragment = FragmentMangerWrapper
            .getInstance()
            .createFragment(clazz)
        if (mHasFragment.isAdded) {
            mCurrentFragment.isDetached
            supportFragmentManager.beginTransaction()
                .hide(mCurrentFragment)
                .show(mHasFragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                .hide(mCurrentFragment)
                .add(R.id.man_container_layout, mHasFragment)
                .commitAllowingStateLoss()
        }
        // The pointer moves only after the commit is queued, so the next switch hides the fragment
        // shown here.
        mCurrentFragment = mHasFragment
    }

    /**
     * 通过事件切换底部导航对应的fragment
     */
    private fun switchFragmentByBus(index :Int) {
        //防止切换fragment的时候触发RadioGroup事件
        findViewById<RadioGroup>(R.id.bottom_bar_rb).setOnCheckedChangeListener(null)
        // With the listener detached, setting isChecked below does not re-enter onCheckedChanged;
        // that would switch a second time and play the click voice. An index outside 0–3 updates
        // currentFragment but switches nothing and checks no button.
        currentFragment = index
        when (currentFragment) {
            0  //健康首页
            -> {
                switchFragment(if (isElderMode) MedicalElderModeFragment::class.java else MedicalFragment::class.java)
                findViewById<RadioButton>(R.id.home_page).isChecked = true
            }
            1  //健康管理
            -> {
                switchFragment(if (isElderMode) HealthManagementElderModeFragment::class.java else HealthManagementFragment::class.java)
                findViewById<RadioButton>(R.id.health_management).isChecked = true
            }
            2  //家庭安防
            -> {
                switchFragment(HomeSecurityFragment::class.java)
                findViewById<RadioButton>(R.id.home_safety).isChecked = true
            }
            3  //我的
            -> {
                switchFragment(if (isElderMode) MineElderModeFragment::class.java else MineFragment::class.java)
                findViewById<RadioButton>(R.id.mine).isChecked = true
            }
        }
        // The listener is reattached only after the button state matches the shown tab, so the
        // user's next tap is handled normally.
        findViewById<RadioGroup>(R.id.bottom_bar_rb)
            .setOnCheckedChangeListener(this@MainActivity)
    }


    /**
     * User taps record the tab index used by onSaveInstanceState, switch the fragment and play the
     * click voice whose index matches the tab, 0 to 3. The health-management tab also sends
     * analytics event "14".
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.home_page -> { //健康首页
                currentFragment = 0
                switchFragment(if (isElderMode) MedicalElderModeFragment::class.java else MedicalFragment::class.java)
                PlayClickVoiceManger.getInstance().play(0)
            }
            R.id.health_management -> { //健康管理
                currentFragment = 1
                switchFragment(if (isElderMode) HealthManagementElderModeFragment::class.java else HealthManagementFragment::class.java)
                //健康管理点击数
                MobclickAgent.onEvent(this, "14")
                PlayClickVoiceManger.getInstance().play(1)
            }
            R.id.home_safety -> { //家庭安防
                currentFragment = 2
                switchFragment(HomeSecurityFragment::class.java)
                PlayClickVoiceManger.getInstance().play(2)
            }
            R.id.mine -> { //我的
                currentFragment = 3
                switchFragment(if (isElderMode) MineElderModeFragment::class.java else MineFragment::class.java)
                PlayClickVoiceManger.getInstance().play(3)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the tab index is kept, under "position", and is restored in onRestoreInstanceState.
        outState.putInt("position", currentFragment)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The restore goes through switchFragmentByBus, so the radio button is checked without
        // playing a click sound. A missing key yields 0, the home tab.
        switchFragmentByBus(savedInstanceState.getInt("position"))
    }

    /**
     * Back is consumed, returning true, in both branches. With clickTime 10000, a press at 11500
     * gives 1500, which is not over 2000, so the activity finishes. A press at 13000 gives 3000,
     * so the hint shows again and the timer resets.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - clickTime > 2000) {
                toast("再按一次后退键退出程序")
                clickTime = System.currentTimeMillis()
            } else {
                finish()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        // This matches the registerReceiver call in pedometer.
        unregisterReceiver(mStepService)
        super.onDestroy()
        // mHasMap on the singleton wrapper is emptied so that a new MainActivity does not get
        // fragments left from this one.
        FragmentMangerWrapper.getInstance().run {
            mHasMap.clear()
        }
    }

    /**
     * Every return to the screen retries any cached step or sleep upload.
     */
    override fun onResume() {
        super.onResume()
        //运动数据上传
        uploadInfo()
    }

    /**
     * Steps are sent only when the cached count is above 0. Mileage and calories are formatted
     * with "0.00", so 1.5 becomes "1.50". The caches are cleared only by the success observers, so
     * each call resends until the server accepts them.
     */
    private fun uploadInfo() {
        //运动数据上传
        if (StepSPHelper.getCurrentStep() > 0) {
            mAddMovement.run {
                clear()
                //步数
                put("stepCount", StepSPHelper.getCurrentStep())
                //时间
                put("dayTime", DateUtils.getCurrentDate("yyyy-MM-dd"))
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                put(
                    "mileage", DecimalFormat("0.00")
                        .format(RunUtils
                            .getDistanceByStep(StepSPHelper.getCurrentStep()))
                )
                put(
                    "burnCalories", DecimalFormat("0.00")
                        .format(RunUtils
                            .getCalorieByStep(StepSPHelper.getCurrentStep()))
                )
            }
            mViewModel.addMovement(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), mAddMovement.toJson()
                )
            )
        }
        //睡眠数据上传
        if (mSleep.isNotEmpty()) {
            // The cached value is split on "|": part 0 is the begin time and part 1 the end time,
            // both in milliseconds. They are formatted as timestamps, and their difference comes
            // from DateUtils.getTimeDifference.
            mAddSleep.run {
                clear()
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                put(
                    "beginTime", DateUtils.dateFormat(
                        mSleep.split("|")[0].toLong(), "yyyy-MM-dd HH:mm:ss"
                    )
                )
                put(
                    "endTime", DateUtils.dateFormat(
                        mSleep.split("|")[1].toLong(), "yyyy-MM-dd HH:mm:ss"
                    )
                )
                put(
                    "sleepingTime", DateUtils.getTimeDifference(
                        mSleep.split("|")[0].toLong(), mSleep.split("|")[1].toLong()
                    )
                )
            }

            mViewModel.addSleepingTime(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), mAddSleep.toJson()
                )
            )
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Analytics and crash reports are tagged with the stored userId; an empty string is used
        // when none is saved.
        MobclickAgent.onProfileSignIn(getSpValue("NotSaveSpKey", "userId", ""))
        CrashReport.setUserId(getSpValue("NotSaveSpKey", "userId", ""))
        PlayClickVoiceManger.getInstance().init(this)
        //检查权限
        initPermissions()
        getCurrentMonthClockInDays()
        //友盟推送设置
        setUmengPushConfiguration()
        // A "stopTime" event is reported together with the title and URL saved when a type-24 push
        // was opened. Before any such push, those fields are still empty. The Long value is
        // formatted with the pattern "ss".
        Bus.observe<Long>(
            lifecycleOwner = this,
            tag = "stopTime"
        ) {
            CustomEventHelper.customEvent(CustomEventHelper.defaultMap(this@MainActivity).apply {
                put("stopTime",
                    DateUtils.dateFormat(it, "ss")
                )
                put("title", pushTitle)
                put("url", pushUrl)
                put("userAccount", getSpValue("NotSaveSpKey", "Phone", ""))
            }, CustomEventHelper.EventType.PUSH_ESSAY_CLICK.type)
        }
        // Other screens can trigger an upload by posting true; a false value does nothing.
        Bus.observe<Boolean>(
            lifecycleOwner = this,
            tag = "UploadMovement"
        ) {
            if (it) {
                uploadInfo()
            }
        }
        //通过事件切换fragment
        Bus.observe<Int>(lifecycleOwner = this, tag = "switch_fragment") {
            // Tab changes from other screens go through switchFragmentByBus, so the bottom bar
            // stays in sync.
            switchFragmentByBus(it)
        }
        //用来接收定位到的地址
        Bus.observe<AMapLocation>(lifecycleOwner = this, tag = "Location") {
            // Each location fix from the map service sends the address, city, coordinates and
            // stored user details.
            mUpdateAddress.run {
                clear()
                put("address", it.address)
                put("city", it.city)
                put("lat", it.latitude)
                put("lon", it.longitude)
                put("phone", getSpValue("NotSaveSpKey", "Phone", ""))
                put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                put("userName", getSpValue("NotSaveSpKey", "userName", ""))
            }
            mViewModel.updateAddress(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), mUpdateAddress.toJson()
                )
            )
        }

        //检查版本号
        mViewModel.checkVersion(this.getVersionName())
        // An enter-app event is sent once for each initData call.
        CustomEventHelper.customEvent(
            customInfo = CustomEventHelper.defaultMap(this),
            customEventId = CustomEventHelper.EventType.ENTER_APP.type
        )
    }

    override fun onViewClick() {

    }

    //计步服务
    private fun pedometer() {
        // From Android O on, background service starts are restricted, so startForegroundService
        // is used. Each service must then call startForeground shortly after.
        val bootStepIntent = Intent(this, StepService::class.java)
        val mapServiceIntent = Intent(this, MapService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mapServiceIntent)
            startForegroundService(bootStepIntent)
        } else {
            startService(mapServiceIntent)
            startService(bootStepIntent)
        }
        //开机、关机、屏幕点亮与熄灭、解锁以及零点分隔的广播
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_BOOT_COMPLETED)
            addAction(Intent.ACTION_SHUTDOWN)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
            // Custom action, with the system screen, power and unlock actions above, delivered to
            // StepInfoReceiver.
            addAction("alarm_zero_separate")
        }
        // The receiver is registered at runtime, so it gets broadcasts only while this activity is
        // registered, until onDestroy.
        registerReceiver(mStepService, intentFilter)
    }

    private fun initPermissions() {
        // ACTIVITY_RECOGNITION is added only on Android Q and above, where it is a runtime
        // permission.
        val permissionList = mutableListOf<String>().apply {
            //添加运动权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(Manifest.permission.ACTIVITY_RECOGNITION)
            }
            //内存读写
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            //定位
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            //拨号
            add(Manifest.permission.CALL_PHONE)
            add(Manifest.permission.ACCESS_WIFI_STATE)
            add(Manifest.permission.READ_PHONE_STATE)
        }
        // PermissionX explains the request before asking, and sends permanently denied permissions
        // to Settings. Any refusal only shows a warning; the screen goes on either way.
        PermissionX.init(this)
            .permissions(permissionList)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(
                    deniedList, "${getAppName(this@MainActivity)}需要以下权限才能保证正常使用", "允许", "不允许"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList, "部分权限申请失败,请在设置中允许以下权限", "允许", "不允许"
                )
            }.request { allGranted, _, _ ->
                if (!allGranted) {
                    toastyWarning("部分权限申请失败,可能会导致部分功能使用异常")
                }
            }
    }

    //友盟推送
    private fun setUmengPushConfiguration() {
        //初始化友盟推送
        UMPushHelper.init(
            applicationContext
        )
        // setPushCheck(true) asks the push agent to check the manifest setup.
        val mPushAgent = PushAgent.getInstance(this)
        // 获取消息推送代理示例
        mPushAgent.setPushCheck(true) // 检查Manifest
        mPushAgent.displayNotificationNumber = 0
        JavaHelper.UmengNotificationSetting(applicationContext)
        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            override fun openActivity(context: Context, msg: UMessage) {
                super.openActivity(context, msg)
                // When a notification carries a "type" extra, that value, parsed as an integer, is
                // used as the custom event id.
                if (msg.extra.containsKey("type")) {
                    CustomEventHelper.customEvent(
                        customInfo = CustomEventHelper.defaultMap(this@MainActivity),
                        customEventId = msg.extra["type"]!!.toInt()
                    )
                }
            }

            override fun dealWithCustomAction(context: Context, msg: UMessage) {
                super.dealWithCustomAction(context, msg)
                // A custom action with no extras opens the home-safety tab through performClick,
                // which also runs onCheckedChanged.
                if (msg.extra.isEmpty()) {
                    findViewById<RadioButton>(R.id.home_safety).performClick()
                } else {
                    when (msg.extra["type"]?.toInt()) {
                        // Type 24 opens the article screen with its URL and title, and saves both
                        // for the later "stopTime" event. Type 31 only logs a notification click.
                        // Other types do nothing.
                        24 -> {
                            val intent = Intent(
                                this@MainActivity,
                                HealthInformationDetailActivity::class.java
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("isPush", true)
                            intent.putExtra("url", msg.extra["url"])
                            intent.putExtra("title", msg.extra["title"])
                            pushUrl = msg.extra["url"].toString()
                            pushTitle = msg.extra["title"].toString()
                            this@MainActivity.startActivity(intent)
                        }
                        31 -> {
                            CustomEventHelper.customEvent(
                                customInfo = CustomEventHelper.defaultMap(this@MainActivity),
                                customEventId = CustomEventHelper.EventType.PUSH_NOTIFICATION_CLICK.type
                            )
                        }
                    }
                }
            }
        }
        // After registration succeeds, the stored userId is bound as an alias of type "userId". If
        // binding fails, the error is posted to a view so the toast runs on the UI thread, and the
        // alias is deleted again.
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                //绑定userId
                mPushAgent.addAlias(
                    getSpValue("NotSaveSpKey", "userId", ""),
                    "userId",
                    object : UPushAliasCallback {
                        override fun onMessage(isSuccess: Boolean, msg: String?) {
                            if (!isSuccess) {
                                findViewById<RadioButton>(R.id.home_page).post {
                                    toastyError("推送服务注册失败:$msg,您将暂时无法使用推送服务")
                                }
                                mPushAgent.deleteAlias(
                                    getSpValue("NotSaveSpKey", "userId", ""),
                                    "userId", object : UPushAliasCallback {
                                        override fun onMessage(isSuccess: Boolean, message: String?) {
                                        }
                                    }
                                )
                            }
                        }
                    })
            }

            // A registration failure only shows an error; push stays unavailable and nothing is
            // retried.
            override fun onFailure(errCode: String, errDesc: String) {
                findViewById<RadioButton>(R.id.home_page).post {
                    toastyError("推送服务注册失败:$errDesc,您将暂时无法使用推送服务")
                }
            }
        })
    }

    /**
     * 当前月份打卡天数
     * */
    private fun getCurrentMonthClockInDays() {
        // Asks for the current month and year for the stored user. The answer arrives through the
        // mClockInDaysModule observer, which decides whether to show the clock-in dialog.
        val params = HashMap<String, Any>().apply {
            put("userId", getSpValue("NotSaveSpKey", "userId", ""))
            put("month", DateUtils.getCurrentDate("MM"))
            put("year", DateUtils.getCurrentDate("yyyy"))
        }

        mViewModel.clockDayList(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), params.toJson()
            )
        )
    }
}
