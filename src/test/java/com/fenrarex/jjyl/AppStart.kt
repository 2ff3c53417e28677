package com.fenrarex.jjyl

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the server stand-in on 127.0.0.1 behind the JVM's HTTP proxy, the launcher
 * activity, the splash's countdown; prints the screen reached and writes it to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    @Test
    fun start() {
        host.launch()
        host.idle(4_500) // the splash counts down 2 x 2 s
        println("screen reached: ${host.screen()}")
        println("png: ${host.png("start").absolutePath}")
        assertEquals("LoginByOneKeyActivity", host.top.javaClass.simpleName)
        host.view("同意") // a first start asks for the privacy consent
    }
}
