package com.fenrarex.jjyl.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenrarex.jjyl.ui.health.diet.RecommendedDietFragment
import com.fenrarex.jjyl.ui.health.drug.DrugListFragment
import com.fenrarex.jjyl.util.Constant

/**
 * Builds pager pages by type. Type 1 gives a DrugListFragment titled from Constant.mTabTitleList
 * at the page index, so that list needs at least count entries; any other type gives a
 * RecommendedDietFragment for the index.
 */
class VpAdapter(fm: FragmentManager, private val count: Int, val type: Int) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(i: Int): Fragment =
        if (type == 1) DrugListFragment.newInstance(Constant.mTabTitleList[i]) else RecommendedDietFragment.newInstance(i)

    override fun getCount(): Int = count
}
