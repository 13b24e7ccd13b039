/*
 * Calls the UI modules through Bridge.call, by module name, method number and an options object,
 * and checks the dialog pages, Android views and callbacks they produce. start gives each test a
 * new HostApp, so the page stack begins empty, and a set-up UniAppActivity whose content view
 * holds the dialog views and toasts. Callbacks are Recorder instances passed as success, fail or
 * complete and read back through last and calls, while field reads a key from a result of any
 * type. Delayed work runs by advancing the main looper, and press and swipe send real touch events
 * to the window.
 */
package com.ixvanor.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.canvas.UniCanvasContext
import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.AppPage
import io.dcloud.uniappxv.HostApp
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.HostRender
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uts.sdk.modules.DCloudUniCanvasDom2.UniCanvasElement
import uts.sdk.modules.DCloudUniGetElementById.getElementById
import uts.sdk.modules.DCloudUniLoading.NativeLoading
import uts.sdk.modules.DCloudUniVideo.VideoContextImpl
import uts.sdk.modules.DCloudUniVideo.createVideoContext
import java.time.Duration

/** The UI modules through the bridge as EditorApplication registers them, over the host's page stack. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UiModulesTest {
    /**
     * Set in start before each test; the content getter reads it.
     */
    private lateinit var activity: Activity

    @Before
    fun start() {
        // A fresh app per test, so no page is open at the start; the empty-stack test relies on
        // this.
        HostEngine.currentApp = HostApp("com.ixvanor.app")
        // setup() takes the activity through create, start and resume, so its content view exists
        // for the modules to add views to.
        activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
    }

    private fun opts(vararg pairs: Pair<String, Any?>) = UTSJSONObject().apply { pairs.forEach { (k, v) -> set(k, v) } }

    /**
     * Stringifies the result and parses it back, so a key reads the same from a UTSJSONObject or
     * any other result object; a result that does not parse to an object throws.
     */
    private fun field(result: Any?, key: String) = JSON.parseObject(JSON.stringify(result))!![key]

    /** A page of the app; its `page` element has a refresher when [refresh]. */
    private fun openPage(refresh: Boolean = true): AppPage = HostEngine.currentApp!!.pageManager.openPage("pages/index/index").also {
        // A UniElement tagged page carries the refresher that pull-down refresh needs; a plain
        // view element makes the refresh fail as disabled.
        it.getBodyElement().appendChild(if (refresh) UniElement("page") else UniViewElementImpl("page"))
    }

    /**
     * Gathers TextView texts depth first in child order; an EditText counts as a TextView, and
     * empty texts are kept.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The Android view behind a dialog page's body; the cast fails for anything that is not a
     * UniPage.
     */
    private fun dialogView(page: Any?) = (page as UniPage).getBodyElement().androidView as ViewGroup

    /**
     * Runs every main-looper task that falls due within ms, such as toast timeouts.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The activity's content frame, where dialog views and toasts are attached.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    @Test
    fun `showModal opens a dialog page with title, content and buttons and answers confirm when confirm is tapped`() {
        val page = openPage()
        val success = Recorder(1)
        val complete = Recorder(1)
        // Method 18 of _uni-modal shows the modal and returns its dialog page.
        val modal = Bridge.call("_uni-modal", 18, opts("title" to "Delete file?", "content" to "Cannot be undone.", "cancelText" to "Keep",
            "confirmText" to "Delete", "success" to success, "complete" to complete)) as UniDialogPage
        assertSame(page, modal.parentPage)
        assertEquals(listOf(modal), page.getDialogPages().toList())
        // Texts come in layout order: title, content, cancel text, confirm text.
        assertEquals(listOf("Delete file?", "Cannot be undone.", "Keep", "Delete"), texts(dialogView(modal)))
        // The dialog's view is attached straight to the content frame.
        assertTrue(dialogView(modal).parent === content)

        modal.getElementById("confirm")!!.androidView!!.performClick()
        // A confirm answers confirm true, cancel false and no content, since the modal is not
        // editable.
        assertEquals(listOf(true, false, null), listOf(field(success.last, "confirm"), field(success.last, "cancel"), field(success.last, "content")))
        // complete receives the same result object as success.
        assertSame(success.last, complete.last)
        assertTrue(page.getDialogPages().isEmpty())
        // Answering closes the modal: it leaves the page's dialog list and its view is detached.
        assertNull(dialogView(modal).parent)
        // a second tap answers nothing more
        modal.getElementById("cancel")!!.androidView!!.performClick()
        // A tap on the closed modal's cancel button does not reach success a second time.
        assertEquals(1, success.calls.size)
    }

    @Test
    fun `an editable modal answers cancel with the edited text, and showCancel false leaves only confirm`() {
        openPage()
        val success = Recorder(1)
        val modal = Bridge.call("_uni-modal", 18, opts("title" to "Rename", "content" to "draft", "editable" to true,
            "placeholderText" to "Name", "success" to success)) as UniPage
        // editable adds an input element backed by an EditText.
        val input = modal.getElementById("input")!!.androidView as EditText
        // content seeds the input and placeholderText becomes its hint.
        assertEquals(listOf("draft", "Name"), listOf(input.text.toString(), input.hint.toString()))
        input.setText("final")
        modal.getElementById("cancel")!!.androidView!!.performClick()
        // Cancel still reports what is in the input, here the edited final.
        assertEquals(listOf(false, true, "final"), listOf(field(success.last, "confirm"), field(success.last, "cancel"), field(success.last, "content")))

        val plain = Bridge.call("_uni-modal", 18, opts("content" to "Done", "showCancel" to false)) as UniPage
        // With no title and showCancel false, only the content and the default confirm text OK
        // show.
        assertEquals(listOf("Done", "OK"), texts(dialogView(plain)))
        assertNull(plain.getElementById("cancel"))
        plain.getElementById("confirm")!!.androidView!!.performClick()
    }

    @Test
    fun `hideModal closes the page showModal returned without answering it, and fails with nothing shown`() {
        val page = openPage()
        val answered = Recorder(1)
        val first = Bridge.call("_uni-modal", 18, opts("title" to "One", "success" to answered))
        val second = Bridge.call("_uni-modal", 18, opts("title" to "Two"))
        val hidden = Recorder(1)
        // Method 19 hides the modal named by modalPage.
        Bridge.call("_uni-modal", 19, opts("modalPage" to first, "success" to hidden))
        assertEquals("hideModal:ok", field(hidden.last, "errMsg"))
        assertEquals(listOf(second), page.getDialogPages().toList())
        // Hiding does not answer the hidden modal: its success is never called.
        assertTrue(answered.calls.isEmpty())
        // without a page: the latest modal
        Bridge.call("_uni-modal", 19, null)
        assertTrue(page.getDialogPages().isEmpty())

        val fail = Recorder(1)
        val complete = Recorder(1)
        // first is already hidden, so hiding it again fails, and complete receives the same error.
        Bridge.call("_uni-modal", 19, opts("modalPage" to first, "fail" to fail, "complete" to complete))
        assertEquals("hideModal:fail, modal is not shown", (fail.last as UniError).errMsg)
        assertSame(fail.last, complete.last)
    }

    @Test
    fun `with an empty page stack the dialog page APIs fail and the lookups find nothing`() {
        val modalFail = Recorder(1)
        // No page was opened in this test; showModal returns null and reports through fail.
        assertNull(Bridge.call("_uni-modal", 18, opts("title" to "x", "fail" to modalFail)))
        assertEquals("showModal:fail, no page is open", (modalFail.last as UniError).errMsg)
        val loadingFail = Recorder(1)
        // Method 12 of _uni-showLoading shows loading; it fails the same way.
        assertNull(Bridge.call("_uni-showLoading", 12, opts("fail" to loadingFail)))
        assertEquals("showLoading:fail, no page is open", (loadingFail.last as UniError).errMsg)
        val openFail = Recorder(1)
        // Method 1 of _uni-dialogPage opens a dialog page.
        Bridge.call("_uni-dialogPage", 1, opts("url" to "/pages/d/d", "fail" to openFail))
        assertEquals("openDialogPage:fail, no page is open", (openFail.last as UniError).errMsg)

        // PullDownRefresh reads index -1 of the empty stack as no page
        val refreshFail = Recorder(1)
        Bridge.call("_uni-pullDownRefresh", 0, opts("fail" to refreshFail))
        // The failure carries errCode 4 besides the message.
        assertEquals(listOf("startPullDownRefresh:fail, page is not ready", 4), (refreshFail.last as UniError).let { listOf(it.errMsg, it.errCode) })
        // Method 1 stops the refresh; with no page it throws nothing.
        Bridge.call("_uni-pullDownRefresh", 1)

        // Both script lookups return null rather than throw.
        assertNull(getElementById("page"))
        assertNull(createVideoContext("v", null))
        val canvasFail = Recorder(1)
        Bridge.call("_uni-canvas-dom2", 12, opts("id" to "cv", "fail" to canvasFail))
        // Method 12 of _uni-canvas-dom2 asks for a canvas context by id; with no page it fails
        // with errCode -1.
        assertEquals(-1, (canvasFail.last as UniError).errCode)
    }

    @Test
    fun `showToast shows the title at its position until its duration ends or hideToast, which does nothing when none is shown`() {
        val success = Recorder(1)
        // Method 0 of _uni-prompt is showToast, which needs no open page.
        Bridge.call("_uni-prompt", 0, opts("title" to "Saved", "position" to "bottom", "duration" to 200, "success" to success))
        assertEquals("showToast:ok", field(success.last, "errMsg"))
        // The toast is the content frame's last child.
        val toast = content.getChildAt(content.childCount - 1) as ViewGroup
        assertEquals(listOf("Saved"), texts(toast))
        // position bottom sets the bottom gravity bit on the toast box's layout params.
        assertTrue((toast.getChildAt(0).layoutParams as android.widget.FrameLayout.LayoutParams).gravity and android.view.Gravity.BOTTOM == android.view.Gravity.BOTTOM)
        advance(250)
        // After 250 ms the 200 ms duration has passed, so the toast is detached.
        assertNull(toast.parent)

        Bridge.call("_uni-prompt", 0, opts("title" to "Again"))
        Bridge.call("_uni-prompt", 0, opts("title" to "Replaced"))
        // A new toast replaces the one shown: of the non-empty texts, only Replaced is left.
        assertEquals(listOf("Replaced"), texts(content).filter { it != "" })
        Bridge.call("_uni-prompt", 1)
        // Method 1 is hideToast; afterwards the frame shows no text at all.
        assertEquals(emptyList<String>(), texts(content))
        // hideToast with nothing shown does not throw.
        Bridge.call("_uni-prompt", 1)
    }

    /** Shows a toast; the view above its title, if any. */
    private fun toastIcon(vararg options: Pair<String, Any?>): View? {
        Bridge.call("_uni-prompt", 0, opts("title" to "Done", *options))
        // The toast's root holds one box; the icon, when there is one, is the box's first child,
        // above the title.
        val box = (content.getChildAt(content.childCount - 1) as ViewGroup).getChildAt(0) as ViewGroup
        // A box holding only the title gives null.
        return if (box.childCount > 1) box.getChildAt(0) else null
    }

    @Test
    fun `showToast shows the image, else the icon's mark or the loading ring, above the title`() {
        // Samples the pixel at (16, 16) of the icon bitmap.
        fun mark(icon: String) = ((toastIcon("icon" to icon) as ImageView).drawable as BitmapDrawable).bitmap.getPixel(16, 16)
        // The success mark samples greener than red, the error mark redder than green.
        assertTrue(Color.green(mark("success")) > Color.red(mark("success")) && Color.red(mark("error")) > Color.green(mark("error")))
        // The loading icon is a group whose first child is a ProgressBar.
        val ring = (toastIcon("icon" to "loading") as ViewGroup).getChildAt(0) as android.widget.ProgressBar
        assertTrue(ring.indeterminateDrawable is AnimatedVectorDrawable)
        // An image outranks the icon: the 20-pixel-wide PNG is shown instead of the error mark.
        assertEquals(20, ((toastIcon("icon" to "error", "image" to png(20)) as ImageView).drawable as BitmapDrawable).bitmap.width)
        assertNull(toastIcon("icon" to "none"))
        // icon none, and no icon option at all, both leave only the title.
        assertNull(toastIcon())
    }

    @Test
    fun `a toast with a mask holds back taps on the page below while it shows, one without lets them through`() {
        var taps = 0
        // A full-size view under the toasts that counts the clicks reaching it.
        val below = View(activity).apply { setOnClickListener { taps++ } }
        content.addView(below, ViewGroup.LayoutParams(-1, -1))
        toastIcon()
        // Without a mask the tap passes through the toast, so taps becomes 1.
        press(below, 0)
        toastIcon("mask" to true)
        press(below, 0)
        // The masked toast held back the second tap.
        assertEquals(1, taps)
        Bridge.call("_uni-prompt", 1)
        press(below, 0)
        // Once the toast is hidden, taps reach the view again.
        assertEquals(2, taps)
    }

    @Test
    fun `showLoading shows the loading ring and title on a dialog page, hideLoading closes it and fails when none is shown`() {
        val page = openPage()
        // Method 12 shows loading on a dialog page and returns that page.
        val loading = Bridge.call("_uni-showLoading", 12, opts("title" to "Loading", "mask" to true)) as UniPage
        assertEquals(listOf("Loading"), texts(dialogView(loading)))
        val ring = loading.getElementById("loading") as UniNativeViewElement
        val bar = (ring.androidView as ViewGroup).getChildAt(0) as android.widget.ProgressBar
        assertTrue(bar.indeterminateDrawable is AnimatedVectorDrawable)
        // mask true makes the dialog's root view clickable.
        assertTrue(dialogView(loading).isClickable)

        val success = Recorder(1)
        // Method 13 hides the loading page given as loadingPage.
        Bridge.call("_uni-showLoading", 13, opts("loadingPage" to loading, "success" to success))
        assertEquals("hideLoading:ok", field(success.last, "errMsg"))
        assertTrue(page.getDialogPages().isEmpty())
        val fail = Recorder(1)
        Bridge.call("_uni-showLoading", 13, opts("fail" to fail))
        // A second hide with none shown fails.
        assertEquals("hideLoading:fail, loading is not shown", (fail.last as UniError).errMsg)
    }

    @Test
    fun `previewImage shows the image at current with its place, by index or url, and closes, closing again fails`() {
        openPage()
        val urls = UTSArray(png(10), png(20))
        val success = Recorder(1)
        // current 1 is a zero-based index: the second image, 20 pixels wide.
        Bridge.call("_uni-previewImage", 0, opts("urls" to urls, "current" to 1, "success" to success))
        assertEquals("previewImage:ok", field(success.last, "errMsg"))
        assertEquals(20, (previewedImage().drawable as BitmapDrawable).bitmap.width)
        // The indicator reads index plus one over the count: 2/2.
        assertEquals(listOf("2/2"), texts(dialogView(previewed())))

        // by url, without indicator: the earlier preview is replaced
        Bridge.call("_uni-previewImage", 0, opts("urls" to urls, "current" to urls[0], "indicator" to "none"))
        // previewed() finds a single dialog page, so the new preview replaced the earlier one
        // rather than stacking on it.
        assertEquals(10, (previewedImage().drawable as BitmapDrawable).bitmap.width)
        assertEquals(emptyList<String>(), texts(dialogView(previewed())))

        val closed = Recorder(1)
        // Method 1 closes the preview; closed is both success and complete, so it records two
        // calls.
        Bridge.call("_uni-previewImage", 1, opts("success" to closed, "complete" to closed))
        assertEquals(listOf("closePreviewImage:ok", "closePreviewImage:ok"), closed.calls.map { field(it[0], "errMsg") })
        assertTrue(HostEngine.currentApp!!.pageManager.currentPage!!.getDialogPages().isEmpty())
        val fail = Recorder(1)
        Bridge.call("_uni-previewImage", 1, opts("fail" to fail))
        assertEquals("closePreviewImage:fail, no preview is shown", (fail.last as UniError).errMsg)
        val badIndex = Recorder(1)
        // current 5 lies past the two urls, so the preview fails.
        Bridge.call("_uni-previewImage", 0, opts("urls" to urls, "current" to 5, "fail" to badIndex))
        assertEquals("previewImage:fail, no image at current", (badIndex.last as UniError).errMsg)
    }

    /** A PNG image [width] pixels wide in the app's files; its path. */
    private fun png(width: Int) = java.io.File(activity.filesDir, "$width.png").also { f ->
        f.outputStream().use { Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * Null when no dialog page, or more than one, is open on the current page.
     */
    private fun previewed() = HostEngine.currentApp!!.pageManager.currentPage!!.getDialogPages().singleOrNull()

    private fun previewedImage() = previewed()!!.getElementById("image")!!.androidView as ImageView

    @Test
    fun `a swipe on the preview steps to the next or previous image, staying at either end, and a tap closes it`() {
        openPage()
        Bridge.call("_uni-previewImage", 0, opts("urls" to UTSArray(png(10), png(20), png(30))))
        val image = previewedImage()
        advance(20)
        // swipe moves the finger by half the image's width: with -0.5 it goes from x = 0.75 w down
        // to 0.25 w, leftwards, which steps forwards; +0.5 steps back.
        val seen = listOf(-0.5f, -0.5f, -0.5f, 0.5f).map { by ->
            swipe(image, by)
            texts(dialogView(previewed())) + (image.drawable as BitmapDrawable).bitmap.width
        }
        // From 1/3, two left swipes reach 3/3, a third stays at the end, and a right swipe goes
        // back to 2/3.
        assertEquals(listOf(listOf("2/3", 20), listOf("3/3", 30), listOf("3/3", 30), listOf("2/3", 20)), seen)
        // A swipe of 0 is a tap in place, which closes the preview.
        swipe(image, 0f)
        assertNull(previewed())
    }

    @Test
    fun `with loop a swipe past the last image shows the first, and one before the first the last`() {
        openPage()
        Bridge.call("_uni-previewImage", 0, opts("urls" to UTSArray(png(10), png(20), png(30)), "loop" to true))
        advance(20)
        // From 1/3 a right swipe wraps to 3/3, and a left swipe from there wraps back to 1/3.
        val seen = listOf(0.5f, -0.5f).map { swipe(previewedImage(), it); texts(dialogView(previewed())).single() }
        assertEquals(listOf("3/3", "1/3"), seen)
    }

    @Test
    fun `a long press shows the long-press items, a tap on one answers it and one beside them cancels, and showmenu false shows none`() {
        openPage()
        // Held 100 ms past the long-press timeout, so the press counts as a long press.
        val hold = ViewConfiguration.getLongPressTimeout() + 100L
        val (success, fail, complete) = List(3) { Recorder(1) }
        val actions = opts("itemList" to UTSArray("Save", "Share"), "itemColor" to "#E64340", "success" to success, "fail" to fail, "complete" to complete)
        Bridge.call("_uni-previewImage", 0, opts("urls" to UTSArray(png(10), png(20)), "current" to 1, "longPressActions" to actions))
        press(previewedImage(), hold)
        // item1 is the second entry of itemList, drawn in itemColor.
        val share = previewed()!!.getElementById("item1")!!.androidView as TextView
        assertEquals(listOf("Share", Color.parseColor("#E64340")), listOf(share.text.toString(), share.currentTextColor))
        press(share, 0)
        // Tapping Share answers index 1 and tapIndex 1, and the item list closes.
        assertEquals(listOf(1, 1), listOf(field(success.last, "index"), field(success.last, "tapIndex")))
        assertNull(previewed()!!.getElementById("actions"))

        press(previewedImage(), hold)
        // With the items shown, a tap at the image's centre lands on the cover over it and
        // cancels.
        press(previewedImage(), 0) // on the cover over the image
        assertEquals("previewImage:fail cancel", (fail.last as UniError).errMsg)
        // complete saw the success first and the cancel second.
        assertEquals(listOf(success.last, fail.last), complete.calls.map { it[0] })
        assertNull(previewed()!!.getElementById("actions"))
        assertEquals(1, success.calls.size)

        Bridge.call("_uni-previewImage", 0, opts("urls" to UTSArray(png(10)), "showmenu" to false, "longPressActions" to actions))
        press(previewedImage(), hold)
        // With showmenu false, a long press shows no items.
        assertNull(previewed()!!.getElementById("actions"))
    }

    @Test
    fun `an image at an http url is shown once loaded in the background, one that fails to load leaves its place empty`() {
        openPage()
        val server = MockWebServer()
        // Responses are served in the order queued: the first url gets a 404, the second a
        // 40-pixel-wide PNG.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody(Buffer().write(java.io.File(png(40)).readBytes())))
        Bridge.call("_uni-previewImage", 0, opts("urls" to UTSArray(server.url("/missing.png").toString(), server.url("/a.png").toString())))
        val image = previewedImage()
        advance(20)
        Bridge.settle(300)
        // After 300 ms the image that failed to load still has no drawable.
        assertNull(image.drawable)
        swipe(image, -0.5f)
        // Right after the swipe the second image is not shown yet, as it loads in the background.
        assertNull(image.drawable)
        // Waits until the drawable arrives.
        Bridge.settle { image.drawable != null }
        assertEquals(40, (image.drawable as BitmapDrawable).bitmap.width)
        server.shutdown()
    }

    @Test
    fun `dialog pages open over the current page and close one or all, closing with none open fails`() {
        val page = openPage()
        val success = Recorder(1)
        val complete = Recorder(1)
        // The query is dropped from the route.
        val dialog = Bridge.call("_uni-dialogPage", 1, opts("url" to "/pages/d/d?x=1", "success" to success, "complete" to complete)) as UniDialogPage
        assertEquals(listOf("openDialogPage:ok", "/pages/d/d"), listOf(field(success.last, "errMsg"), dialog.route))
        assertSame(success.last, complete.last)
        // parentPage names the page to open over explicitly.
        val other = Bridge.call("_uni-dialogPage", 1, opts("url" to "/pages/e/e", "parentPage" to page)) as UniPage

        val closed = Recorder(1)
        Bridge.call("_uni-dialogPage", 0, opts("dialogPage" to dialog, "success" to closed))
        assertEquals("closeDialogPage:ok", field(closed.last, "errMsg"))
        // Closing dialog leaves other open.
        assertEquals(listOf(other), page.getDialogPages().toList())
        val again = Recorder(1)
        Bridge.call("_uni-dialogPage", 0, opts("dialogPage" to dialog, "fail" to again))
        assertEquals("closeDialogPage:fail, dialog page is not open", (again.last as UniError).errMsg)
        // With no options the remaining dialog page closes too.
        Bridge.call("_uni-dialogPage", 0)
        assertTrue(page.getDialogPages().isEmpty())
        val none = Recorder(1)
        Bridge.call("_uni-dialogPage", 0, opts("fail" to none))
        // With none open, the failure message is the same as for a page already closed.
        assertEquals("closeDialogPage:fail, dialog page is not open", (none.last as UniError).errMsg)
    }

    @Test
    fun `pull-down refresh sets and clears the page element's refresher, and fails as disabled on a page without one`() {
        val page = openPage()
        val success = Recorder(1)
        Bridge.call("_uni-pullDownRefresh", 0, opts("success" to success))
        assertEquals("startPullDownRefresh:ok", field(success.last, "errMsg"))
        // Method 0 starts the refresh by setting refresher-triggered to true on the page element;
        // method 1 sets it to false.
        assertEquals("true", page.querySelector("page")!!.getAttribute("refresher-triggered"))
        Bridge.call("_uni-pullDownRefresh", 1)
        assertEquals("false", page.querySelector("page")!!.getAttribute("refresher-triggered"))

        // A second page without a refresher becomes the current one.
        val plain = openPage(refresh = false)
        val fail = Recorder(1)
        Bridge.call("_uni-pullDownRefresh", 0, opts("fail" to fail))
        assertEquals("startPullDownRefresh:fail, disabled", (fail.last as UniError).errMsg)
        // The failing call leaves the attribute unset.
        assertNull(plain.querySelector("page")!!.getAttribute("refresher-triggered"))
    }

    @Test
    fun `getElementById and createVideoContext find elements on the top page, the video also on its top dialog page`() {
        openPage()
        // Two pages are opened; the lookups search the second, top one.
        val page = openPage()
        val el = UniElement("view", "box").also { page.getBodyElement().appendChild(it) }
        assertSame(el, getElementById("box"))
        assertNull(getElementById("missing"))

        val video = page.createCustomNativeElement("video", false).also { it.id = "v" }
        page.getBodyElement().appendChild(video)
        assertSame(video, (createVideoContext("v", null) as VideoContextImpl).element)
        // Removed from the page, the video is no longer found.
        page.getBodyElement().removeChild(video)
        assertNull(createVideoContext("v", null))
        val dialog = Bridge.call("_uni-dialogPage", 1, opts("url" to "/pages/d/d")) as UniPage
        // Moved onto a dialog page, the video is found there.
        dialog.getBodyElement().appendChild(video)
        assertSame(video, (createVideoContext("v", null) as VideoContextImpl).element)
        Bridge.call("_uni-dialogPage", 0)
    }

    @Test
    fun `a canvas context comes once the rendered canvas view is ready, an unknown id fails after the next render`() {
        // openComponent renders the canvas component and returns its page.
        val page = HostRender.openComponent("UniCanvasComponentSharedData", null)
        val canvas = page.querySelector("canvas") as UniCanvasElement
        canvas.id = "cv"
        val success = Recorder(1)
        val complete = Recorder(0)
        // Method 12 asks for the context of canvas cv.
        Bridge.call("_uni-canvas-dom2", 12, opts("id" to "cv", "success" to success, "complete" to complete))
        Bridge.settle(100)
        // No answer yet, because the canvas's render view is not ready.
        assertTrue(success.calls.isEmpty())
        // Method 9, given the canvas, is the call after which the pending request is answered.
        Bridge.call("_uni-canvas-dom2", 9, canvas)
        success.await()
        val context = success.last as UniCanvasContext
        // The context carries the page id, the element id and the render view's canvas id.
        assertEquals(listOf(page.pageId, canvas.elementId, canvas.getRenderView()!!.canvasId), listOf(context.pageId, context.elementId, context.canvasId))
        // The element's Android view is its render view's view.
        assertSame(canvas.androidView, canvas.renderView!!.view)
        assertEquals(1, complete.calls.size)

        val fail = Recorder(1)
        val failComplete = Recorder(0)
        Bridge.call("_uni-canvas-dom2", 12, opts("id" to "nothing", "fail" to fail, "complete" to failComplete))
        // An unknown id is not failed at once but after the next render.
        assertTrue(fail.calls.isEmpty())
        fail.await()
        assertEquals(listOf(-1, "canvas id invalid."), (fail.last as UniError).let { listOf(it.errCode, it.errMsg) })
        assertEquals(1, failComplete.calls.size)

        // once destroyed, a request waits for the view again
        Bridge.call("_uni-canvas-dom2", 11, canvas)
        val late = Recorder(1)
        Bridge.call("_uni-canvas-dom2", 12, opts("id" to "cv", "success" to late))
        Bridge.settle(100)
        assertTrue(late.calls.isEmpty())
    }

    @Test
    fun `NativeLoading on the loading component's element shows the ring of its border, tinted, and pauses and resumes`() {
        val page = HostRender.openComponent("UniLoadingComponentSharedData", null)
        val element = page.querySelector("loading") as UniNativeViewElement
        val loading = NativeLoading(element)
        // The element's Android view is the loading's pbContainer.
        assertSame(loading.pbContainer, element.androidView)
        content.addView(element.androidView, 48, 48)

        /** Draws the ring as the window's software canvas does (the ring's animation then runs on this thread); the pixels inked. */
        fun drawn(): Int {
            val d = loading.currentAnimatedVectorDrawable!!
            val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
            d.setBounds(0, 0, 48, 48)
            d.draw(Canvas(bitmap))
            // Counts pixels with alpha above 128 among the 48 × 48 = 2304, reading index it as x =
            // it % 48, y = it / 48.
            return (0 until 48 * 48).count { Color.alpha(bitmap.getPixel(it % 48, it / 48)) > 128 }
        }
        fun running() = loading.currentAnimatedVectorDrawable!!.isRunning
        loading.updateStyle("#FF0000", "THICK")
        // THICK maps to bold.
        assertEquals("bold", loading.customBorder)
        // The colour tints the ring through an SRC_IN filter.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), loading.currentAnimatedVectorDrawable!!.colorFilter)
        val bold = drawn()
        assertTrue(running())
        loading.updateStyle(null, "thin")
        // A null colour gives black, and thin gives normal.
        assertEquals(listOf("normal", Color.BLACK), listOf(loading.customBorder, loading.newColor))
        // The bold ring must ink over 1.5 times the pixels of the normal one; for example, normal
        // at 200 px needs bold above 300.
        assertTrue("bold ring ${bold}px, normal ${drawn()}px", bold > drawn() * 3 / 2)

        loading.updatePaused(true)
        // Pausing stops the ring's animation.
        assertFalse(running())
        // a new style starts the ring, and the paused state comes back 20 ms later
        loading.updateStyle("#00FF00", null)
        drawn()
        // After 50 ms the paused state, reapplied 20 ms after the style change, has stopped the
        // ring again.
        advance(50)
        assertFalse(running())
        loading.updatePaused(false)
        drawn()
        // Resuming starts the ring again once it is drawn.
        assertTrue(running())
    }
}
