package com.ixvanor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.UTSAndroid
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniGetElementById.getElementById
import uts.sdk.modules.DCloudUniLoading.NativeLoading
import uts.sdk.modules.DCloudUniVideo.VideoContextImpl
import uts.sdk.modules.DCloudUniVideo.createVideoContext
import java.io.File

/**
 * The start command's directives for the UI modules: the host's part, the page scripts' part and
 * the user's.
 * - `@open route [refresh]`: opens a page on the app's stack; its `page` element has a refresher with `refresh`.
 * - `@id tag id`: gives the current page's first `tag` element the id, as the template's id attribute would.
 * - `@tap id` / `@longpress id` / `@input id text`: taps or long-presses the window where the view of element `id`
 *   (on the top dialog page, else the page) shows, so what lies over it gets the touch / types into it.
 * - `@loading color border`: the loading component's script, a NativeLoading on the current page's
 *   `loading` element, placed in the window and styled; `@loading pause` / `@loading resume`.
 * - `@getElementById id` / `@createVideoContext id`: those script calls, printing what they return.
 * - `@shot path`: saves a PNG of the current activity's window and prints the texts it shows.
 * - `@swipe left|right`: swipes a finger across the middle of the current activity's window (real touch events).
 * Returns false for a line that is none of these.
 */
fun uiDirective(line: String): Boolean {
    val parts = line.split(Regex("\\s+"), limit = 3)
    when (parts[0]) {
        "@open" -> {
            val page = HostEngine.currentApp!!.pageManager.openPage(parts[1])
            page.getBodyElement().appendChild(if (parts.getOrNull(2) == "refresh") UniElement("page", "page") else UniViewElementImpl("page").also { it.id = "page" })
            println("page ${page.pageId} ${parts[1]}")
        }
        "@id" -> {
            val el = currentPage()!!.querySelector(parts[1]) ?: error("no ${parts[1]} on the page")
            el.id = parts[2]
            println("element ${describeHost(el)}")
        }
        "@tap", "@longpress" -> {
            println("${parts[0].substring(1)} ${parts[1]}")
            press(findElement(parts[1])?.androidView ?: error("no view for ${parts[1]}"), if (parts[0] == "@tap") 0 else ViewConfiguration.getLongPressTimeout() + 100L)
        }
        "@input" -> ((findElement(parts[1])?.androidView ?: error("no view for ${parts[1]}")) as TextView).text = parts.getOrNull(2) ?: ""
        "@loading" -> loading(parts.drop(1))
        "@getElementById" -> println("element ${describeHost(getElementById(parts[1]))}")
        "@createVideoContext" -> println("video context " + ((createVideoContext(parts[1], null) as VideoContextImpl?)?.let { describeHost(it.element) } ?: "null"))
        "@shot" -> shot(parts[1])
        "@swipe" -> swipe(UTSAndroid.getUniActivity()!!.window.decorView, if (parts[1] == "left") -0.5f else 0.5f).also { println("swipe ${parts[1]}") }
        else -> return false
    }
    return true
}

private fun currentPage(): UniPage? = HostEngine.currentApp?.pageManager?.currentPage

/** The element with [id] on the current page's dialog pages (the top one first), else on the page. */
fun findElement(id: String): UniElement? {
    val page = currentPage() ?: return null
    return (page.getDialogPages().reversed() + page).firstNotNullOfOrNull { it.getElementById(id) }
}

/** How a page or element handed to the script side is printed; null for other values. */
fun describeHost(value: Any?): String? = when (value) {
    is UniDialogPage -> "dialog page ${value.pageId} ${value.route}"
    is UniPage -> "page ${value.pageId}"
    is UniElement -> "<${value.tagName}" + (if (value.id.isEmpty()) "" else "#${value.id}") +
        value.attributes.entries.joinToString("") { " ${it.key}=${it.value}" } + ">"
    null -> "null"
    else -> null
}

private var nativeLoading: NativeLoading? = null

private fun loading(args: List<String>) {
    when (args[0]) {
        "pause" -> nativeLoading!!.updatePaused(true)
        "resume" -> nativeLoading!!.updatePaused(false)
        else -> {
            val el = currentPage()!!.querySelector("loading") as UniNativeViewElement
            val loading = NativeLoading(el)
            val root = UTSAndroid.getUniActivity()!!.findViewById<ViewGroup>(android.R.id.content)!!
            root.addView(el.androidView, FrameLayout.LayoutParams(96, 96, Gravity.CENTER))
            loading.updateStyle(args[0], args.getOrNull(1))
            nativeLoading = loading
        }
    }
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // the state it reapplies after 20 ms
    val l = nativeLoading!!
    println("loading ${l.customBorder} #%08X paused=${l.mPaused}".format(l.newColor))
}

private fun shot(path: String) {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    val root = UTSAndroid.getUniActivity()!!.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("shot $path ${bitmap.width}x${bitmap.height}: " + texts(root).joinToString(" | "))
}

/** Moves a finger from the middle of [view] by [by] of its width (leftwards when negative; 0 is a tap), in 100 ms. */
fun swipe(view: View, by: Float) {
    val time = SystemClock.uptimeMillis()
    for (i in 0..5) {
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val event = MotionEvent.obtain(time, time + i * 20, action, view.width * (1 + by * (i / 2.5f - 1)) / 2, view.height / 2f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}

/** Puts a finger on the activity's window in the middle of [view] and lifts it after [hold] ms (real touch events, to what lies there). */
fun press(view: View, hold: Long) {
    val looper = shadowOf(android.os.Looper.getMainLooper())
    looper.idle()
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val down = SystemClock.uptimeMillis()
    fun send(action: Int) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
        UTSAndroid.getUniActivity()!!.window.decorView.dispatchTouchEvent(event)
        event.recycle()
    }
    send(MotionEvent.ACTION_DOWN)
    looper.idleFor(java.time.Duration.ofMillis(hold))
    send(MotionEvent.ACTION_UP)
    looper.idle()
}

/** The texts of the shown text views under [view], in drawing order. */
private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
    if (!view.isShown) return out
    if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
    if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    return out
}
