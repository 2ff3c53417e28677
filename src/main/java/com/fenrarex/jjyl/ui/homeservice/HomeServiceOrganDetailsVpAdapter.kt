/*
 * Supplies the three fragments behind the detail screen's tabs and passes each one the
 * organization id; only position 0 also gets the service name and service id. Because the adapter
 * is built with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
 * state.
 */
package com.fenrarex.jjyl.ui.homeservice

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomeServiceOrganDetailsVpAdapter(
    fm: FragmentManager,
    val sysId: Int,
    val serviceName: String?,
    val serviceId: Int
) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(i: Int): Fragment {
        return when (i) {
            0 -> {
                HomeServiceOrganComboFragment.newInstance(sysId, serviceName, serviceId)
            }

            2 -> {
                HomeServiceOrganCommentFragment.newInstance(sysId)
            }
            else -> {
                // Position 1, and any index other than 0 or 2, falls through to the info page.
                HomeServiceOrganInfoFragment.newInstance(sysId)
            }
        }
    }

    /**
     * Must match the three titles built in the activity's createNavigator.
     */
    override fun getCount(): Int = 3
}
