/*
 * Launches the app logged in and lets 4.5 s of splash pass, then clicks MainActivity's four bottom
 * tabs in order, checking each time that the fragment named for that position is among the visible
 * ones. Both tests take this path and differ only in the expected names.
 */
package com.fenrarex.jjyl

import android.widget.RadioButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A logged-in start reaches MainActivity, and its four tabs switch, in normal and in elder mode. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    private fun tabs(vararg fragments: String) {
        // Elder mode is switched on only when the first expected name contains "Elder", so the
        // normal-mode list leaves it off.
        host.loggedIn(elder = fragments[0].contains("Elder")).launch()
        host.idle(4_500)
        assertEquals("MainActivity", host.top.javaClass.simpleName)
        val main = host.top as MainActivity
        listOf(R.id.home_page, R.id.health_management, R.id.home_safety, R.id.mine).forEachIndexed { i, id ->
            host.click(main.findViewById<RadioButton>(id))
            val shown = main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }
            assertTrue("tab $i shows $shown", fragments[i] in shown)
        }
    }

    @Test
    fun normalMode() = tabs("MedicalFragment", "HealthManagementFragment", "HomeSecurityFragment", "MineFragment")

    @Test
    fun elderMode() = tabs("MedicalElderModeFragment", "HealthManagementElderModeFragment", "HomeSecurityFragment", "MineElderModeFragment")
}
