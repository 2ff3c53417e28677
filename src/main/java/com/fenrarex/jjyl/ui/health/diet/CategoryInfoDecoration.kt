package com.fenrarex.jjyl.ui.health.diet

import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.jjyl.weight.MyRVItemDecoration

//食物列表的分割线，左右缩进 12dp
internal class CategoryInfoDecoration(rv: RecyclerView) :
    MyRVItemDecoration((12 * rv.resources.displayMetrics.density).toInt())
