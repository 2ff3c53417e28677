package com.fenrarex.jjyl.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenrarex.jjyl.ui.health.StepRankFragment

/**
 * Supplies count StepRankFragment pages, each created from its index; only the visible page is
 * resumed.
 */
class StepRankVPAdapter(fm: FragmentManager, private val count: Int) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(i: Int): Fragment = StepRankFragment.newInstance(i)

    override fun getCount(): Int = count
}
