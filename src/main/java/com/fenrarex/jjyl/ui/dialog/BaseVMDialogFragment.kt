/*
 * Base for dialog fragments backed by a ViewModel. onCreateView inflates layoutId, and
 * onViewCreated creates the ViewModel, ties its loading LiveData to a loading dialog, then calls
 * initView and initData in that order. onStart applies the gravity, size and alpha hooks to the
 * dialog window. parseState lets subclasses route a ResultState to the loading dialog and to
 * success or error handlers.
 */
package com.fenrarex.jjyl.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.getVmClazz
import com.torsavik.comment.network.AppException
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.R

abstract class BaseVMDialogFragment<VM : BaseViewModel> : NoLeakDialogFragment() {
    /**
     * Holds the dialog last built by showLoading; dismissLoading closes only this one.
     */
    private var mLoadingDialog: AlertDialog? = null
    /**
     * Assigned in onViewCreated before initView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    abstract fun layoutId(): Int
    open fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
    open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
    open val alpha: Float
        get() = 1.0f
    open fun getGravity(): Int = Gravity.BOTTOM

    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // With no dialog or window, the layout hooks are not applied.
        val window = dialog?.window ?: return
        // The attributes are read, changed and assigned back, because the window applies new
        // parameters only on assignment.
        window.attributes = window.attributes.apply {
            gravity = this@BaseVMDialogFragment.getGravity()
            width = this@BaseVMDialogFragment.getWidth()
            height = this@BaseVMDialogFragment.getHeight()
            alpha = this@BaseVMDialogFragment.alpha
        }
        // A transparent background removes the default dialog frame, so only the inflated layout's
        // own drawing shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must exist before registerDefUIChange and initView, which both read
        // mViewModel.
        mViewModel = createViewModel()
        registerDefUIChange()
        initView()
        initData()
        // Passes the value of the isCancelable getter, which subclasses override, into
        // DialogFragment's setter.
        isCancelable = isCancelable
    }

    private fun createViewModel(): VM {
        // The ViewModelProvider is scoped to this fragment, so the instance survives configuration
        // changes. getVmClazz supplies the class.
        return ViewModelProvider(this)[getVmClazz(this)]
    }

    private fun registerDefUIChange() {
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed.
        // Registering again for a new view therefore does not add duplicates.
        mViewModel.loadingChange.showDialog.observe(viewLifecycleOwner) { message ->
            showLoading(message)
        }
        mViewModel.loadingChange.dismissDialog.observe(viewLifecycleOwner) {
            dismissLoading()
        }
    }

    private fun showLoading(message: String) {
        mLoadingDialog = AlertDialog.Builder(requireContext(), R.style.dialogTransparent)
            .setContentView(R.layout.dialog_loading_layout).fullWidth()
            .setCancelable(false)
            .show()
    }

    private fun dismissLoading() {
        mLoadingDialog?.dismiss()
    }

    fun <T : Any> parseState(
        resultState: ResultState<T>,
        onSuccess: (T) -> Unit,
        onError: ((AppException) -> Unit)? = null,
        onLoading: (() -> Unit)? = null
    ) {
        when (resultState) {
            is ResultState.Loading -> {
                showLoading(resultState.loadingMessage)
            }
            is ResultState.Success -> {
                dismissLoading()
                onSuccess(resultState.data)
            }
            is ResultState.Error -> {
                dismissLoading()
                // With no onError given, an error only closes the loading dialog.
                onError?.invoke(resultState.error)
            }
        }
    }

}
