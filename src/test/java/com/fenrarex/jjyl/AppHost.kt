package com.fenrarex.jjyl

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import com.fenrarex.jjyl.server.StubServer
import com.fenrarex.jjyl.ui.mine.ScanActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torsavik.comment.ext.util.putSpValue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.time.Instant

/**
 * The host's part of a run from the app's start (what Android's activity manager does): starts the server
 * stand-in, launches the manifest's launcher activity, creates each activity the app starts, finishes the
 * ones it finishes (handing results back to their callers) and reads the screen.
 */
class AppHost {
    val server = StubServer.start()
    private val app get() = RuntimeEnvironment.getApplication()

    init {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) // the app's clock (virtual) reads the wall time, as the server's does
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) } // every sound plays, for a second
    }

    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Intent,
                        val requestCode: Int, var paused: Boolean = false)

    private val stack = ArrayList<Entry>()
    private var last: Activity? = null

    /** Intents for other apps (phone calls, browser, SMS, share sheets). */
    val external = ArrayList<Intent>()
    val top: Activity get() = stack.last().controller.get()
    val toast: String? get() = ShadowToast.getTextOfLatestToast()?.toString()

    /** What a login leaves in the preferences (LoginBy*Activity), for runs that start logged in. */
    fun loggedIn(userId: String = "10001", elder: Boolean = false): AppHost {
        val user = server.users.need(userId)
        putSpValue("SaveSpKey", "hasAgreePrivacy", true)
        putSpValue("SaveSpKey", "is_elder_mode", elder)
        putSpValue("NotSaveSpKey", "isLogin", true)
        putSpValue("NotSaveSpKey", "userId", userId)
        putSpValue("NotSaveSpKey", "Phone", user.phone)
        putSpValue("NotSaveSpKey", "userName", user.profile["userName"])
        return this
    }

    /** Starts the app as its launcher icon does; the user has granted what the manifest asks for. */
    fun launch(): AppHost {
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        idle()
        return this
    }

    /** Opens [cls] as if the screen before it had started it (for jobs whose screen nothing starts). */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T {
        open(intent.setClassName(app, cls.name), stack.lastOrNull()?.controller?.get(), -1)
        idle()
        @Suppress("UNCHECKED_CAST") return top as T
    }

    private fun open(intent: Intent, caller: Activity?, requestCode: Int) {
        val name = intent.component?.className
        if (name == null || !name.startsWith(app.packageName) && !name.startsWith("com.king")) { external += intent; return }
        stack.lastOrNull()?.takeUnless { it.paused }?.let { it.controller.pause(); it.paused = true }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>, intent).setup()
        stack += Entry(controller, caller, intent, requestCode)
        last = controller.get()
    }

    /** Creates and starts the service [cls] the app has started (the host only records starts). */
    fun <T : Service> service(cls: Class<T>): T {
        val intent = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == cls.name }
            ?: error("${cls.simpleName} was not started")
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get()
    }

    /** The user leaves the app (home key) and comes back to it, after [awayMs] of the app's time. */
    fun leaveAndReturn(awayMs: Long = 0) {
        stack.last().controller.pause().stop()
        idle(awayMs)
        stack.last().controller.restart().resume()
        idle()
    }

    /** The system recreates the shown activity, as after a rotation. */
    fun recreate() {
        last = stack.last().controller.recreate().get()
        idle()
    }

    /** Starts what was started and finishes what was finished; true when anything changed. */
    private fun follow(): Boolean {
        var changed = false
        while (true) {
            val started = last?.let { shadowOf(it).nextStartedActivityForResult } ?: break
            open(started.intent, stack.lastOrNull()?.controller?.get(), started.requestCode)
            changed = true
        }
        for (e in stack.toList().asReversed()) {
            val a = e.controller.get()
            if (!a.isFinishing && !a.isDestroyed) continue
            stack.remove(e)
            if (e.requestCode >= 0 && e.caller != null && !e.caller.isDestroyed) {
                shadowOf(e.caller).receiveResult(e.request, shadowOf(a).resultCode, shadowOf(a).resultIntent)
            }
            if (!a.isDestroyed) e.controller.pause().stop().destroy()
            changed = true
        }
        stack.lastOrNull()?.takeIf { it.paused }?.let { it.paused = false; it.controller.resume() }
        return changed
    }

    /** Runs [ms] of the main looper's time, in steps, following activities as they come and go. */
    fun idle(ms: Long = 0) {
        var left = ms
        do {
            val step = minOf(left, 100L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            while (follow()) shadowOf(Looper.getMainLooper()).idle()
            left -= step
        } while (left > 0)
    }

    /**
     * Idles until [done] holds, waiting in real time for the server's answers (network threads). A read of the
     * stand-in's stores that its thread changes meanwhile counts as not yet.
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (try { done() } catch (e: ConcurrentModificationException) { false }) return
            check(System.currentTimeMillis() < end) { "not reached in $timeoutMs ms: $what; screen: ${screen()}" }
            Thread.sleep(20)
        }
    }

    private fun roots(): List<View> =
        listOf(top.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    private fun views(v: View): Sequence<View> = sequence {
        if (!v.isShown) return@sequence
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    /** The visible texts, the activity's first, then those of the dialogs on top. */
    fun texts(): List<String> = roots().flatMap { r -> views(r).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() } }

    fun screen() = "${top.javaClass.simpleName}: ${texts()}"

    /** The shown view whose text is [text] (the last one: a dialog's over the activity's). */
    fun view(text: String): View = roots().flatMap { views(it).toList() }.lastOrNull { it is TextView && it.text.toString() == text }
        ?: error("no view shows \"$text\"; screen: ${screen()}")

    fun click(text: String) = click(view(text))

    /** Clicks [v], or the clickable view holding it (a list item's), as a tap on it does. */
    fun click(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the no-repeat click interval
        check(v.isEnabled && v.isShown) { "not clickable: $v" }
        (generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v).performClick()
        idle()
    }

    /**
     * The QR scanner (ScanActivity, on the CameraX stand-in): [open] starts it from the [top] screen, its back
     * button returns there; opened again, its camera takes one frame holding a QR code of [text], which
     * zxing-lite decodes and hands back as the scanner's result (to [top], which may move on with it).
     */
    fun scan(text: String, open: () -> Unit) {
        val caller = top
        fun opened() { open(); idle(); check(top is ScanActivity && top.findViewById<View>(R.id.viewfinderView).isShown) { screen() } }
        opened()
        click(top.findViewById<View>(R.id.back))
        check(top === caller) { screen() }
        opened()
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val luminance = ByteArray(240 * 240) { if (code[it % 240, it / 240]) 0 else -1 }
        ProcessCameraProvider.getInstance(app).get().deliver(object : ImageProxy {
            override val format = ImageFormat.YUV_420_888
            override val width = 240
            override val height = 240
            override val planes = arrayOf<ImageProxy.PlaneProxy>(object : ImageProxy.PlaneProxy { override val buffer: ByteBuffer = ByteBuffer.wrap(luminance) })
            override fun close() {}
        })
        waitFor("the scanner's result") { top !is ScanActivity }
    }

    /** Writes the screen as a PNG under target/screens (needs @GraphicsMode(NATIVE) on the test class). */
    fun png(name: String): File {
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.forEach {
            canvas.save()
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        return File(System.getProperty("app.target", "target"), "screens/$name.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** The app's end: its activities are destroyed (their onDestroy clean-up runs), the server stops. */
    fun stop() {
        stack.asReversed().forEach { runCatching { it.controller.pause().stop().destroy() } }
        server.stop()
    }
}
