/*
 * Collects a phone number, feedback text and up to three images, checks them, and sends them
 * through FeedbackViewModel. initView builds the chooser dialog and a horizontal picture list
 * whose footer is the add button. The camera and gallery callbacks append file paths to
 * mHeadImgUrlList and items to the adapter, and the submit button builds mFeedbackInfo from the
 * form and those paths. createObserver handles the result: on success it clears the picker cache
 * and closes the screen with a submitSuccess flag.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getDeviceBrand
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.getSystemModel
import com.torsavik.comment.ext.util.getSystemVersion
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.parseState
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.umeng.analytics.MobclickAgent
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.AddPicAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.GlideEngine
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.FeedbackViewModel
import okhttp3.MultipartBody
import android.util.Base64 as AndroidBase64

/**
 * 反馈
 */
class FeedbackActivity:BaseActivity<FeedbackViewModel>() {
    /**
     * Bottom sheet built once in createDialog. The footer tap shows it, and each of its buttons
     * dismisses it before doing anything else.
     */
    private var mDialog: AlertDialog? = null
    /**
     * Reused for every submit and cleared first, so keys from an earlier attempt never carry over.
     */
    private val mFeedbackInfo = HashMap<String, Any>()
    private val mAddPicAdapter by lazy { AddPicAdapter() }
    /**
     * Largest number of images the gallery may return. It is recomputed on each footer tap before
     * the gallery can be opened.
     */
    private var mPicSize = 3
    /**
     * Local paths of picked images, in pick order, turned into multipart parts on submit. It is
     * only ever appended to.
     */
    private var mHeadImgUrlList = ArrayList<String>()
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * createDialog runs first because the footer's click handler uses mDialog.
     */
    override fun initView(savedInstanceState: Bundle?) {
        createDialog()
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@FeedbackActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = mAddPicAdapter
            mAddPicAdapter.let {
                // The add-picture footer is attached only when the adapter has no header layouts.
                if (it.headerLayoutCount == 0) addFooterViewLayout()
            }
        }
    }

    private fun addFooterViewLayout() {
        // Inflated against the list's parent for layout params but not attached there; the adapter
        // takes ownership of the view.
        val footerView: View =
            layoutInflater.inflate(R.layout.item_add_pic_layout, findViewById<RecyclerView>(R.id.rv).parent as ViewGroup, false)
        mAddPicAdapter.addFooterView(footerView)
        footerView.findViewById<ImageView>(R.id.iv).setBackgroundResource(R.mipmap.add_pic)
        setOnclickNoRepeat(footerView.findViewById<ImageView>(R.id.iv)){
            // itemCount includes the footer. With two pictures, itemCount is 3, so the dialog
            // opens and mPicSize becomes 1. With three pictures, itemCount is 4 and only the toast
            // shows.
            when (it.id){ R.id.iv -> { if(mAddPicAdapter.itemCount < 4) { mDialog?.show()
                mPicSize = 4 - mAddPicAdapter.itemCount } else toast("只能添加3张")}}
        }

    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<BLTextView>(R.id.sure),findViewById<ImageView>(R.id.back)){
            when(it.id){ R.id.sure -> {
                // Checks run in order and only the first failing one warns. When all pass, the
                // else branch submits.
                when { findViewById<BLEditText>(R.id.phone).text.toString().isEmpty() -> {
                        toastyWarning("手机号不能为空！")
                    }!findViewById<BLEditText>(R.id.phone).text.toString().isPhone() ->{
                        toastyWarning("请输入正确手机号")
                    }findViewById<BLEditText>(R.id.feedback).text.toString().isEmpty() ->{
                        toastyWarning("反馈内容不能为空！")
                    }else -> {
                        mFeedbackInfo.clear()
                        // User id comes from shared preferences and defaults to an empty string.
                        mFeedbackInfo["userId"] = getSpValue("NotSaveSpKey", "userId","")
                        mFeedbackInfo["phone"] = findViewById<BLEditText>(R.id.phone).text.toString()
                        mFeedbackInfo["phoneBrand"] = getDeviceBrand()
                        mFeedbackInfo["phoneModel"] = getSystemModel()
                        mFeedbackInfo["phoneSystems"] = "Android"
                        mFeedbackInfo["systemsModel"] = getSystemVersion()
                        // Text is sent as Base64 of its UTF-8 bytes, and NO_WRAP keeps line breaks
                        // out. For example "ab" becomes "YWI=".
                        mFeedbackInfo["content"] =  AndroidBase64.encodeToString(findViewById<BLEditText>(R.id.feedback).text.toString().toByteArray(Charsets.UTF_8), AndroidBase64.NO_WRAP);
                        mViewModel.run{
                            // If the adapter holds no pictures, a single part with empty name and
                            // value is sent in place of the file list.
                            feedback(mFeedbackInfo, if(mAddPicAdapter.data.isNotEmpty()) BaseTool.filesToMultipartBodyParts(mHeadImgUrlList) else listOf(MultipartBody.Part.createFormData("","")))
                        }
                    }
                }
            }
                R.id.back -> KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    override fun initData() {
        findViewById<BLEditText>(R.id.feedback).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Runs after every edit. At 500 or more characters it toasts on each change, and the
            // counter shows, for example, "500/500".
            override fun afterTextChanged(s: Editable?) {
                val charSequence = s.toString().length
                if(charSequence >= 500) toast("达到限定字数")
                findViewById<TextView>(R.id.word_count).text = "${charSequence}/500"
            }

        })
    }

    /**
     * Three actions: camera, gallery and cancel. The dialog is cancelable, full width and anchored
     * at the bottom.
     */
    private fun createDialog() {
        mDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_choose_layout)
            .setOnClickListener(R.id.dialog_choose_one, View.OnClickListener {
                mDialog?.dismiss()
                // Camera shots are compressed at quality 20, and files under the
                // minimumCompressSize of 200 are left as they are.
                PictureSelector.create(this@FeedbackActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine())
                    .isCompress(true)
                    .compressQuality(20)
                    .minimumCompressSize(200)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            for(i in result.indices){
                                // On Android Q and later the copied androidQToPath is stored; on
                                // earlier versions it is the compressPath.
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    mHeadImgUrlList.add(result[i].androidQToPath)
                                }else {
                                    mHeadImgUrlList.add(result[i].compressPath)
                                }
                            }
                            // An itemCount of 1 means only the footer is present, so the list is
                            // replaced; otherwise new items are appended.
                            if(mAddPicAdapter.itemCount == 1) {
                                mAddPicAdapter.setList(result)
                            } else {
                                mAddPicAdapter.addData(result)
                            }
                            // The shown count leaves out the footer: footer plus two pictures
                            // displays "2".
                            findViewById<TextView>(R.id.pic_size).text =  (mAddPicAdapter.itemCount - 1).toString()
                        }

                        override fun onCancel() {

                        }
                    })

            })
            .setOnClickListener(R.id.dialog_choose_two, View.OnClickListener {
                mDialog?.dismiss()
                PictureSelector.create(this@FeedbackActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(mPicSize)
                    .isPreviewImage(true)
                    .isCompress(true)
                    .compressQuality(20)
                    .minimumCompressSize(200)
                    .imageEngine(GlideEngine())
                    .isAndroidQTransform(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            for(i in result.indices){
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    mHeadImgUrlList.add(result[i].androidQToPath)
                                }else {
                                    mHeadImgUrlList.add(result[i].compressPath)
                                }
                            }
                            // Same replace-or-append rule as the camera path, keyed on the footer
                            // being the only item.
                            if(mAddPicAdapter.itemCount == 1) {
                                mAddPicAdapter.setList(result)
                            } else {
                                mAddPicAdapter.addData(result)
                            }
                            findViewById<TextView>(R.id.pic_size).text =  (mAddPicAdapter.itemCount - 1).toString()
                        }

                        override fun onCancel() {

                        }
                    })

            })
            .setOnClickListener(R.id.dialog_cancel, View.OnClickListener {
                mDialog?.dismiss()
            })
            .setCancelable(true)
            .fullWidth()
            .formBottom(true)
            .create()
    }

    override fun createObserver() {
        // A success toasts the server message, deletes the picker's cache files, and finishes with
        // submitSuccess set to true. It then records analytics event "17". A failure only toasts
        // errorMsg, so the form stays filled in for another try.
        mViewModel.mFeedbackViewModel.observe(this, Observer {
            parseState(it,{
                toast(it)
                PictureFileUtils.deleteAllCacheDirFile(this)
                finish("submitSuccess" to true)
                MobclickAgent.onEvent(this,"17")
            },{
                toast(it.errorMsg)
            })

        })
    }
}
