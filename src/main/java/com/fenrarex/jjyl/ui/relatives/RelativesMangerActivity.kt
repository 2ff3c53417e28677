/*
 * Shows the current user's relatives in two lists and lets the user add relatives or open their
 * details. The concernMe list is the people following the user, and the myConcerns list is the
 * people the user follows. initView attaches each RecyclerView to its own adapter. initData asks
 * RelativesViewModel for both lists by user id, and createObserver fills the adapters or shows
 * empty layouts when the result arrives. Detail screens and the add screens for the second list
 * call initData again when they return an Intent, so both lists reload after a change.
 */
package com.fenrarex.jjyl.ui.relatives

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.king.zxing.CameraScan
import com.bellatix.activitymessenger.startActivity
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.ui.dialog.AddRelativesTypeDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.mine.ScanActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.RelativesViewModel
import com.fenrarex.jjyl.weight.MyRVItemDecoration
import kotlinx.android.synthetic.main.activity_relatives_manger.*

class RelativesMangerActivity : BaseActivity<RelativesViewModel>() {

    // Holds the concernMe entries. It is created lazily, on first access in initView.
    val focusMeAdapter by lazy { MyRelativesAdapter() }

    // Holds the myConcerns entries. It is a separate instance so each list keeps its own data and
    // click handling.
    val myFocusAdapter by lazy { MyRelativesAdapter() }

    override fun layoutId(): Int = R.layout.activity_relatives_manger

    override fun initView(savedInstanceState: Bundle?) {
        // Each list gets its own layout manager and decoration, because a LayoutManager instance
        // cannot be shared between RecyclerViews.
        focus_me_rv.layoutManager = LinearLayoutManager(this)
        focus_me_rv.adapter = focusMeAdapter;
        focus_me_rv.addItemDecoration(MyRVItemDecoration())
        my_focus_rv.layoutManager = LinearLayoutManager(this)
        my_focus_rv.adapter = myFocusAdapter;
        my_focus_rv.addItemDecoration(MyRVItemDecoration())
    }

    // Reads the user id from the "NotSaveSpKey" preference store under "userId". It is called
    // again from result callbacks below to reload both lists.
    override fun initData() {
        mViewModel.getRelativesList(
            getSpValue("NotSaveSpKey", "userId", "")
        )
    }

    override fun onViewClick() {
        // Each of these views only fires once per rapid tap sequence. Dispatch is by view id.
        setOnclickNoRepeat(back, focus_me_add_btn, my_focus_add_btn, tips_one_tv, tips_two_tv) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()

                R.id.focus_me_add_btn -> {
                    // The dialog is opened in mode 0, and the type it reports (0, 1 or 2) is
                    // passed on unchanged as the "type" extra. These screens are started without
                    // waiting for a result, so this screen does not reload when they close.
                    AddRelativesTypeDialog.newInstance(0)
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, result: Any?) {
                                when (type) {
                                    0 -> {
                                        startActivity<RelativeAddFocusMeActivity>(Pair("type", 0))
                                    }
                                    1 -> {
                                        startActivity<RelativeAddFocusMeActivity>(Pair("type", 1))
                                    }
                                    2 -> {
                                        startActivity<RelativeAddFocusMeActivity>(Pair("type", 2))
                                    }

                                }
                            }

                        }).show(supportFragmentManager, "AddRelativesTypeDialog")
                }

                R.id.my_focus_add_btn -> {
                    // The dialog is opened in mode 1. Type 0 goes through the scanner first, while
                    // types 1 and 2 open RelativeAddMyFocusActivity directly.
                    AddRelativesTypeDialog.newInstance(1)
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, result: Any?) {
                                when (type) {
                                    // scan a QR code first, then add the relative with the scanned code
                                    0 -> startActivityForResult<ScanActivity> { resultIntent ->
                                        resultIntent?.let {
                                            // The scanned text is read from the extra key that
                                            // CameraScan defines.
                                            val qrCode = it.getStringExtra(CameraScan.SCAN_RESULT)
                                            // A missing or blank code shows an error toast and
                                            // stops here.
                                            if (qrCode.isNullOrBlank()) {
                                                toastyError("扫码结果错误")
                                            }
                                            // A non-blank code is forwarded as the "QRCode" extra
                                            // together with type 0.
                                            if (!qrCode.isNullOrBlank()) {
                                                startActivityForResult<RelativeAddMyFocusActivity>(
                                                    Pair("type", 0),
                                                    Pair("QRCode", qrCode)
                                                ) { addResultIntent ->
                                                    addResultIntent?.let {
                                                        // Reloads only when the add screen hands back an
                                                        // Intent. With no Intent, the lists stay as they
                                                        // are.
                                                        initData()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    1 -> {
                                        startActivityForResult<RelativeAddMyFocusActivity>(Pair("type", 1)) { resultIntent ->
                                            resultIntent?.let {
                                                initData()
                                            }
                                        }
                                    }
                                    2 -> {
                                        startActivityForResult<RelativeAddMyFocusActivity>(Pair("type", 2)) { resultIntent ->
                                            resultIntent?.let {
                                                initData()
                                            }
                                        }
                                    }
                                }
                            }

                        }).show(supportFragmentManager, "AddRelativesTypeDialog")
                }

                // Both tip texts open the same permission-description page in the web detail
                // screen, with a fixed title.
                R.id.tips_one_tv, R.id.tips_two_tv -> {
                    startActivity<HealthInformationDetailActivity>(
                        Pair(
                            "url",
                            "http://h5.example/mobile/index.html#/friendsPermissionDescription"
                        ),
                        Pair("title", "亲友权限说明")
                    )
                }

            }
        }
        // The position indexes the adapter's current data, which the last successful load
        // replaced. Type 0 marks the entry as coming from the concernMe list.
        focusMeAdapter.setOnItemClickListener { _, _, position ->
            startActivityForResult<RelativeDetailsActivity>(
                Pair("relativeInfo", focusMeAdapter.data[position]),
                Pair("type", 0)
            ) { resultIntent ->
                resultIntent?.let {
                    initData()
                }
            }
        }

        // Type 1 marks the entry as coming from the myConcerns list.
        myFocusAdapter.setOnItemClickListener { _, _, position ->
            startActivityForResult<RelativeDetailsActivity>(
                Pair("relativeInfo", myFocusAdapter.data[position]),
                Pair("type", 1)
            ) { resultIntent ->
                resultIntent?.let {
                    initData()
                }
            }
        }
    }

    override fun createObserver() {
        // parseState splits the state into a success branch, which gets the loaded object, and an
        // error branch. On error, a toast shows errorMsg and both lists keep their previous
        // contents.
        mViewModel.mMyRelativesList.observe(this, Observer { resultState ->
            parseState(
                resultState,
                {
                    // A null or empty list hides its RecyclerView and shows the empty layout
                    // instead. The adapter keeps its old items while hidden.
                    if (it.concernMe.isNullOrEmpty()) {
                        focus_me_empty_layout.visible()
                        focus_me_rv.gone()
                    } else {
                        focus_me_empty_layout.gone()
                        focus_me_rv.visible()
                        focusMeAdapter.run {
                            // setList replaces the whole list rather than appending, so repeated
                            // reloads do not duplicate rows.
                            setList(it.concernMe)
                        }
                    }

                    // The second list is checked independently, so one list can be empty while the
                    // other shows rows.
                    if (it.myConcerns.isNullOrEmpty()) {
                        my_focus_empty_layout.visible()
                        my_focus_rv.gone()
                    } else {
                        my_focus_empty_layout.gone()
                        my_focus_rv.visible()
                        myFocusAdapter.run {
                            setList(it.myConcerns)
                        }
                    }
                },
                { toastyError(it.errorMsg) })
        })

    }
}
