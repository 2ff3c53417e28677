/*
 * Shows the signed-in user's relatives in a four-column grid, plus an add button. Tapping a
 * relative who has a phone, or completing the input dialog, finishes with name, phone and the
 * incoming "userId" as the result.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.responseprocess.ResponseHandlerEntity
import com.fenrarex.jjyl.ui.relatives.MyRelativesAdapter
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.RelativesViewModel
import kotlinx.android.synthetic.main.activity_select_handler.*

/**
 * 选择响应人: 从亲友中选择或按手机号新增, 姓名和手机号交回响应机制页面校验。
 * "userId" 为被替换的响应人, 原样交回。
 */
class SelectHandlerActivity : BaseActivity<RelativesViewModel>() {
    private val adapter by lazy { MyRelativesAdapter() }

    override fun layoutId(): Int = R.layout.activity_select_handler

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.adapter = adapter
        adapter.setEmptyView(R.layout.empty_data_layout)
    }

    override fun initData() {
        mViewModel.getMyRelatives(getSpValue("NotSaveSpKey", "userId", ""))
    }

    override fun createObserver() {
        mViewModel.mMyRelatives.observe(this) {
            parseState(it, { list -> adapter.setList(list) }, { error -> toastyError(error.errorMsg) })
        }
    }

    override fun onViewClick() {
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // A relative without a phone cannot be chosen, because the result needs a phone
            // number.
            if (item.phone.isNullOrBlank()) toastyError("该亲友没有手机号") else select(item.nickName, item.phone)
        }
        setOnclickNoRepeat(back, add_btn) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                // The dialog hands back an untyped object that is cast to ResponseHandlerEntity.
                // Its name and phone are returned as entered.
                R.id.add_btn -> InputResponseProcessHandlerDialog.newInstance().setCustomCallback { _, o ->
                    (o as ResponseHandlerEntity).let { h -> select(h.name, h.phone) }
                }.show(supportFragmentManager, "")
            }
        }
    }

    // Closes with these pairs as extras. "userId" is copied from the starting intent and is null
    // when the caller passed none.
    private fun select(name: String, phone: String) =
        finish("name" to name, "phone" to phone, "userId" to intent.getStringExtra("userId"))
}
