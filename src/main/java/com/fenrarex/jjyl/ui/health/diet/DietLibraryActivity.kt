/*
 * Runs a food picker. Picking a category loads that category's foods one page at a time through
 * DietViewModel. Tapping a food opens a bottom dialog where a ruler and ＋/－ buttons set a quantity
 * from 0 to 999. Confirming appends an entry to the shared AddArticleInfo.mDietInfo list, and the
 * added-food list is reloaded from it. The search screen's result is read back from that same
 * list. category, pageNum and pageTotal are shared by requestData, the query observer and the
 * load-more and refresh listeners.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.AddedDietAdapter
import com.fenrarex.jjyl.adapter.DietCategoryAdapter
import com.fenrarex.jjyl.adapter.DietCategoryDetailAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.DietCategoryDetailEntity
import com.fenrarex.jjyl.entity.DietCategoryEntity
import com.fenrarex.jjyl.ui.health.SearchActivity
import com.fenrarex.jjyl.util.AddArticleInfo
import com.fenrarex.jjyl.viewmodel.DietViewModel
import com.fenrarex.jjyl.weight.RuleScrollView

import okhttp3.MediaType
import okhttp3.RequestBody

class DietLibraryActivity : BaseActivity<DietViewModel>() {

    override fun layoutId(): Int {
        return R.layout.activity_diet_info
    }

    /**
     * Null until createDialog runs from initData, so every use goes through ?. and does nothing
     * before then.
     */
    private var mAddDietDialog: AlertDialog? = null
    private var mNewAddDietDialog: AlertDialog? = null
    private val mDietCategoryAdapter: DietCategoryAdapter by lazy { DietCategoryAdapter(mutableListOf()) }
    private val mAddedDietAdapter: AddedDietAdapter by lazy { AddedDietAdapter(mutableListOf()) }
    private val mDietCategoryDetailAdapter: DietCategoryDetailAdapter by lazy {
        DietCategoryDetailAdapter(
            mutableListOf()
        )
    }
    /**
     * Reused for every query and cleared first in requestData, so no key survives from an earlier
     * request.
     */
    private val mRequestParam = hashMapOf<String, Any>()
    /**
     * The category now shown; load-more and pull-to-refresh query it again.
     */
    private var category: String = ""
    /**
     * 1-based page index; pageTotal is only recomputed when a first-page response arrives.
     */
    internal var pageNum = 1
    internal var pageSize = 20
    private var pageTotal = 0
    /**
     * Set by a food item click; the dialog's detail and confirm buttons read it, so they only work
     * after an item has been tapped.
     */
    private lateinit var itemData: DietCategoryDetailEntity.Row
    internal var mProcess = 0
    /**
     * Wires three lists: the categories, the foods already added, and the paged foods of the
     * current category.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.diet_category_rv).apply {
            layoutManager = LinearLayoutManager(this@DietLibraryActivity)
            adapter = mDietCategoryAdapter
        }
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@DietLibraryActivity)
            adapter = mAddedDietAdapter
        }
        findViewById<RecyclerView>(R.id.diet_category_info_rv).apply {
            layoutManager = LinearLayoutManager(this@DietLibraryActivity)
            addItemDecoration(CategoryInfoDecoration(this))
            adapter = mDietCategoryDetailAdapter
        }
    }

    override fun createObserver() {
        mViewModel.mDietCategory.observe(this) {
            parseState(it, { result ->
                mDietCategoryAdapter.setList(result)
                // The first returned category becomes the current one, and its first page is
                // requested at once.
                category = result[0].category
                requestData(result[0].category)
            }, {
                toast(it.errorMsg)
            })
        }
        mViewModel.mFindByQuery.observe(this) {
            // Page count is a ceiling division, e.g. total 45 with pageSize 20 gives (45 + 19) /
            // 20 = 3 pages.
            parseState(it, { result ->
                if (pageNum == 1) {
                    //计算总页数
                    pageTotal = (result.total.toInt() + pageSize - 1) / pageSize
                    mDietCategoryDetailAdapter.setList(result.rows)
                } else {
                    mDietCategoryDetailAdapter.addData(result.rows)
                    mDietCategoryDetailAdapter.loadMoreModule.loadMoreComplete()
                }
            }, {
                // A failed later page steps pageNum back, so the next load-more asks for the same
                // page again; a failed first page leaves the list unchanged.
                if (pageNum > 1) {
                    pageNum--
                    mDietCategoryDetailAdapter.loadMoreModule.loadMoreFail()
                }
                toast(it.errorMsg)
            })
        }
    }


    /**
     * Sends a JSON body such as {"category": …, "pageNum": 2, "pageSize": 20}; the result is not
     * returned here but arrives through the mFindByQuery observer.
     */
    internal fun requestData(category: String) {
        mRequestParam.clear()
        mRequestParam["category"] = category
        mRequestParam["pageNum"] = pageNum
        mRequestParam["pageSize"] = pageSize
        // 把 hashMap 转成json
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            mRequestParam.toJson()
        )
        mViewModel.findByQuery(body)
    }

    override fun onViewClick() {

        mDietCategoryDetailAdapter.setOnItemClickListener { _, _, position ->
            itemData = mDietCategoryDetailAdapter.getItem(position)
            // Each item opened starts the quantity at 0, and the ruler is synced after the dialog
            // is shown; sliding it (or ＋/－) copies the value into mProcess and the grams shown.
            mProcess = 0
            mAddDietDialog?.show()
            mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.run {
                // Same 0–999 range that the ＋/－ handlers clamp to.
                setRange(0, 999)
                setOnChangedListener(object : RuleScrollView.OnChangedListener {
                    override fun onSlide(isFromUser: Boolean, process: Float) {
                        mProcess = process.toInt()
                        mAddDietDialog?.findViewById<TextView>(R.id.current_value)?.text = mProcess.toString()
                    }
                })
                setProcess(mProcess)
            }
        }
        // Removes the same position from the adapter and from the shared list; this relies on both
        // holding the entries in the same order.
        mAddedDietAdapter.setOnItemChildClickListener { _, _, position ->
            mAddedDietAdapter.removeAt(position)
            AddArticleInfo.mDietInfo.removeAt(position)
            // With no foods left the panel is hidden and the default prompt text comes back.
            if (mAddedDietAdapter.itemCount == 0) {
                findViewById<FrameLayout>(R.id.diet_info_layout).gone()
                findViewById<TextView>(R.id.selected_diet_number).text =
                    getString(R.string.select_food)
            } else {
                setSelectDietNumUi(mAddedDietAdapter.itemCount)
            }
        }

        // Switching category restarts at page 1, and clickPos plus a full redraw moves the
        // highlight to the tapped row.
        mDietCategoryAdapter.setOnItemClickListener { adapter, _, position ->
            val data: DietCategoryEntity.DietCategoryEntityItem =
                adapter.getItem(position) as DietCategoryEntity.DietCategoryEntityItem
            category = data.category
            pageNum = 1
            mDietCategoryAdapter.clickPos = position
            mDietCategoryAdapter.notifyDataSetChanged()
            requestData(category)
        }
        // One debounced callback serves all six views and picks the action by view id.
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.sure),
            findViewById(R.id.new_add),
            findViewById(R.id.diet_info_layout),
            findViewById(R.id.select_diet_layout),
            findViewById(R.id.search_layout)
        ) {
            when (it.id) {
                R.id.search_layout -> {
                    // Opens search with type 1; a non-null result means the shared list may have
                    // grown, so the adapter and count are reloaded from it.
                    ActivityMessenger.startActivityForResult<SearchActivity>(this, "type" to 1) {
                        if (it != null) {
                            mAddedDietAdapter.setList(AddArticleInfo.mDietInfo)
                            setSelectDietNumUi(mAddedDietAdapter.itemCount)
                        }
                    }
                }
                R.id.select_diet_layout -> {
                    findViewById<FrameLayout>(R.id.diet_info_layout).visible()
                }
                R.id.diet_info_layout -> {

                }
                R.id.new_add -> {
                    finish()
                }
                R.id.sure -> {
                    // Both sure and back close the screen with a result extra.
                    finish("" to "")
                }
                R.id.back -> {
                    finish("" to "")
                }
            }
        }
    }

    override fun initData() {
        // Category loading starts here and is handled by the mDietCategory observer, which then
        // requests the first page of foods.
        mViewModel.getList(5)
        createDialog()
        mAddedDietAdapter.setList(AddArticleInfo.mDietInfo)
        setSelectDietNumUi(mAddedDietAdapter.itemCount)
        // pageNum is advanced before the check, e.g. with pageTotal 3, a load-more at page 3 makes
        // pageNum 4, which is over 3, so the footer shows the end instead of querying.
        mDietCategoryDetailAdapter.loadMoreModule.setOnLoadMoreListener {

            pageNum++
            if (pageNum <= pageTotal) {
                requestData(category)
            } else {
                mDietCategoryDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }

        // Pull-to-refresh reloads page 1 of the current category; the refresh spinner is stopped
        // at once rather than when the response arrives.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            requestData(category)
            it.finishRefresh()
        }
    }

    /**
     * Back first hides the selected-food panel if it is open, and only leaves the screen when it
     * is already hidden.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.diet_info_layout).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.diet_info_layout).gone()
        } else {
            super.onBackPressed()
        }
    }

    private fun createDialog() {
        mAddDietDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_add_diet_layout)
            .fullWidth()
            .setOnClickListener(R.id.less) {
                // Lowers the quantity by one, not below 0, then pushes it to the ruler; the
                // ruler's listener set on item click updates mProcess and the shown value.
                mProcess--
                if (mProcess <= 0) {
                    mProcess = 0
                }
                mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.setProcess(mProcess)
            }
            .setOnClickListener(R.id.diet_detail) {
                startActivity(
                    Intent(this, FoodNutrientActivity::class.java).putExtras(
                        "name" to itemData.name,
                        "id" to itemData.id
                    )
                )
            }
            .setOnClickListener(R.id.determine) {
                // Adds the tapped food with mProcess as its quantity. Dismissing then fires the
                // dismiss listener, which updates the selected count.
                AddArticleInfo.addDietInfo(
                    itemData.thumbImageUrl,
                    itemData.name,
                    itemData.calories,
                    itemData.carbohydrate,
                    itemData.fat,
                    itemData.foodId,
                    mProcess,
                    itemData.protein
                )
                mAddedDietAdapter.setList(AddArticleInfo.mDietInfo)
                mAddDietDialog?.dismiss()
            }
            .setOnClickListener(R.id.plush) {
                // Raises the quantity by one, clamped to 999 to match the ruler range.
                mProcess++
                if (mProcess >= 1000) {
                    mProcess = 999
                }
                mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.setProcess(mProcess)
            }
            .setOnClickListener(R.id.how) {
                mAddDietDialog?.dismiss()
            }
            .setOnDismissListener {
                // Each way of closing the dialog ends here (confirm, how, close or cancel), so the
                // ruler is reset and the count label is refreshed each time.
                mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.setProcess(0)
                setSelectDietNumUi(mAddedDietAdapter.itemCount)
            }
            .setOnClickListener(R.id.close) {
                mAddDietDialog?.dismiss()
            }
            .formBottom(true)
            .setCancelable(true)
            .create()

        // The second dialog is built with a different layout, and both of its buttons only dismiss
        // it.
        mNewAddDietDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_add_drugs_layout)
            .setOnClickListener(R.id.close) {
                mNewAddDietDialog?.dismiss()
            }
            .setOnClickListener(R.id.shoot_record) {
                mNewAddDietDialog?.dismiss()
            }
            .fullWidth()
            .setCancelable(true)
            .create()
    }

    /**
     * Enlarges just the number to 25dp. E.g. num 12 gives the span 3 to 5, which covers "12" after
     * the three-character prefix.
     */
    private fun setSelectDietNumUi(num: Int) {
        val str = "已选择" + num + "种食物"
        val strSpan = SpannableString(str)
        strSpan.setSpan(
            AbsoluteSizeSpan(25, true), 3, 3 + num.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.selected_diet_number).text = strSpan
    }
}
