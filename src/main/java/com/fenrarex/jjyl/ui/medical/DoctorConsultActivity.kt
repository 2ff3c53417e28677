/*
 * A chat screen for consulting a doctor team with text, dictated voice and image messages. On
 * start it checks the user's signing status; only a response of 1 leads on to a permission request
 * and a doctor-service lookup, whose first entry supplies teamId, and that in turn loads the first
 * page of history. Text goes straight to sendMessage, while voice and image files pass through
 * uploadAudioOrImage first and the returned string is packed into the message. teamId and
 * currentMessage are shared by these steps, and every request removes earlier observers on its
 * LiveData before observing it again.
 */
package com.fenrarex.jjyl.ui.medical

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.parseState
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.ui.RecognizerDialogListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DoctorConsultAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.DoctorConsultEntity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.util.GlideEngine
import com.fenrarex.jjyl.util.MediaHelperForDoctorConsult
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.MedicalCareDoctorConsultViewModel
import extension.getAppName
import extension.log
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

class DoctorConsultActivity : BaseActivity<MedicalCareDoctorConsultViewModel>() {
    private val adapter: DoctorConsultAdapter by lazy { DoctorConsultAdapter() }

    /**
     * Stays null until getDoctorService returns a non-empty list; while it is null, sendMessage
     * and getConsultList show an error and stop.
     */
    private var teamId: Int? = null

    /**
     * Holds the single message being sent as a Message (type 0 text, 1 voice, 2 image). It is kept
     * after a failed send so a retry resends the same object, and it is cleared only after a
     * successful send.
     */
    private var currentMessage: Message? = null//当前正在发送的消息

    //1语音消息，2图片消息，0文本信息
    data class Message(
        var audioTime: String,//语音消息时长(毫秒)
        var imageUrl: String,//图片消息图片地址
        var messageText: String,//文本消息文本内容/语音消息识别出来的文本
        var messageType: Int,//0文本 1语音,2图片
        var messageUrl: String,//语音地址
    )

    override fun layoutId(): Int = R.layout.activity_doctor_consult

    /**
     * Pull-to-refresh reuses getConsultList with the current page number, so after a full first
     * page it fetches the next page and inserts it above the existing items.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Paging happens only by pulling down; loading at the bottom is switched off.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getConsultList()
        }

        adapter.setOnItemClickListener { _, _, _ ->
            collapseInputKeyboard()
        }

        // Only items whose type is 1 offer a recall dialog, and the listener reports the long
        // press as not handled.
        adapter.setOnItemLongClickListener { _, _, position ->
            collapseInputKeyboard()
            if (adapter.data[position].type == 1) {
                ConfirmDialog.newInstance("提示", "是否撤回该消息？", "取消", "撤回")
                    .setCustomCallback { index, _ ->
                        if (index == 2) {
                            // Sends the item's id, the stored user id and the item's own teamId;
                            // the outcome arrives through the mRecallMessage observer.
                            mViewModel.recallMessage(
                                adapter.data[position].id,
                                getSpValue("NotSaveSpKey", "userId", ""),
                                adapter.data[position].teamId
                            )
                        }
                    }.show(supportFragmentManager, "")
            }
            return@setOnItemLongClickListener false
        }
    }

    /**
     * setAudioParameter runs first, so the lazily built dictation dialog is created and configured
     * before the voice button can show it.
     */
    override fun initData() {
        //配置语音识别工具
        setAudioParameter()

        //初始化媒体工具
        MediaHelperForDoctorConsult.INSTANCE.init(applicationContext)

        // Only the first entry's teamId is used; an empty list leaves teamId null, so history and
        // sending stay blocked.
        mViewModel.mDoctorServiceModel.observe(this) {
            parseState(it, { mDoctorServiceEntity ->
                if (mDoctorServiceEntity.size == 0) {
                    toastyError("未能匹配到对应的医生团队")
                } else {
                    teamId = mDoctorServiceEntity[0].teamId
                    getConsultList()
                }
            }, { msg ->
                toastyError(msg.errorMsg)
            })
        }

        // Starting the request before observing still works, because LiveData hands the latest
        // value to an observer once it is active.
        mViewModel.checkSign(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.mCheckSign.observe(this) {
            parseState(it, { response ->
                if (response != 1) {
                    // Any response other than 1 counts as unsigned. Button 1 only closes the
                    // screen, and button 2 closes it and opens DoctorServiceActivity.
                    ConfirmDialog.newInstance("温馨提醒", "您尚未签约,无法使用咨询功能", "返回", "去签约")
                        .setCustomCallback { index, _ ->
                            when (index) {
                                1 -> {
                                    KtxActivityManger.finishCurrentActivity()
                                }

                                2 -> {
                                    KtxActivityManger.finishCurrentActivity()
                                    startActivity(Intent(this, DoctorServiceActivity::class.java).putExtras())
                                }
                            }
                        }.show(supportFragmentManager, "")
                } else {
                    // Permissions are requested only once signing is confirmed, and the team
                    // lookup follows in the same branch.
                    initPermissions()
                    //签约后，获取团队ID
                    mViewModel.getDoctorService(getSpValue("NotSaveSpKey", "userId", ""))
                }
            }, { error ->
                ConfirmDialog.newInstance(
                    "温馨提醒", "获取签约信息异常：${error.errorMsg},您将无法使用咨询功能", "", "知道了", true
                )
                    .setCustomCallback { _, _ ->
                        KtxActivityManger.finishCurrentActivity()
                    }.show(supportFragmentManager, "")
            })
        }

        // A successful recall reloads from page 1, which replaces the whole list.
        mViewModel.mRecallMessage.observe(this) {
            parseState(it, {
                toastySuccess("咨询消息撤回成功")
                // The reset is needed because getConsultList requests whatever page currentPage
                // holds; without it the reload would fetch a later page and prepend it.
                currentPage = 1
                getConsultList()
            }, {
                toastyError(it.errorMsg)
            })
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<FrameLayout>(R.id.total_layout),
            findViewById<RecyclerView>(R.id.rv),
            findViewById<Button>(R.id.send_btn),
            findViewById<ImageView>(R.id.voice_input_iv),
            findViewById<ImageView>(R.id.image_input_iv),
            findViewById<ImageView>(R.id.doctor_info_iv),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.total_layout -> {
                    collapseInputKeyboard()
                }

                R.id.rv -> {
                    collapseInputKeyboard()
                }

                R.id.send_btn -> {
                    // Empty or whitespace-only input sends nothing.
                    if (findViewById<EditText>(R.id.text_input_et).text.isNullOrBlank()) {
                        return@setOnclickNoRepeat
                    }
                    collapseInputKeyboard()
                    // A text message has type 0, with the typed text and empty strings for the
                    // other fields.
                    findViewById<EditText>(R.id.text_input_et).text.toString().let { content ->
                        currentMessage = Message(
                            "", "", content, 0, ""
                        )
                        sendMessage()
                    }
                }

                R.id.voice_input_iv -> {
                    collapseInputKeyboard()
                    // Fragments from the previous dictation are dropped so they are not joined
                    // into the new message.
                    mIatResults.clear()
                    mIatDialog.show()
                }

                R.id.image_input_iv -> {
                    collapseInputKeyboard()
                    // Picks a single image with preview and compression; the chosen file goes to
                    // uploadAudioOrImage as type 2.
                    PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                        .isPreviewImage(true).isCompress(true).compressQuality(20)
                        .minimumCompressSize(200)
                        .imageEngine(GlideEngine()).isAndroidQTransform(true)
                        .forResult(object :
                            OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: List<LocalMedia>) {
                                if (result.isEmpty() || result.size <= 0) {
                                    toastyError("图片选择异常，无法发送图片")
                                } else {
                                    // From Android Q on, the path from the library's Android Q
                                    // transform is used; older versions use the compressed file
                                    // path.
                                    if (SdkVersionUtils.checkedAndroid_Q()) {
                                        val androidQToPath = result[0].androidQToPath
                                        uploadAudioOrImage(2, androidQToPath)
                                    } else {
                                        val compressPath = result[0].compressPath
                                        uploadAudioOrImage(2, compressPath)
                                    }
                                }
                            }

                            // Cancelling the picker sends nothing.
                            override fun onCancel() {

                            }
                        })
                }

                R.id.doctor_info_iv -> {
                    startActivity(Intent(this, DoctorServiceActivity::class.java).putExtras())
                }
            }
        }
    }

    /**
     * 上传语音或图片文件，成功后发送对应的消息
     */
    private fun uploadAudioOrImage(type: Int, localPath: String, audioText: String = "") {
        // A missing file stops the method before any network request.
        val file = File(localPath)
        if (!file.exists()) {
            toastyError("相关文件读取失败，无法发送")
            return
        }
        // The whole file is sent as the multipart part named "file".
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // Removing observers from earlier calls means the result is handled only by the observer
        // below, which captures this call's type, path and audioText.
        mViewModel.mUploadFile.removeObservers(this)
        mViewModel.uploadFile(
            MultipartBody.Part.createFormData(
                "file", file.name, requestBody
            )
        )

        mViewModel.mUploadFile.observe(this) {
            parseState(it, { result ->
                when (type) {
                    // For voice, the uploaded result string becomes messageUrl, the dictated text
                    // becomes messageText, and audioTime is the player's duration written as a
                    // string.
                    1 -> {
                        //读取音频时长，组装语音消息并发送
                        val mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file))
                        currentMessage = Message(
                            "${mediaPlayer?.duration}", "", audioText, 1, result
                        )
                        // The player exists only to read the duration and is released at once.
                        mediaPlayer?.stop()
                        mediaPlayer?.release()
                        sendMessage()
                    }
                    2 -> {
                        // For images, the uploaded result string becomes imageUrl.
                        currentMessage = Message(
                            "", result, "", 2, ""
                        )
                        sendMessage()
                    }
                }
            }, {
                // Button 2 repeats the whole upload with the same arguments, which registers a
                // fresh observer.
                ConfirmDialog.newInstance("发送失败", "消息发送失败:\"${it.errorMsg}\",是否重新发送消息?", "否", "是")
                    .setCustomCallback { which, _ ->
                        if (which == 2) {
                            uploadAudioOrImage(type, localPath, audioText)
                        }
                    }.show(supportFragmentManager, "")
            })
        }
    }

    /**
     * 发送消息
     */
    private fun sendMessage() {
        // Both guards run again on each retry, since a retry calls this method again.
        if (currentMessage == null) {
            toastyError("消息异常")
            return
        }
        if (teamId == null) {
            toastyError("医生获取失败，无法发送咨询消息")
            return
        }
        // The body carries a messageList holding only the current message, a fixed type of 1, the
        // team id and the stored user id, serialised to JSON.
        val map = hashMapOf(
            "messageList" to listOf(currentMessage),
            "type" to 1,
            "teamId" to teamId!!,
            "userId" to getSpValue("NotSaveSpKey", "userId", ""),
        )
        mViewModel.mSendConsultMessage.removeObservers(this)
        mViewModel.sendConsultMessage(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), map.toJson())
        )

        mViewModel.mSendConsultMessage.observe(this) {
            parseState(it, { result ->
                if (currentMessage!!.messageType == 0) {
                    findViewById<EditText>(R.id.text_input_et).setText("")
                }
                // Reloading from page 1 replaces the list, so the new message shows up in the
                // fresh data.
                currentPage = 1
                getConsultList()
                currentMessage = null
            }, { error ->
                ConfirmDialog.newInstance(
                    "发送失败", "消息发送失败:\"${error.errorMsg}\",是否重新发送消息?", "否", "是"
                ).setCustomCallback { which, _ ->
                    if (which == 2) {
                        // The retry resends the same currentMessage, because it is not cleared on
                        // failure.
                        sendMessage()
                    }
                }.show(supportFragmentManager, "")
            })
        }
    }

    /**
     * The page number the next request will ask for; it starts at 1 and moves on only after a full
     * page arrives.
     */
    private var currentPage: Int = 1
    private val PAGE_SIZE: Int = 20

    /**
     * Example: page 1 returns 20 rows, so the list is set and currentPage becomes 2. A pull then
     * returns 7 rows, which are inserted at the top; since 7 is under 20, refresh is switched off
     * and currentPage stays at 2.
     */
    private fun getConsultList() {
        if (teamId == null) {
            toastyError("数据异常，无法获取咨询信息")
            return
        }
        // Refresh is switched on again on every call because a short page turned it off; a reset
        // to page 1 after a send or recall makes pulling possible again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).isEnabled = true
        val map = hashMapOf(
            "pageNum" to currentPage,
            "pageSize" to PAGE_SIZE,
            "teamId" to teamId!!,
            "userId" to getSpValue("NotSaveSpKey", "userId", ""),
        )
        mViewModel.mConsultList.removeObservers(this)
        mViewModel.getConsultList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), map.toJson())
        )

        mViewModel.mConsultList.observe(this) {
            parseState(it, { result ->
                if (currentPage == 1) {
                    // Page 1 replaces all items, and after a one-second delay the list scrolls to
                    // its end.
                    adapter.setList(result.rows)
                    adapter.notifyDataSetChanged()
                    if (adapter.data.size >= 1) {
                        findViewById<RecyclerView>(R.id.rv).postDelayed({
                            findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(adapter.data.size)
                        }, 1000)
                    }
                } else {
                    // Later pages are inserted at index 0, above the rows already shown.
                    adapter.addData(0, result.rows)
                    adapter.notifyDataSetChanged()
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                // A page shorter than PAGE_SIZE ends paging. If the total is exactly 20, page 2
                // comes back with 0 rows and paging stops then.
                if (result.rows.size < PAGE_SIZE) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).isEnabled = false
                } else {
                    currentPage++
                }
            }, { error ->
                toastyError(error.errorMsg)
                // On error currentPage is unchanged, so the next pull asks for the same page
                // again.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            })
        }
    }

    /**
     * Hides the soft keyboard using the input box's window token and removes focus from the box.
     */
    private fun collapseInputKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            findViewById<EditText>(R.id.text_input_et).windowToken, 0
        )
        findViewById<EditText>(R.id.text_input_et).clearFocus()
    }

    // 语音听写UI
    private val mIatDialog: RecognizerDialog by lazy {
        // The init callback only shows a toast on a non-success code; the dialog is still created
        // and returned.
        RecognizerDialog(this) { code ->
            if (code != ErrorCode.SUCCESS) {
                toastyError("语音模块初始化异常，将无法使用语音功能")
            }
        }
    }

    /**
     * The same value is used for the file extension and for AUDIO_FORMAT, so the two always match.
     */
    private val recodeType = "wav"
    /**
     * Every recording is written to this one fixed file and overwrites the last. From Android Q
     * on, the app-specific Podcasts directory is used when it exists; otherwise a
     * Podcasts/<package> folder under shared external storage is used.
     */
    private val recordPath by lazy {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (getExternalFilesDir(Environment.DIRECTORY_PODCASTS) != null) {
                "${getExternalFilesDir(Environment.DIRECTORY_PODCASTS)!!.absolutePath}/audio_record.$recodeType"
            } else {
                "${Environment.getExternalStorageDirectory().absolutePath}/Podcasts/${packageName}/audio_record.$recodeType"
            }
        } else {
            "${Environment.getExternalStorageDirectory().absolutePath}/Podcasts/${packageName}/audio_record.$recodeType"
        }
    }

    //配置语音听写参数及回调
    private fun setAudioParameter() {
        // Clears any earlier parameters before the ones below are set.
        mIatDialog.setParameter(SpeechConstant.PARAMS, null)
        // 设置听写引擎
        mIatDialog.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
        // JSON output is what parseIatResult and the sn lookup in printResult expect.
        mIatDialog.setParameter(SpeechConstant.RESULT_TYPE, "json")
        // 简体中文
        mIatDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        // 普通话
        mIatDialog.setParameter(SpeechConstant.ACCENT, "mandarin")
        mIatDialog.setParameter("view_tips_plain", "false")
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIatDialog.setParameter("vad_bos", "4000")
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIatDialog.setParameter("vad_eos", "1000")
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIatDialog.setParameter("asr_ptt", "1")
        //录音文件路径
        mIatDialog.setParameter(SpeechConstant.ASR_AUDIO_PATH, recordPath)
        //录音文件格式
        mIatDialog.setParameter(SpeechConstant.AUDIO_FORMAT, recodeType)

        //设置回调方法
        mIatDialog.setListener(object : RecognizerDialogListener {
            // Each partial result is stored by printResult. When p1 marks the last one, the stored
            // fragments are joined and the recorded file is uploaded as a voice message with that
            // text.
            override fun onResult(p0: RecognizerResult?, p1: Boolean) {
                printResult(p0)
                if (p1) {
                    //录音完毕
                    log("录音完毕")
                    val resultBuffer = StringBuffer()
                    // LinkedHashMap iteration follows insertion order, so fragments join in the
                    // order they arrived; a repeated sn replaces its earlier text in the same
                    // slot.
                    for (key in mIatResults.keys) {
                        resultBuffer.append(mIatResults[key])
                    }
                    uploadAudioOrImage(1, recordPath, resultBuffer.toString())
                }
            }

            override fun onError(p0: SpeechError) {
                // One error code gets a message about the microphone or recording permission;
                // every other code gets a generic failure toast.
                when (p0.errorCode) {
                    20006 -> {
                        toastyError("录音失败,没有录音权限或者麦克风调用异常")
                    }

                    else -> {
                        toastyError("录音失败")
                    }
                }
            }
        })
    }


    /**
     * Dictated text fragments keyed by sn, cleared each time the dictation dialog opens and read
     * when the final result arrives.
     */
    private val mIatResults = LinkedHashMap<String, String>()

    // 解析单次听写结果，并按sn保存
    private fun printResult(results: RecognizerResult?) {
        // A null result is ignored.
        results?.let {
            val text = parseIatResult(results.resultString)
            var sn: String? = null
            // 读取json结果中的sn字段
            try {
                val resultJson = JSONObject(results.resultString)
                // optString gives an empty string when the field is missing, so sn stays null only
                // when the JSON fails to parse, and then the fragment is not stored.
                sn = resultJson.optString("sn")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (sn != null && text != null) {
                mIatResults[sn] = text
            }
        }
    }

    /**
     * Concatenates the first candidate word of each element of ws. For example,
     * [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives "你好". Any parsing exception returns whatever was
     * appended before it.
     */
    private fun parseIatResult(json: String): String {
        val ret = StringBuffer()
        try {
            val tokener = JSONTokener(json)
            val loginResult = JSONObject(tokener)
            val wsArray = loginResult.getJSONArray("ws")
            for (i in 0 until wsArray.length()) {
                val wsItem = wsArray.getJSONObject(i)
                val cwArray = wsItem.getJSONArray("cw")
                val wObj = cwArray.getJSONObject(0)
                ret.append(wObj.getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret.toString()
    }

    /**
     * Releases the media helper that initData initialised.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaHelperForDoctorConsult.INSTANCE.release()
    }

    /**
     * 进行权限是否打开的检测和请求
     */
    private fun initPermissions() {
        // Requests storage read and write and audio recording.
        val permissionsList = ArrayList<String>()
        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionsList.add(Manifest.permission.RECORD_AUDIO)
        // Explains the request before asking, and offers a settings dialog for denied permissions;
        // if not all are granted, the user only sees a warning and the screen stays usable.
        PermissionX.init(this)
            .permissions(permissionsList)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, _ ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "${getAppName(this)}需要以下权限才能保证正常使用",
                    "允许",
                    "不允许"
                )
            }.onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "部分权限申请失败,请在设置中允许以下权限",
                    "允许",
                    "不允许"
                )
            }.request { allGranted, _, _ ->
                if (!allGranted) {
                    toastyWarning("部分权限申请失败,可能会导致部分功能使用异常")
                }
            }
    }
}
