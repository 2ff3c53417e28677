/*
 * Base activity that inflates layoutId, obtains the ViewModel of the class getVmClazz returns, and
 * shows or hides one loading dialog as the ViewModel's loadingChange events fire. Subclass hooks
 * then run in the fixed order initView, createObserver, onViewClick, initData. This order means
 * views exist before observers and click handlers attach, and data is fetched last.
 */
package com.fenrarex.jjyl.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.bellatix.activitymessenger.putExtras
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.getVmClazz
import com.torsavik.comment.ext.util.toast
import com.fenrarex.jjyl.R

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    lateinit var mViewModel: VM
    /**
     * Built on the first showLoading call and reused after that.
     */
    private var mLoadingDialog: AlertDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun onViewClick()
    open fun initData() {}
    open fun createObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        // This must come before the observers below and every subclass hook, since they all read
        // mViewModel.
        mViewModel = ViewModelProvider(this)[getVmClazz(this)]
        mViewModel.loadingChange.showDialog.observe(this) { showLoading(it) }
        mViewModel.loadingChange.dismissDialog.observe(this) { dismissLoading() }
        initView(savedInstanceState)
        createObserver()
        onViewClick()
        initData()
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until dismissLoading runs.
     */
    open fun showLoading(message: String) {
        if (mLoadingDialog == null) {
            mLoadingDialog = AlertDialog.Builder(this, R.style.dialogTransparent)
                .setContentView(R.layout.dialog_loading_layout).fullWidth()
                .setCancelable(false)
                .create()
        }
        mLoadingDialog?.show()
    }

    open fun dismissLoading() {
        // Does nothing if showLoading never ran.
        mLoadingDialog?.dismiss()
    }

    fun onBackPressedSupport() = onBackPressed()

    @Suppress("DEPRECATION")
    inline fun <reified T : Activity> startForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(Intent(this, T::class.java).putExtras(*params), requestCode)

    fun showShortToast(message: String) = toast(message)
}
