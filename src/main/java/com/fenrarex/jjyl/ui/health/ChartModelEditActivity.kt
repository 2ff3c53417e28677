/*
 * Lets the user choose which health chart modules to show and in what order, then saves that
 * choice. initData asks the view model for the module list. createObserver marks the rows whose
 * ids appear in the "moduleId" extra, fills the adapter and drops the first row. Tapping a row
 * toggles its isSelect flag, and dragging reorders rows. The update button sends the selected ids,
 * in adapter order, as JSON; on success it posts a "DataChange" bus event and closes the screen.
 */
package com.fenrarex.jjyl.ui.health

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.util.Bus
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HealthModuleAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.viewmodel.ChartViewModel
import okhttp3.MediaType
import okhttp3.RequestBody

class ChartModelEditActivity : BaseActivity<ChartViewModel>(){
    private val mHealthModuleAdapter: HealthModuleAdapter by lazy { HealthModuleAdapter() }
    /**
     * Comma-separated chart ids that start out selected, e.g. "3,7", or a single id; may be null.
     */
    private val moduleId by lazy { intent.getStringExtra("moduleId") }
    /**
     * Both buffers are reused and cleared on every update press, so earlier presses leave nothing
     * behind.
     */
    private val mChartModel = HashMap<String,Any>()
    private var mChartType = StringBuffer()
    override fun layoutId(): Int {
        return R.layout.activity_chart_model_edit
    }

    override fun initData() {
        mViewModel.healthModule()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mHealthModuleAdapter
            mHealthModuleAdapter.draggableModule.isDragEnabled = true
            mHealthModuleAdapter.draggableModule.setOnItemDragListener(listener)
            // Drag uses the listener field, which onViewClick assigns.
            mHealthModuleAdapter.draggableModule.itemTouchHelperCallback.setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
        }
    }

    override fun onViewClick() {
        mHealthModuleAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as HealthModuleEntity.ChartType
            val checkState = view.findViewById<BLTextView>(R.id.cb)
            // The new flag is the inverse of the checkbox view's current selected state, so what
            // the row shows decides the toggle; notifyItemChanged then rebinds the row.
            data.isSelect = !checkState.isSelected
            mHealthModuleAdapter.notifyItemChanged(position)
        }
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.update)) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.update -> {
                    mChartModel.clear()
                    mChartType.setLength(0)
                    // Walks the rows in their current, possibly dragged, order. For example,
                    // selected rows with ids 5 then 2 give "5,2,".
                    for (i in 0 until mHealthModuleAdapter.itemCount){
                        val data = mHealthModuleAdapter.getItem(i)
                        if (data.isSelect)mChartType.append(data.id).append(",")
                    }
                    // Falls back to 0 when the "ModelId" extra is absent.
                    mChartModel["id"] = intent.getIntExtra("ModelId",0)
                    mChartModel["userId"] = getSpValue("NotSaveSpKey","userId","")
                    // Drops the trailing comma, so "5,2," becomes "5,2"; with nothing selected the
                    // module is an empty string.
                    mChartModel["module"] = if (mChartType.isNotEmpty()) mChartType.substring(0,mChartType.length - 1 ) else ""
                    // The map is serialized to JSON and sent as a UTF-8 JSON request body.
                    mViewModel.addOrModifyUserHomePageModule(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            mChartModel.toJson()
                        )
                    )
                }
            }
        }
        listener = object : OnItemDragListener{
            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder,
                from: Int,
                target: RecyclerView.ViewHolder,
                to: Int
            ) {
                // do nothing
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                val holder = viewHolder as BaseViewHolder
                // 开始时，item背景色变化，这里使用了一个动画渐变
                val startColor = Color.WHITE
                val endColor = Color.rgb(245, 245, 245)
                // ValueAnimator.ofArgb exists only from API 21. Older devices skip the fade, and
                // the row keeps its background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val v = ValueAnimator.ofArgb(startColor, endColor)
                    v.addUpdateListener { animator -> holder.itemView.setBackgroundColor(animator.animatedValue as Int) }
                    // Fades from white to light grey over 300 ms while the row is held.
                    v.duration = 300
                    v.start()
                }
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                val holder = viewHolder as BaseViewHolder
                // Reverses the start fade, going from light grey back to white when the row is
                // dropped.
                val startColor = Color.rgb(245, 245, 245)
                val endColor = Color.WHITE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val v = ValueAnimator.ofArgb(startColor, endColor)
                    v.addUpdateListener { animator -> holder.itemView.setBackgroundColor(animator.animatedValue as Int) }
                    v.duration = 300
                    v.start()
                }
            }

        }
    }

    override fun createObserver() {
        mViewModel.mHealthModule.observe(this, Observer {  resultState ->
            parseState(resultState, {
                // Preselection runs before the list is handed to the adapter, so the first bind
                // already shows the checks.
                if (!moduleId.isNullOrEmpty()){
                    if (moduleId!!.contains(",")){
                        // Each piece is parsed with toInt, so a non-numeric piece throws
                        // NumberFormatException. For example, "3,7" marks the rows with ids 3 and
                        // 7.
                        moduleId!!.split(",").map { it.toInt() }.forEach { selectedId  ->
                            it.chartType.forEach {
                                if (it.id == selectedId)it.isSelect = true
                            }
                        }
                    }else{
                        // With no comma, the whole extra is one id, and it is parsed the same way.
                        it.chartType.forEach { if (it.id == moduleId!!.toInt())it.isSelect = true }
                    }
                }
                mHealthModuleAdapter.setList(it.chartType)
                // The first entry of the returned list is removed after setList, so it is never
                // shown or sent, even if it was preselected.
                mHealthModuleAdapter.removeAt(0)
            }, {
                toast(it.errorMsg)
            })
        })

        mViewModel.mAddOrModifyUserHomePageModule.observe(this, Observer {  resultState ->
            parseState(resultState, {
                // Notifies "DataChange" subscribers with 0 before showing the returned message and
                // finishing.
                Bus.post("DataChange",0)
                toast(it)
                KtxActivityManger.finishCurrentActivity()
            }, {
                toast(it.errorMsg)
            })
        })
    }

    /**
     * Set in onViewClick; null until then.
     */
    private var listener: OnItemDragListener? = null
}
