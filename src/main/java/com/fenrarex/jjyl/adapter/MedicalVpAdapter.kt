/*
 * Supplies four health-information pages to a ViewPager; positions 0, 1, 2 and 3 create fragments
 * with arguments 0, 3, 1 and 2, and any other position falls back to 0. Only the visible fragment
 * is resumed.
 */
package com.fenrarex.jjyl.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenrarex.jjyl.ui.news.HealthInformationFragment

class MedicalVpAdapter(fm: FragmentManager) :FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    override fun getItem(i: Int): Fragment {
        return when(i){
            0-> HealthInformationFragment.newInstance(0)
            1-> HealthInformationFragment.newInstance(3)
            2-> HealthInformationFragment.newInstance(1)
            3-> HealthInformationFragment.newInstance(2)
            else -> HealthInformationFragment.newInstance(0)
        }
    }

    override fun getCount(): Int {
        return 4
    }
}
