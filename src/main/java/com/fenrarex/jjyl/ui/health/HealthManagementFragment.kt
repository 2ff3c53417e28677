/*
 * Normal-mode health tab. Lazy loading requests the signed-in user's family members and that
 * user's module data. Tapping a member tab switches currentUserId and queries again, and a
 * "DataChange" event with value 0 also refreshes. Each module result rebuilds the card list from
 * the comma-separated module string, keeping only codes that have a card. The last module string
 * and id are handed to ChartModelEditActivity so the user can change the cards.
 */
package com.fenrarex.jjyl.ui.health

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.util.Bus
import com.gyf.immersionbar.ImmersionBar
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.VpAdapter
import com.fenrarex.jjyl.adapter.provider.HealthMangerBloodPressureItemProvider
import com.fenrarex.jjyl.adapter.provider.HealthMangerBloodSugarItemProvider
import com.fenrarex.jjyl.adapter.provider.HealthMangerBreathItemProvider
import com.fenrarex.jjyl.adapter.provider.HealthMangerHeartRateItemProvider
import com.fenrarex.jjyl.adapter.provider.HealthMangerProviderMultiAdapter
import com.fenrarex.jjyl.adapter.provider.HealthMangerSleepItemProvider
import com.fenrarex.jjyl.adapter.provider.HealthMangerSp02ItemProvider
import com.fenrarex.jjyl.adapter.provider.HealthMangerTemperatureItemProvider
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.entity.healthmanger.BloodPressureEntity
import com.fenrarex.jjyl.entity.healthmanger.BloodSugarEntity
import com.fenrarex.jjyl.entity.healthmanger.BreathEntity
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.HeartRateEntity
import com.fenrarex.jjyl.entity.healthmanger.SleepEntity
import com.fenrarex.jjyl.entity.healthmanger.Sp02Entity
import com.fenrarex.jjyl.entity.healthmanger.TemperatureEntity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.Constant
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel

/**
 * Normal-mode health tab: one tab per family member, then one chart card per module the user
 * chose, in the chosen order.
 */
class HealthManagementFragment : BaseFragment<HealthManagementViewModel>() {
    /**
     * One provider per card entity type, and the multi adapter chooses the provider for each item.
     * A new card type needs both a provider here and a branch in cards().
     */
    private val adapter by lazy {
        HealthMangerProviderMultiAdapter().apply {
            addItemProvider(HealthMangerBloodPressureItemProvider())
            addItemProvider(HealthMangerBloodSugarItemProvider())
            addItemProvider(HealthMangerBreathItemProvider())
            addItemProvider(HealthMangerHeartRateItemProvider())
            addItemProvider(HealthMangerSleepItemProvider())
            addItemProvider(HealthMangerSp02ItemProvider())
            addItemProvider(HealthMangerTemperatureItemProvider())
        }
    }
    /**
     * Member tabs, where each IndicatorEntity's checked flag marks the selected member.
     */
    private val memberAdapter by lazy { IndicatorAdapter() }
    /**
     * Kept so that a tapped tab position can be mapped back to a userId.
     */
    private var members = listOf<PersonalInfoEntity>()
    /**
     * Starts as the signed-in user and changes to whichever member was tapped. Every card entity
     * is tagged with it.
     */
    private var currentUserId = ""
    /**
     * The last module string and id from the server, used only to open the edit screen.
     */
    private var module = ""
    private var moduleId = 0

    override fun layoutId() = R.layout.fragment_health_management

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.member_rv).let {
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            it.adapter = memberAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // The diet header is added once here and stays above the cards across later setList calls.
        adapter.addHeaderView(layoutInflater.inflate(R.layout.health_recommended_diet_header, null).apply {
            val vp = findViewById<ViewPager>(R.id.diet_vp)
            // The page count is the number of tab titles, so the pager and the indicator stay in
            // step.
            vp.adapter = VpAdapter(childFragmentManager, Constant.mTabRecommendedDietTitleList.size, 0)
            BaseTool.initMagicIndicator(vp, findViewById(R.id.diet_mi), requireContext(), Constant.mTabRecommendedDietTitleList, "#05BE00", "#404449", "#05BE00")
            // Posts "changeRecommendedDiet" with an empty payload for any bus subscriber.
            findViewById<View>(R.id.change_diet).setOnClickListener { Bus.post("changeRecommendedDiet", "") }
        })
    }

    override fun initData() {
        // lazyLoadData uses this value for both requests, so it has to be set first.
        currentUserId = getSpValue("NotSaveSpKey", "userId", "")
    }

    override fun lazyLoadData() {
        // The member list is requested only here, for the signed-in user; switching tabs does not
        // reload it.
        mViewModel.getHomeMemberByUserId(currentUserId)
        query()
    }

    private fun query() {
        mViewModel.queryHomeModule(currentUserId)
    }

    override fun onViewClick() {
        memberAdapter.setOnItemClickListener { _, _, position ->
            memberAdapter.data.forEachIndexed { i, item -> item.checked = i == position }
            memberAdapter.notifyDataSetChanged()
            // members and the tab list come from the same list in the same order, so one position
            // indexes both.
            currentUserId = members[position].userId
            query()
        }
        requireView().findViewById<View>(R.id.edit_module).setOnClickListener {
            // The module string goes under "moduleId" and the numeric id under "ModelId".
            startActivity<ChartModelEditActivity>("moduleId" to module, "ModelId" to moduleId)
        }
    }

    override fun createObserver() {
        mViewModel.mHomeMemberByUserId.observe(this) {
            parseState(it, { list ->
                members = list
                // The tab whose userId equals currentUserId starts checked, which on first load is
                // the signed-in user.
                memberAdapter.setList(list.map { member -> IndicatorEntity(member.userName, member.userId == currentUserId) })
            })
        }
        mViewModel.mQueryHomeModule.observe(this) {
            parseState(it, { data ->
                module = data.module
                moduleId = data.moduleId
                adapter.setList(cards(data))
            }, { e ->
                requireContext().toastyError(e.errorMsg)
            })
        }
        Bus.observe<Int>("DataChange", this) {
            // Refreshes the member currently shown, which is not necessarily the signed-in user.
            if (it == 0) query()
        }
    }

    /**
     * Module codes as ChartModelEditActivity saves them: 2 sugar, 3 SpO2, 5 sleep, 6 heart rate,
     * 8 blood pressure, and the card view types 69 temperature, 131 breath. Codes without a card
     * (4 weight, 7 steps) are skipped.
     */
    private fun cards(data: HealthMangerEntity) = data.module.split(",").mapNotNull {
        // Codes are trimmed, so "2, 8" works. For example, "8,2,4" gives a blood-pressure card
        // then a sugar card with 4 dropped, and an empty string gives no cards.
        when (it.trim()) {
            "2" -> BloodSugarEntity(data.bloodSugar, currentUserId)
            "3" -> Sp02Entity(data.bloodOxygen, currentUserId)
            "5" -> SleepEntity(data.sleeping, currentUserId)
            "6" -> HeartRateEntity(data.heartRate, currentUserId)
            "8" -> BloodPressureEntity(data.bloodPressure, currentUserId)
            "69" -> TemperatureEntity(data.temperature, currentUserId)
            "131" -> BreathEntity(data.respiratoryRate, currentUserId)
            else -> null
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(resources.getColor(R.color.colorPrimary))
            .init()
    }
}
