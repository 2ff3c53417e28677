/*
 * Checks that the multi-type adapter routes each card to its provider by item type, without any
 * activity. A sleep and a weight entity are listed and their view types read back. Each is then
 * inflated and bound into a bare FrameLayout, and the provider's formatted text is compared.
 */
package com.fenrarex.jjyl.adapter

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.provider.HealthMangerProviderMultiAdapter
import com.fenrarex.jjyl.adapter.shareprovider.ShareSleepItemProvider
import com.fenrarex.jjyl.adapter.shareprovider.ShareWeightItemProvider
import com.fenrarex.jjyl.entity.shareprovider.ClockInShareEntity
import com.fenrarex.jjyl.entity.shareprovider.SleepEntity
import com.fenrarex.jjyl.entity.shareprovider.WeightEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Each card goes to the provider whose itemViewType equals the item's getItemType() (weight 2, sleep 5). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthMangerProviderMultiAdapterTest {

    @Test
    fun itemTypePicksTheProvider() {
        val weight = ClockInShareEntity.BodyWeight(22.5, "2024-05-01", "", 1, 0, "61", 1, 1, 55, "u1", "60.5", "61")
        val sleep = ClockInShareEntity.Sleeping(
            "22:00", "06:00", "", "22:00", "2024-05-01", "2", "", "06:00", "", 2, "7", "5", "8", 1, "6", 1, "7", "7.5", "u1"
        )
        val adapter = HealthMangerProviderMultiAdapter()
        adapter.addItemProvider(ShareSleepItemProvider())
        adapter.addItemProvider(ShareWeightItemProvider())
        // The sleep card is position 0 and the weight card position 1, which the type and text
        // assertions below rely on.
        adapter.setList(listOf(SleepEntity(sleep), WeightEntity(weight)))

        assertEquals(5, adapter.getItemViewType(0))
        assertEquals(2, adapter.getItemViewType(1))

        // createViewHolder needs a parent to inflate against; a plain FrameLayout on the
        // application context is enough for binding.
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val sleepHolder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
        adapter.bindViewHolder(sleepHolder, 0)
        // The expected texts come from the 7.5 and 60.5 passed to the entities above, each with
        // its unit appended by the provider.
        assertEquals("7.5小时", sleepHolder.getView<TextView>(R.id.sleep_time_tv).text.toString())
        val weightHolder = adapter.createViewHolder(parent, adapter.getItemViewType(1))
        adapter.bindViewHolder(weightHolder, 1)
        assertEquals("60.5kg", weightHolder.getView<TextView>(R.id.weight_tv).text.toString())
    }
}
