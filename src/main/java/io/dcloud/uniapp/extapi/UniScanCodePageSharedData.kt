/*
 * Holds one page's reactive shared data and builds that page's UI in two forms: a tree of elements
 * and a flat array of native views. Each field is read through a get_ method that calls track with
 * its key before returning the value. Writes go through _setData, which stores the cast value,
 * queues jobs for the key and ORs a bit into flag0. The element render pass builds a static tree,
 * walks it to its anchors, and fills the component, conditional and list slots there. It then runs
 * an effect that checks those flag0 bits to decide which texts to rewrite.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.*
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/**
 * Uses flag0, _queueJobs, get_page, get_flatten and the render helpers from UniSharedDataPage, and
 * passes scope and options to it unchanged.
 */
class UniScanCodePageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    var a: UniSharedDataComponent? = null;
    var b: Boolean = false;
    var d: Boolean = false;
    /**
     * lateinit, so calling get_f before _setData("f", ...) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var f: UniSharedDataVFor<UniScanCodePageSharedData_VFor0>;
    private val _filename: String = "uni_modules/uni-scanCode/pages/scanCode/scanCode.uvue";
    /**
     * l, m and n start empty, so the first render effect writes empty text until _setData supplies
     * values.
     */
    var l: String = "";
    var m: String = "";
    var n: String = "";

    override fun get_filename(): String {
        return _filename
    }

    /**
     * Each getter tracks before it returns, so a condition or effect that reads through it records
     * a dependency on that key; reading the field directly records none.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a");
        return a;
    }

    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b");
        return b;
    }

    fun get_d(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "d");
        return d;
    }

    fun get_f(r: VueReactivity): UniSharedDataVFor<UniScanCodePageSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "f");
        return f;
    }

    fun get_l(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "l");
        return l;
    }

    fun get_m(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "m");
        return m;
    }

    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n");
        return n;
    }

    /**
     * The casts for b, d, l, m and n are to non-null types, so a null or wrongly typed value
     * throws before the field or flag0 changes. An unknown key matches no branch, so nothing is
     * stored, queued or flagged. Example: with flag0 at 0, _setData("m", "x") stores m, queues "m"
     * and leaves flag0 at 0x1000.
     */
    override fun _setData(key: String, value: Any?) {
        // Each key marks its own bit in the dirty flags
        when (key) {
            "a" -> {
                a = value as UniSharedDataComponent?;
                // The field is assigned before jobs are queued, so any job that reads it sees the
                // new value.
                _queueJobs("a");
                // OR keeps the bits that other keys have already set, so several writes before one
                // render all stay visible to the render effect.
                set_flag0(get_flag0() or 1);
            }
            "b" -> {
                b = value as Boolean;
                _queueJobs("b");
                set_flag0(get_flag0() or 2);
            }
            "d" -> {
                d = value as Boolean;
                _queueJobs("d");
                set_flag0(get_flag0() or 8);
            }
            "f" -> {
                f = value as UniSharedDataVFor<UniScanCodePageSharedData_VFor0>;
                _queueJobs("f");
                // The bits used are 1, 2, 8, 0x20, 0x800, 0x1000 and 0x2000. In this class only
                // 0x800, 0x1000 and 0x2000 are read back, by the element render effect.
                set_flag0(get_flag0() or 0x20);
            }
            "l" -> {
                l = value as String;
                _queueJobs("l");
                set_flag0(get_flag0() or 0x800);
            }
            "m" -> {
                m = value as String;
                _queueJobs("m");
                set_flag0(get_flag0() or 0x1000);
            }
            "n" -> {
                n = value as String;
                _queueJobs("n");
                set_flag0(get_flag0() or 0x2000);
            }
        }
    }

    /**
     * fid picks a group and eid a position within it, and each match gets a one-character string.
     * Example: (3, 2) and (3, 11) get the same string, while (0, 2) matches nothing because group
     * 0 only accepts eid 0.
     */
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        // Only these (fid, eid) pairs get a text layout; any other pair returns without creating
        // one. Each layout is capped at one line.
        when (fid) {
            0 -> when (eid) {
                0 -> {
                    val layout = get_page().createTextLayout(nodeId);
                    layout.setMaxLines(1);
                    layout.setText("\ue9a1");
                }
            }
            1 -> when (eid) {
                2 -> {
                    val layout = get_page().createTextLayout(nodeId);
                    layout.setMaxLines(1);
                    layout.setText("\ue9a0");
                }
            }
            2 -> when (eid) {
                1 -> {
                    val layout = get_page().createTextLayout(nodeId);
                    layout.setMaxLines(1);
                    layout.setText("\ue9a3");
                }
            }
            3 -> when (eid) {
                2 -> {
                    val layout = get_page().createTextLayout(nodeId);
                    layout.setMaxLines(1);
                    layout.setText("\uea14");
                }
                11 -> {
                    val layout = get_page().createTextLayout(nodeId);
                    layout.setMaxLines(1);
                    layout.setText("\uea14");
                }
            }
        }
    }

    /**
     * Builds the tree once, then fills four dynamic slots. Each create call is paired with the
     * setElementInsertionState call just before it, which names the parent and anchor for that
     * slot.
     */
    override fun _renderKotlinElement(): Any? {
        val page = get_page()
        val reactivity = __elementVueReactivity
        // These builders are templates that the factories below invoke each time a conditional or
        // list slot creates content.
        val textElementBuilder: (UniPage) -> UniElement = { p -> p.createTextElement(false) }
        val nestedTextElementBuilder: (UniPage) -> UniElement = { p ->
            val outer = p.createViewElement(false)
            val inner = p.createViewElement(false)
            inner.appendChild(p.createTextElement(false))
            outer.appendChild(inner)
            outer
        }
        val itemElementBuilder: (UniPage) -> UniElement = { p ->
            val item = p.createViewElement(false)
            item.appendChild(p.createTextElement(false))
            item
        }
        // get_flatten() != 0 && get_flatten() == 1 is true only when get_flatten() returns 1. The
        // comment nodes appended here are the anchors that the walk below locates by position.
        val rootElementBuilder: (UniPage) -> UniElement = { p ->
            val root = p.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            root.backgroundColor(-16777216)
            root.appendChild(p.createComment(""))
            val laser = p.createViewElement(false)
            laser.setId("laser")
            root.appendChild(laser)
            root.appendChild(p.createComment(""))
            root.appendChild(p.createComment(""))
            root.appendChild(p.createTextElement(false))
            val selection = p.createViewElement(false)
            val selectionBg = p.createImageElement(false)
            selectionBg.setId("selection-bg")
            selection.appendChild(selectionBg)
            selection.appendChild(p.createViewElement(false))
            selection.appendChild(p.createComment(""))
            selection.appendChild(p.createTextElement(false))
            selection.appendChild(p.createTextElement(false))
            root.appendChild(selection)
            val preview = p.createViewElement(false)
            val previewImage = p.createImageElement(false)
            previewImage.setId("image-preview")
            preview.appendChild(previewImage)
            preview.appendChild(p.createViewElement(false))
            preview.appendChild(p.createTextElement(false))
            preview.appendChild(p.createTextElement(false))
            root.appendChild(preview)
            root
        }
        val textFactory = elementFactory(page, textElementBuilder)
        val nestedTextFactory = elementFactory(page, nestedTextElementBuilder)
        val itemFactory = elementFactory(page, itemElementBuilder)
        val root = elementFactory(page, rootElementBuilder, true).invoke()
        // Walk the static tree to the insertion anchors and bound text elements
        val componentAnchor = root.childElement()
        // Root children run comment, laser view, comment, comment, text, selection view, preview
        // view. Two steps from the first comment skip the laser view to reach the second comment.
        val firstIfAnchor = componentAnchor.nextElement().nextElement()
        val secondIfAnchor = firstIfAnchor.nextElement()
        // Two steps past the third comment skip the root's text element and land on the selection
        // view.
        val selectionView = secondIfAnchor.nextElement().nextElement()
        // The selection view's children are image, view, comment, text, text. The comment is the
        // list anchor, and the two texts follow it.
        val forAnchor = selectionView.childElement().nextElement().nextElement()
        val selectionFirstText = forAnchor.nextElement()
        val selectionSecondText = selectionFirstText.nextElement()
        // The preview view's children are image, view, text, text, so three steps from the image
        // reach its second text, not its first.
        val previewText = selectionView.nextElement().childElement().nextElement().nextElement().nextElement()
        setElementInsertionState(root, componentAnchor)
        // a is read once here, with tracking, and passed as the component to create.
        createElementComponentWithFallback(page, get_a(reactivity))
        setElementInsertionState(root, firstIfAnchor)
        // The condition is a lambda, so each evaluation calls get_b and tracks b instead of
        // reusing one captured value.
        createElementIf(page, { get_b(reactivity) }, { textFactory.invoke() })
        setElementInsertionState(root, secondIfAnchor)
        createElementIf(page, { get_d(reactivity) }, {
            val created = nestedTextFactory.invoke()
            created.childElement().childElement()
            created
        })
        setElementInsertionState(selectionView, forAnchor)
        // Each item of the list in f produces one view holding one text element, inserted before
        // the comment anchor inside the selection view.
        createElementFor(page, { get_f(reactivity) }, { item: Any?, _: Any?, _: Number ->
            val code = useSharedDataVFor(item) as UniScanCodePageSharedData_VFor0
            val created = itemFactory.invoke()
            created.childElement()
            created
        })
        // The text nodes under the three bound elements are resolved once, so each effect run does
        // not walk the tree again.
        val lTextNode = selectionFirstText.childElement()
        val mTextNode = selectionSecondText.childElement()
        val nTextNode = previewText.childElement()
        // On the first run (initial is true), all three texts are written. On later runs, each
        // text is written only if its flag0 bit is set.
        renderElementEffect({ initial: Boolean ->
            if (!initial && (get_flag0() and 0x800) == 0) {
                get_l(reactivity)
            } else {
                setElementText(lTextNode, get_l(reactivity))
            }
            if (!initial && (get_flag0() and 0x1000) == 0) {
                get_m(reactivity)
            } else {
                setElementText(mTextNode, get_m(reactivity))
            }
            if (!initial && (get_flag0() and 0x2000) == 0) {
                get_n(reactivity)
            } else {
                setElementText(nTextNode, get_n(reactivity))
            }
        })
        return root;
    }

    /**
     * Builds the same views as a flat array rather than a tree, and attaches the component, the
     * two conditionals and the list without any insertion state, returning views[0].
     */
    override fun _renderNativeView(): Any? {
        val page = get_page()
        val reactivity = __nativeViewVueReactivity
        val textViewBuilder: (UniPage) -> Array<UniNativeBaseView> = { p ->
            arrayOf<UniNativeBaseView>(p.createNativeTextView(false))
        }
        // Only the outer view of this template gets position(1). The builder returns three views,
        // and the slot uses the first one.
        val nestedTextViewBuilder: (UniPage) -> Array<UniNativeBaseView> = { p ->
            val outer = p.createNativeView(false)
            outer.position(1)
            arrayOf<UniNativeBaseView>(outer, p.createNativeView(false), p.createNativeTextView(false))
        }
        val itemViewBuilder: (UniPage) -> Array<UniNativeBaseView> = { p ->
            arrayOf<UniNativeBaseView>(p.createNativeView(false), p.createNativeTextView(false))
        }
        // Array order: 0 root, 1 view, 2 text, 3 view, 4 image, 5 view, 6 text, 7 text, 8 view, 9
        // image, 10 view, 11 text, 12 text. The indices read below depend on this order, so adding
        // a view here shifts them.
        val rootViewBuilder: (UniPage) -> Array<UniNativeBaseView> = { p ->
            arrayOf<UniNativeBaseView>(p.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                p.createNativeView(false), p.createNativeTextView(false),
                p.createNativeView(false), p.createNativeImageView(false), p.createNativeView(false),
                p.createNativeTextView(false), p.createNativeTextView(false), p.createNativeView(false),
                p.createNativeImageView(false), p.createNativeView(false), p.createNativeTextView(false),
                p.createNativeTextView(false))
        }
        val textViewFactory = nativeViewFactory(page, textViewBuilder)
        val nestedTextViewFactory = nativeViewFactory(page, nestedTextViewBuilder)
        val itemViewFactory = nativeViewFactory(page, itemViewBuilder)
        val views = nativeViewFactory(page, rootViewBuilder, true).invoke()
        // Indices 4 and 9 hold the two image views and are not given names.
        val rootView = views[0]
        val laserView = views[1]
        val hintTextView = views[2]
        val selectionView = views[3]
        val selectionInnerView = views[5]
        val selectionFirstTextView = views[6]
        val selectionSecondTextView = views[7]
        val previewView = views[8]
        val previewInnerView = views[10]
        val previewFirstTextView = views[11]
        val previewSecondTextView = views[12]
        createNativeViewComponentWithFallback(page, get_a(reactivity))
        // [0] takes the only view from the one-element array this factory builds.
        createNativeViewIf(page, { get_b(reactivity) }, { textViewFactory.invoke()[0] })
        createNativeViewIf(page, { get_d(reactivity) }, {
            val created = nestedTextViewFactory.invoke()
            val outerView = created[0]
            val innerView = created[1]
            val textView = created[2]
            // Only the outer view is returned as the slot's view, while the inner view and the
            // text come from the same array.
            outerView
        })
        createNativeViewFor(page, { get_f(reactivity) }, { item: Any?, _: Any?, _: Number ->
            val code = useSharedDataVFor(item) as UniScanCodePageSharedData_VFor0
            val created = itemViewFactory.invoke()
            val itemView = created[0]
            val textView = created[1]
            // Each list item returns its container view, and the text view is created in the same
            // array.
            itemView
        })
        return rootView;
    }
}
