/*
 * Shows a paged, chat-style list of voice messages for one relative's bracelet device, and lets
 * the user record a spoken message and send it to the device. Pull-to-refresh and initData call
 * getMessageList, and createObserver renders each page using currentPage. A voice message takes
 * this path: the input button opens the iFlytek recognizer dialog, the final recognizer callback
 * calls uploadAudio(recordPath), the upload observer builds currentMessage and calls sendMessage,
 * and a successful send resets currentPage to 1 and reloads. The shared state is currentPage,
 * currentMessage and mIatResults.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.Manifest
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.ui.RecognizerDialogListener
import com.noober.background.view.BLTextView
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.jiai.JiAiHomeVoiceEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.util.MediaHelperForDoctorConsult
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel
import de.hdodenhof.circleimageview.CircleImageView
import extension.getAppName
import extension.log
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class JiAiBraceletMessageActivity : BaseActivity<JiAiBraceletViewModel>() {
    override fun layoutId() = R.layout.activity_ji_ai_bracelet_message
    /**
     * The serial number comes from the "deviceSn" intent extra and is sent as "imei"; when it is
     * absent, sendMessage stops with a toast.
     */
    private val deviceSn by lazy {
        intent.getStringExtra("deviceSn")
    }

    /**
     * The relative's id is sent as "kinId" in both the list request and the send request; when
     * this extra is null, both requests are skipped.
     */
    private val relativeInfo: RelativesInfoEntity? by lazy {
        intent.getParcelableExtra("relativeInfo")
    }

    /**
     * One adapter instance is shared by the RecyclerView and the list observer, which replaces or
     * prepends its data.
     */
    val adapter: JiAiHomeVocieAdapter by lazy { JiAiHomeVocieAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = LinearLayoutManager(applicationContext)
            it.adapter = adapter
            //  下拉刷新，关闭上拉加载
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            // Each pull loads the current value of currentPage; later pages are inserted at index
            // 0, so pulling down fetches older history.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                getMessageList()
            }
        }
    }

    /**
     * setAudioParameter runs first, and it also starts the permission request; the list fetch for
     * page 1 comes last.
     */
    override fun initData() {
        //语音控件初始化
        setAudioParameter()
        //初始化播放器
        MediaHelperForDoctorConsult.INSTANCE.init(applicationContext)
        //获取消息列表
        getMessageList()
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.voice_input_btn)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.voice_input_btn -> {
                    // Partial results from an earlier recording are cleared so their sn keys
                    // cannot mix into the new one.
                    mIatResults.clear()
                    mIatDialog.show()
                }
            }
        }
    }

    override fun createObserver() {
        super.createObserver()
        // Whether a response replaces the list or is prepended depends on the value of currentPage
        // when the response arrives.
        mViewModel.mJiAiHomeVoiceList.observe(this) { state ->
            parseState(state, {
                // On page 1 the list is replaced, and after a 1000 ms delay it scrolls to its end
                // so the newest messages are in view.
                if (currentPage == 1) {
                    adapter.setList(it.items)
                    adapter.notifyDataSetChanged()
                    if (adapter.data.size >= 1) {
                        findViewById<RecyclerView>(R.id.rv).postDelayed({
                            this.findViewById<RecyclerView>(
                                R.id.rv
                            ).smoothScrollToPosition(adapter.data.size)
                        }, 1000)
                    }
                } else {
                    // Later pages hold older messages, so they are inserted above the existing
                    // ones.
                    adapter.addData(0, it.items)
                    adapter.notifyDataSetChanged()
                }

                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                // A page shorter than PAGE_SIZE marks the end of the data: for example, 7 items
                // against a size of 10 disables refresh and leaves currentPage unchanged, while a
                // full page of 10 moves currentPage on for the next pull.
                when (it.items.size < PAGE_SIZE) {
                    true -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnabled(false)
                    }
                    else -> currentPage++
                }

            }, {
                // On failure currentPage is not advanced, so the next refresh asks for the same
                // page again.
                toastyError(it.errorMsg)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            })
        }
    }


    /**
     * The same value is sent as pageSize and is used by the observer to detect the last page.
     */
    val PAGE_SIZE = 10
    /**
     * Page numbers start at 1; the page advances only after a full page arrives and is reset to 1
     * after a successful send.
     */
    var currentPage = 1

    /**
     * 获取消息列表
     */
    fun getMessageList() {
        // Without the relative, no kinId can be built, so the request is skipped.
        if (relativeInfo == null) {
            toastyError("数据异常，无法获取语音列表")
            return
        }
        // Refresh is re-enabled here because the observer may have disabled it after a short page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnabled(true)

        // The userId is read from the "NotSaveSpKey" preference store on every call.
        mViewModel.getJiAiHomeVoiceList(
            hashMapOf(
                "kinId" to relativeInfo!!.id,
                "userId" to getSpValue("NotSaveSpKey", "userId", ""),
                "pageNum" to currentPage,
                "pageSize" to PAGE_SIZE
            )
        )
    }

    /**
     * Uploads the recorded file as the multipart part "file"; on success it builds currentMessage
     * from the returned URL and the file's duration and then sends it, and on failure it offers a
     * retry that repeats the whole upload from the same local path.
     */
    fun uploadAudio(localPath: String) {
        val file = File(localPath)
        if (!file.exists()) {
            toastyError("相关文件读取失败，无法发送")
            return
        }

        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("multipart/form-data"), file
        )

        // Observers are removed before each upload and one is registered afterwards; without this,
        // repeated uploads would stack observers, and one result would run sendMessage several
        // times.
        mViewModel.mUploadFile.removeObservers(this)

        mViewModel.uploadFile(
            MultipartBody.Part.createFormData(
                "file", file.name, requestBody
            )
        )
        mViewModel.mUploadFile.observe(this) { state ->
            parseState(
                state,
                {
                    //构建消息对象
                    val createForLocation =
                        MediaPlayer.create(this, Uri.fromFile(file))
                    // MediaPlayer is used only to read the duration in milliseconds, and it is
                    // stopped and released right afterwards.
                    currentMessage = Message(
                        audioTime = "${createForLocation?.duration.toString()}",
                        messageUrl = it
                    )
                    createForLocation?.stop()
                    createForLocation?.release()
                    sendMessage()
                }, {
                    // The retry calls uploadAudio again with the original path, which registers a
                    // fresh observer.
                    ConfirmDialog.newInstance(
                        "发送失败",
                        "消息发送失败:\"${it.errorMsg}\",是否重新发送消息?",
                        "否",
                        "是"
                    ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                        override fun callback(position: Int, data: Any?) {
                            when (position) {
                                // 2 为“是”按钮
                                2 -> uploadAudio(localPath)
                            }
                        }
                    }).show(supportFragmentManager, "")
                }
            )
        }
    }


    /**
     * Holds the uploaded URL and duration between the upload and the send; it stays set after a
     * failed send so a retry resends the same message, and it is cleared only on success.
     */
    var currentMessage: Message? = null // 当前待发送的消息

    /**
     * Both fields are strings: the duration in milliseconds as text, and the server URL of the
     * uploaded file.
     */
    data class Message(
        var audioTime: String,
        var messageUrl: String,
    )

    /**
     * Requires currentMessage, deviceSn and relativeInfo; it posts the voice URL and duration to
     * the device and then observes the result in the same way uploadAudio does.
     */
    fun sendMessage() {
        if (currentMessage == null) {
            toastyError("消息异常")
            return
        }
        if (deviceSn == null || relativeInfo == null) {
            toastyError("信息异常,无法发送消息")
            return
        }
        /**
         * Replacing the observer before each request keeps only one success or retry handler
         * active.
         */
        mViewModel.mJiAiSendVoice.removeObservers(this)
        mViewModel.sendJiAiVoiceMessage(hashMapOf(
            "kinId" to relativeInfo!!.id,
            "imei" to deviceSn!!,
            "userId" to getSpValue("NotSaveSpKey", "userId", ""),
            "voiceAddress" to currentMessage!!.messageUrl,
            "audioTime" to currentMessage!!.audioTime,
        ))
        mViewModel.mJiAiSendVoice.observe(this) { state ->
            parseState(state, {
                // Going back to page 1 makes the observer replace the whole list and scroll to the
                // newly sent message.
                currentPage = 1
                getMessageList()
                currentMessage = null
            }, {
                ConfirmDialog.newInstance(
                    "发送失败",
                    "消息发送失败:\"${it.errorMsg}\",是否重新发送消息?",
                    "否",
                    "是"
                ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                    override fun callback(position: Int, data: Any?) {
                        when (position) {
                            // 2 为“是”按钮
                            2 -> sendMessage()
                        }
                    }
                }).show(supportFragmentManager, "")
            })

        }
    }


    /**
     * 讯飞语音控件相关
     */
    private val mIatDialog: RecognizerDialog by lazy {
        // 初始化听写Dialog
        RecognizerDialog(this@JiAiBraceletMessageActivity, InitListener {
            // The listener only reports initialization failure; on success nothing happens.
            if (it != ErrorCode.SUCCESS) {
                //初始化失败
                toastyError("语音模块初始化异常，将无法使用语音功能")
            }
        })
    }
    /**
     * The same value sets the recognizer's audio format and the file extension, so the saved file
     * and its name agree.
     */
    private val recodeType = "wav"
    /**
     * On Android Q and later this uses the app-specific Podcasts directory when it is available,
     * and otherwise a Podcasts/<package> folder under external storage; every recording reuses
     * this one path and overwrites the previous file.
     */
    private val recordPath by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (getExternalFilesDir(Environment.DIRECTORY_PODCASTS) != null) {
                "${getExternalFilesDir(Environment.DIRECTORY_PODCASTS)!!.absolutePath}/audio_record.${recodeType}"
            } else {
                "${Environment.getExternalStorageDirectory().absolutePath}/Podcasts/${packageName}/audio_record.${recodeType}"
            }
        } else {
            "${Environment.getExternalStorageDirectory().absolutePath}/Podcasts/${packageName}/audio_record.${recodeType}"
        }
    }
    /**
     * Keyed by the recognizer's sn field; the linked map keeps the fragments in arrival order, and
     * a repeated sn replaces the earlier text.
     */
    private val mIatResults = LinkedHashMap<String?, String?>() // 用HashMap存储听写结果


    /**
     * initPermissions is asynchronous, so the dialog is configured without waiting for the user's
     * answer.
     */
    private fun setAudioParameter(){
        // 开启听写之前，需要先开启录音相关的权限
        /**
         * 权限列表
         * <pre>READ_EXTERNAL_STORAGE(外部储存读权限)
         * <pre>WRITE_EXTERNAL_STORAGE(外部存储写权限)
         * <pre>RECORD_AUDIO(录音权限)
         */
        initPermissions()
        // Passing null for PARAMS clears any earlier parameters before the settings below are
        // applied.
        mIatDialog.setParameter(SpeechConstant.PARAMS, null)
        mIatDialog.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
        // 设置听写语言
        mIatDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        // 设置方言为普通话
        mIatDialog.setParameter(SpeechConstant.ACCENT, "mandarin")
        // 设置结果返回格式为json
        mIatDialog.setParameter(SpeechConstant.RESULT_TYPE, "json")
        // 此处用于设置dialog中不显示错误码信息
        mIatDialog.setParameter("view_tips_plain", "false")
        // 设置语音前端点:静音超时时间
        mIatDialog.setParameter(SpeechConstant.VAD_BOS, "4000")
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
        mIatDialog.setParameter(SpeechConstant.VAD_EOS, "1000")
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIatDialog.setParameter(SpeechConstant.ASR_PTT, "1")
        // 设置音频保存格式
        mIatDialog.setParameter(SpeechConstant.AUDIO_FORMAT, recodeType)
        // 设置音频保存路径
        mIatDialog.setParameter(SpeechConstant.ASR_AUDIO_PATH, recordPath)
        mIatDialog.setListener(object : RecognizerDialogListener {
            override fun onResult(results: RecognizerResult?, isLast: Boolean) {
                printResult(results)
                // Only the final callback starts the upload; the recognized text is not sent, only
                // the saved audio file.
                if (isLast) {
                    //视为录音完成，上传录音文件
                    log("录音完毕")
                    val resultBuffer = StringBuffer()
                    for (key in mIatResults.keys) {
                        resultBuffer.append(mIatResults[key])
                    }
                    uploadAudio(recordPath)
                }
            }

            override fun onError(error: SpeechError) {
                // 20006: 录音失败
                val notHasPermission = error.errorCode == 20006
                if (notHasPermission) {
                    toastyError("录音失败,没有录音权限或者麦克风调用异常")
                }
                if (!notHasPermission) {
                    toastyError("录音失败")
                }
            }
        })
    }

    /**
     * Stores the text of each partial result under its sn, so later fragments overwrite or extend
     * the map in order.
     */
    private fun printResult(results: RecognizerResult?) {
        if (results != null) {
            val text = parseIatResult(results.resultString)
            var sn: String? = null
            // 读取json结果中的sn字段
            try {
                val resultJson = JSONObject(results.resultString)
                // optString returns an empty string rather than null when sn is missing, so sn
                // stays null only when the JSON cannot be parsed.
                sn = resultJson.optString("sn")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (sn != null) {
                mIatResults[sn] = text
            }
        }
    }

    /**
     * Joins the first candidate word of each "ws" entry; for example
     * {"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"。"}]}]} gives "你好。". On any parse error it returns
     * whatever was appended before the error.
     */
    private fun parseIatResult(json: String): String {
        val ret = StringBuffer()
        try {
            val tokener = JSONTokener(json)
            val loginfo = JSONObject(tokener)
            val words = loginfo.getJSONArray("ws")
            for (i in 0 until words.length()) {
                // 转写结果词，默认使用第一个结果
                val items = words.getJSONObject(i).getJSONArray("cw")
                val obj = items.getJSONObject(0)
                ret.append(obj.getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret.toString()
    }


    /**
     * 释放媒体资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player that initData initialized.
        MediaHelperForDoctorConsult.INSTANCE.release()
    }

    /**
     * Requests storage read and write and audio recording together, because the recognizer both
     * records audio and writes it to recordPath.
     */
    private fun initPermissions() {
        val permissions = mutableListOf<String>().apply {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            add(Manifest.permission.RECORD_AUDIO)
        }
        // Shows a reason dialog before the request, and offers to go to settings for permissions
        // that were permanently denied.
        PermissionX.init(this)
            .permissions(permissions)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "${getAppName(this)}需要以下权限才能保证正常使用",
                    "允许",
                    "不允许"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "部分权限申请失败,请在设置中允许以下权限",
                    "允许",
                    "不允许"
                )
            }
            .request { allGranted, _, _ ->
                if (!allGranted)
                    // Denial only shows a warning; recording is still attempted and reports its
                    // failure through onError.
                    toastyWarning("部分权限申请失败,可能会导致部分功能使用异常")
            }
    }

    /**
     * Two row types: type 0 uses the left voice layout and type 1 the right audio layout; the type
     * of each row comes from the item's itemType, as BaseMultiItemQuickAdapter requires.
     */
    class JiAiHomeVocieAdapter :
        BaseMultiItemQuickAdapter<JiAiHomeVoiceEntity.JiAiHomeVoiceEntityItem, BaseViewHolder>() {
        init {
            addItemType(0, R.layout.item_ji_ai_home_voice_left_layout)
            addItemType(1, R.layout.item_doctor_consult_right_audio_layout)
        }

        /**
         * Both branches bind the same view ids in the same way and differ only in the inflated
         * layout.
         */
        override fun convert(holder: BaseViewHolder, item: JiAiHomeVoiceEntity.JiAiHomeVoiceEntityItem) {
            when (holder.itemViewType) {
                0 -> {
                    //文字内容
                    holder.itemView.findViewById<TextView>(R.id.content_tv)
                        .let { contentView ->
                            if (item.voiceText.isNullOrBlank()) {
                                // A blank transcript hides the text view so that only the audio
                                // bubble shows.
                                contentView.gone()
                            } else {
                                holder.setText(R.id.content_tv, item.voiceText)
                                //显示文字内容
                                contentView.visible()
                            }
                        }

                    //数据初始化
                    //时长初始化
                    holder.setText(R.id.audio_duration_tv, item.audioDurationString)
                    // The avatar is loaded only when the item has a non-blank image URL.
                    if (!item.headImage.isNullOrBlank())
                        Glide.with(context).load(item.headImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))

                    // Tapping the bubble passes the row's status icon and voice URL to the shared
                    // player helper.
                    holder.itemView.findViewById<LinearLayout>(R.id.audio_layout).setOnClickListener {
                        MediaHelperForDoctorConsult.INSTANCE.play(
                            holder.itemView.findViewById<ImageView>(R.id.audio_play_status_iv),
                            item.voiceAddress
                        )
                    }
                }
                1 -> {
                    //文字内容
                    holder.itemView.findViewById<TextView>(R.id.content_tv)
                        .let { contentView ->
                            if (item.voiceText.isNullOrBlank()) {
                                contentView.gone()
                            } else {
                                holder.setText(R.id.content_tv, item.voiceText)
                                //显示文字内容
                                contentView.visible()
                            }
                        }

                    //数据初始化
                    //时长初始化
                    holder.setText(R.id.audio_duration_tv, item.audioDurationString)
                    if (!item.headImage.isNullOrBlank())
                        Glide.with(context).load(item.headImage).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar_iv))

                    // The right-side rows use the same playback binding as the left-side ones.
                    holder.itemView.findViewById<LinearLayout>(R.id.audio_layout).setOnClickListener {
                        MediaHelperForDoctorConsult.INSTANCE.play(
                            holder.itemView.findViewById<ImageView>(R.id.audio_play_status_iv),
                            item.voiceAddress
                        )
                    }

                }
            }
        }
    }
}
