/*
 * Base for fragments that own a view model. It inflates layoutId, gets the view model from
 * getVmClazz on this subclass, and shows one shared loading dialog that cannot be cancelled while
 * the view model's loadingChange tells it to. mActivity exists only from onAttach on, and
 * mViewModel only from onViewCreated on.
 */
package com.fenrarex.jjyl.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.getVmClazz
import com.fenrarex.jjyl.R

/**
 * Views are built in onViewCreated (initView, createObserver, onViewClick, initData); the first
 * onResume runs lazyLoadData then onLazyAfterView. initImmersionBar runs then and whenever the
 * fragment is shown again.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    /**
     * Scoped to this fragment and set again on each onViewCreated; reading it before the first
     * onViewCreated throws.
     */
    lateinit var mViewModel: VM
    lateinit var mActivity: AppCompatActivity
    /**
     * True until the first onResume after each view creation; gates the lazy-load hooks.
     */
    private var isFirst = true
    /**
     * Built on the first showLoading, reused after that, and dropped in onDestroyView.
     */
    private var mLoadingDialog: AlertDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()
    open fun lazyLoadData() {}
    open fun onLazyAfterView() {}
    open fun onViewClick() {}
    open fun initImmersionBar() {}
    open fun createObserver() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset so that when the view is rebuilt, for example after a back-stack return, the next
        // onResume runs lazyLoadData again.
        isFirst = true
        mViewModel = ViewModelProvider(this)[getVmClazz(this)]
        // Observing with viewLifecycleOwner stops these callbacks once the view is destroyed, even
        // if the fragment itself lives on.
        mViewModel.loadingChange.showDialog.observe(viewLifecycleOwner) { showLoading() }
        mViewModel.loadingChange.dismissDialog.observe(viewLifecycleOwner) { mLoadingDialog?.dismiss() }
        initView(savedInstanceState)
        createObserver()
        onViewClick()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume after a view creation gets here; later resumes skip all three
        // hooks.
        if (isFirst) {
            isFirst = false
            initImmersionBar()
            lazyLoadData()
            onLazyAfterView()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) initImmersionBar()
    }

    override fun onDestroyView() {
        // The dialog is dismissed and forgotten with the view, so the next showLoading builds a
        // fresh one.
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
        super.onDestroyView()
    }

    private fun showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = AlertDialog.Builder(mActivity, R.style.dialogTransparent)
                .setContentView(R.layout.dialog_loading_layout).fullWidth()
                .setCancelable(false)
                .create()
        }
        mLoadingDialog?.show()
    }
}
