/*
 * Searches foods or drugs by keyword, depending on the "type" extra: 1 means food and any other
 * value means drug. It shows paged results in one RecyclerView and opens a bottom dialog to add
 * the tapped item. A search click resets pageNum to 1, and requestData posts a JSON body with the
 * keyword and paging fields to one of two view-model calls. The matching observer either replaces
 * the list and computes pageTotal (page 1) or appends rows. Item clicks store the row in itemData
 * or drugInfo and show a dialog built once in createDialog. The dialog's confirm button hands that
 * row and the chosen amount to AddArticleInfo, then finishes the activity.
 */
package com.fenrarex.jjyl.ui.health

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.gyf.immersionbar.ImmersionBar
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DietCategoryDetailAdapter
import com.fenrarex.jjyl.adapter.SearchDrugInfoAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.DietCategoryDetailEntity
import com.fenrarex.jjyl.entity.SearchDrugEntity
import com.fenrarex.jjyl.ui.health.diet.FoodNutrientActivity
import com.fenrarex.jjyl.util.AddArticleInfo
import com.fenrarex.jjyl.viewmodel.SearchViewModel
import com.fenrarex.jjyl.weight.RuleScrollView
import kotlinx.android.synthetic.main.activity_search.*
import okhttp3.MediaType
import okhttp3.RequestBody
import android.content.DialogInterface
import java.util.HashMap

/**
 * 功能：通过搜索关键字 查询
 * 1、食谱->通过type1 来区分搜索
 * 2、用药->通过type2 来区分搜索
 */
class SearchActivity : BaseActivity<SearchViewModel>() {
    /**
     * One map is reused for every request and cleared first, so a key written for one search type
     * never lingers in the next body.
     */
    private val mRequestParam: HashMap<String, Any> = hashMapOf()
    internal val mDietCategoryDetailAdapter by lazy { DietCategoryDetailAdapter() }
    internal val mSearchDrugInfoAdapter by lazy { SearchDrugInfoAdapter() }
    /**
     * Read lazily from the intent. A missing extra gives 1, the food search.
     */
    internal val type: Int by lazy { intent.getIntExtra("type", 1) }
    /**
     * pageNum is 1-based and shared by both load-more listeners and both observers. pageTotal
     * stays 0 until a first-page response arrives, so an earlier load-more goes straight to
     * loadMoreEnd, because 2 > 0.
     */
    internal var pageNum = 1
    internal var pageSize = 20
    internal var pageTotal = 0

    override fun layoutId(): Int = R.layout.activity_search

    override fun initView(savedInstanceState: Bundle?) {
        // Builds both dialogs before any item click can reach them. The click handlers reach them
        // through safe calls, so a null dialog would just show nothing.
        createDialog()
        //沉浸式
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#FFFFFF"))
            .statusBarDarkFont(true)
            .init()

        search_rv.layoutManager = LinearLayoutManager(this)
        // Only the adapter for the current type is attached, but listeners are still registered on
        // both.
        search_rv.adapter = if (type == 1) {
            mDietCategoryDetailAdapter
        } else {
            mSearchDrugInfoAdapter
        }
        if (type == 1) {
            // With fewer rows than fit on screen, for example 7 results, no load-more is
            // triggered.
            mDietCategoryDetailAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        } else {
            mSearchDrugInfoAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(search, search_back) {
            when (it.id) {
                R.id.search -> {
                    //新的搜索从第一页开始
                    pageNum = 1
                    // A new search passes true as isLoading, while load-more pages pass false. The
                    // flag is forwarded as-is to the view model.
                    requestData(true)
                }
                R.id.search_back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }

        // The tapped row is kept in drugInfo because the dialog's confirm button reads it later.
        mSearchDrugInfoAdapter.setOnItemClickListener { adapter, view, position ->
            drugInfo = adapter.getItem(position) as SearchDrugEntity.Row
            //展示弹框
            mSelectedDrugsDosageDialog?.let {
                it.show()
                // The dialog shows the trade name, but the record that gets added uses
                // nameGeneric.
                it.findViewById<TextView>(R.id.drug_name).text = drugInfo.nameTrade
            }
        }

        mDietCategoryDetailAdapter.setOnItemClickListener { adapter, _, position ->
            itemData = adapter.getItem(position) as DietCategoryDetailEntity.Row
            mAddDietDialog?.let {
                it.show()
                it.findViewById<TextView>(R.id.name).text = itemData.name
                it.findViewById<TextView>(R.id.kcal).text = "${itemData.calories}Kcal"
                Glide.with(it.context)
                    .load(itemData.thumbImageUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(25)))
                    .into(it.findViewById<ImageView>(R.id.iv))
                it.findViewById<RuleScrollView>(R.id.rl).run {
                    // The range 0..999 matches the clamps on the less and plus buttons. Each
                    // opening starts the slider at 100.
                    setRange(0, 999)
                    setProcess(100)
                    setOnChangedListener(object : RuleScrollView.OnChangedListener {
                        override fun onSlide(isFromUser: Boolean, process: Float) {
                            // The slider value is truncated into mProcess, which the determine
                            // button sends, so 45.8 becomes 45.
                            mProcess = process.toInt()
                            it.findViewById<BLTextView>(R.id.current_value).text = mProcess.toString()
                        }
                    })
                }
            }
        }
    }

    override fun initData() {
        mDietCategoryDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            // pageNum is incremented before the check. With total 45, pageTotal is 3, so after
            // page 3 pageNum becomes 4 and loading ends.
            pageNum++
            if (pageNum <= pageTotal) { //假如当前页数不是最后一页
                requestData(false) //请求下一页数据
            } else {
                mDietCategoryDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        mSearchDrugInfoAdapter.loadMoreModule.setOnLoadMoreListener {
            pageNum++
            if (pageNum <= pageTotal) {
                requestData(false)
            } else {
                mSearchDrugInfoAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    /**
     * Builds the request body from the current text and page. The keyword key is "name" for food
     * and "nameGeneric" for drugs.
     */
    private fun requestData(isLoading: Boolean) {
        mRequestParam.clear()
        if (type == 1) {
            mRequestParam["name"] = search_et.text.toString() // 以name查询
        } else {
            mRequestParam["nameGeneric"] = search_et.text.toString() // 以通用名称查询
        }
        mRequestParam["pageNum"] = pageNum
        mRequestParam["pageSize"] = pageSize
        if (type == 1) {
            // Both branches send the same map serialized as a JSON body with UTF-8 charset.
            mViewModel.findByQuery(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mRequestParam.toJson()
                ),
                isLoading
            )
        } else {
            mViewModel.searchDrug(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mRequestParam.toJson()
                ),
                isLoading
            )
        }
    }

    override fun createObserver() {
        mViewModel.mFindByQuery.observe(this, Observer {
            parseState(it, { result ->
                if (pageNum == 1) {
                    // Ceiling division gives the page count: total 45 with pageSize 20 gives
                    // (45+19)/20 = 3, 40 gives 2, and 0 gives 0.
                    pageTotal = (result.total.toInt() + pageSize - 1) / pageSize
                    if (type == 1) {
                        mDietCategoryDetailAdapter.setList(result.rows)
                    }
                } else {
                    mDietCategoryDetailAdapter.addData(result.rows)
                    mDietCategoryDetailAdapter.loadMoreModule.loadMoreComplete()
                }
            }, {
                // When a later page fails, pageNum is rolled back so the next load-more asks for
                // the same page again. A failed first page leaves pageNum at 1.
                if (pageNum > 1) {
                    pageNum--
                    mDietCategoryDetailAdapter.loadMoreModule.loadMoreFail()
                }
                toast(it.errorMsg)
            })
        })
        mViewModel.mSearchDrug.observe(this, Observer {
            parseState(it, {
                if (pageNum == 1) {
                    // Same ceiling arithmetic as the food observer, using the drug result's total.
                    pageTotal = (it.total + pageSize - 1) / pageSize
                    mSearchDrugInfoAdapter.setList(it.rows)
                } else {
                    mSearchDrugInfoAdapter.addData(it.rows)
                    mSearchDrugInfoAdapter.loadMoreModule.loadMoreComplete()
                }
            }, {
                if (pageNum > 1) {
                    pageNum--
                    mSearchDrugInfoAdapter.loadMoreModule.loadMoreFail()
                }
                toast(it.errorMsg)
            })
        })
    }

    //-------------------------------------------食谱--添加-----------------------------------------

    internal var mAddDietDialog: AlertDialog? = null
    /**
     * The amount chosen in the food dialog. The slider and the less/plus buttons keep it within
     * 0..999.
     */
    internal var mProcess = 0
    private var mSelectedDrugsDosageDialog: AlertDialog? = null
    /**
     * Set by an item click before its dialog is shown, and read by that dialog's buttons.
     */
    private lateinit var drugInfo: SearchDrugEntity.Row
    internal lateinit var itemData: DietCategoryDetailEntity.Row

    private fun createDialog() {
        mAddDietDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_add_diet_layout)
            .fullWidth()
            .setOnClickListener(R.id.less, View.OnClickListener { //以下要同步刻度尺的progress 的最小值
                // Decrements with a floor of 0, then pushes the value back into the slider so both
                // stay in step.
                mProcess--
                if (mProcess <= 0) {
                    mProcess = 0
                }
                mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.setProcess(mProcess)
            })
            .setOnClickListener(R.id.diet_detail, View.OnClickListener { //食谱详情查询
                // Opens the nutrient detail for the row currently in itemData, passing its name
                // and id.
                startActivity(
                    Intent(this, FoodNutrientActivity::class.java)
                        .putExtras("name" to itemData.name, "id" to itemData.id)
                )
            })
            .setOnClickListener(R.id.determine, View.OnClickListener { //直接添加
                // Sends the selected row's fields plus mProcess as the amount, then dismisses the
                // dialog and finishes with an empty pair as the extra.
                AddArticleInfo.addDietInfo(
                    itemData.thumbImageUrl,
                    itemData.name,
                    itemData.calories,
                    itemData.carbohydrate,
                    itemData.fat,
                    itemData.foodId,
                    mProcess,
                    itemData.protein)
                mAddDietDialog?.dismiss()
                finish("" to "")
            })
            .setOnClickListener(R.id.plush, View.OnClickListener { //以下要同步刻度尺的progress 的最大值
                // Increments with a ceiling of 999, mirroring the slider's upper range.
                mProcess++
                if (mProcess >= 999) {
                    mProcess = 999
                }
                mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.setProcess(mProcess)
            })
            .setOnClickListener(2131362102, View.OnClickListener {
                mAddDietDialog?.dismiss()
            })

            //-----------------------------------关闭时设置进度归0--------------------------------------

            .setOnDismissListener(DialogInterface.OnDismissListener { mAddDietDialog?.findViewById<RuleScrollView>(R.id.rl)?.setProcess(0) })
            .setOnClickListener(2131362027, View.OnClickListener {
                // Any dismissal runs the dismiss listener registered above, which puts the slider
                // back to 0. Since the dialog is cancelable, this includes back presses and
                // outside taps.
                mAddDietDialog?.dismiss()
            })
            .formBottom(true)
            .setCancelable(true)
            .create()

        //-------------------------------用药程序-----------------------------------------------------

        mSelectedDrugsDosageDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_selected_drugs_dosage_layout)
            .setOnClickListener(2131362027, View.OnClickListener {
                // Closes the drug dialog. Its dismiss listener then resets p and the displayed
                // quantity.
                mSelectedDrugsDosageDialog?.dismiss()
            })
            .setOnClickListener(2131363365, View.OnClickListener {
                //加入用药中
                mSelectedDrugsDosageDialog?.let {
                    //添加用药信息
                    AddArticleInfo.addDrugInfo(
                        drugInfo.nameGeneric,
                        drugInfo.id,
                        it.findViewById<TextView>(R.id.quantity).text.toString().toFloat(),
                        drugInfo.spec,
                        drugInfo.category)
                    // The quantity is parsed from the TextView, which the buttons and dismiss
                    // listener fill with p. The activity is finished before the dialog is
                    // dismissed.
                    finish("" to "")
                    it.dismiss()
                }
            })
            .setOnClickListener(R.id.add, View.OnClickListener {
                // Steps up by 0.5, so 0.5 becomes 1.0 and then 1.5. The floor check never lowers a
                // value here.
                p += 0.5f
                if (p <= 0.5f) {
                    p = 0.5f
                }
                mSelectedDrugsDosageDialog!!.findViewById<TextView>(R.id.quantity).text = "$p"
            })
            .setOnClickListener(R.id.less, View.OnClickListener {
                // Steps down by 0.5 with a floor of 0.5. 1.0 becomes 0.5, and 0.5 would reach 0.0
                // but is clamped back to 0.5.
                p -= 0.5f
                if (p <= 0.5f) {
                    p = 0.5f
                }
                mSelectedDrugsDosageDialog!!.findViewById<TextView>(R.id.quantity).text = "$p"
            })
            .setOnDismissListener(DialogInterface.OnDismissListener {
                // Each dismissal resets p to 0.5 and rewrites the label, so the next drug starts
                // from 0.5.
                p = 0.5f
                mSelectedDrugsDosageDialog!!.findViewById<TextView>(R.id.quantity).text = "$p"
            })
            .fullWidth()
            .setCancelable(true)
            .create()
    }

    /**
     * Starts at 0.5 and changes only in 0.5 steps through the add and less buttons, or by the
     * reset on dismissal.
     */
    private var p = 0.5f
}
