/*
 * Template for elder-mode metric pages. onCreateView inflates the shared shell, sizes its data
 * container to dataLayoutHeight() and inflates the subclass layout into it. onViewCreated then
 * fills a three-column tile grid from getFunctions(), routes tile clicks to onFunctionClick, and
 * calls createObserver before requestData so that results always have an observer. Subclasses call
 * showDataAndFunctionLayout once data arrives.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.ElderModeFunctionAdapter
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel

/**
 * One elder-mode metric page: the subclass's data layout on top, its function tiles below. Both
 * stay hidden until the first result arrives; the tiles only show for the user's own data.
 */
abstract class BaseElderModelFunctionFragment : Fragment() {
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so each page gets its own
     * instance.
     */
    val mViewModel: HealthManagementViewModel by lazy { ViewModelProvider(this)[HealthManagementViewModel::class.java] }
    private val adapter by lazy { ElderModeFunctionAdapter() }

    abstract fun dataLayoutId(): Int
    abstract fun dataLayoutHeight(): Int
    abstract fun requestData()
    abstract fun createObserver()
    abstract fun getFunctions(): List<ElderModeFunctionItem>
    abstract fun onFunctionClick(position: Int, function: ElderModeFunctionItem)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_elder_mode_function, container, false)
        val dataLayout = view.findViewById<FrameLayout>(R.id.data_layout)
        // Replaces the container height from the shell layout with the subclass's value, in
        // pixels.
        dataLayout.layoutParams.height = dataLayoutHeight()
        // attachToRoot true adds the subclass layout straight into the container, so subclasses
        // find their views under requireView().
        inflater.inflate(dataLayoutId(), dataLayout, true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.function_rv).let {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.adapter = adapter
        }
        adapter.setList(getFunctions())
        // The item is looked up by position in the adapter, so it matches the list set just above.
        adapter.setOnItemClickListener { _, _, position -> onFunctionClick(position, adapter.getItem(position)) }
        createObserver()
        requestData()
    }

    /**
     * The data layout is always made visible, and show decides only the tile grid, which is set to
     * gone and takes no space when false. This must run after the view exists, because
     * requireView() throws otherwise.
     */
    fun showDataAndFunctionLayout(show: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.data_layout).visible()
        if (show) requireView().findViewById<RecyclerView>(R.id.function_rv).visible()
        else requireView().findViewById<RecyclerView>(R.id.function_rv).gone()
    }
}
