/*
 * Holds seven keyed values for a page and builds the page's view tree from them twice, once as
 * elements and once as native views. Values arrive by key through _setData, which stores each one,
 * queues jobs for that key and sets that key's bit in _flag0. The render methods read values only
 * through the get_ accessors, which record a GET on the given VueReactivity so that code reading a
 * value can re-run when it changes. Each render returns a vector of three blocks in order: a
 * component whose default slot holds a keyed list, a conditional text block, and a conditional
 * list block.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uts._uM
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponent
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSharedBlockVector
import io.dcloud.uniappxv.vue.createNativeViewComponent
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor
import io.dcloud.uniappxv.vue.withElementVaporCtx
import io.dcloud.uniappxv.vue.withNativeViewVaporCtx

/**
 * The constructor only forwards scope and options to UniSharedDataPage; every other member works
 * on the fields below and the inherited _flag0, _queueJobs and _page.
 */
class UniPreviewImagePageSharedData : UniSharedDataPage {
    constructor(scope: Any, options: UniSharedDataComponentOptions) : super(scope, options) {
    }

    /**
     * A constant path that does not depend on any stored value.
     */
    override fun get_filename(): String = "uni_modules/uni-previewImage/pages/previewImage/previewImage.uvue"

    /**
     * Starts as null and stays nullable; both renders pass it as the outer component to the
     * WithFallback creators, with null as the fallback argument.
     */
    var a: UniSharedDataComponent? = null
    /**
     * b gates the keyed list inside a's default slot, d gates the text block and f gates the
     * second list block.
     */
    var b: Boolean = false
    /**
     * Because c and g are lateinit, reading them through get_c or get_g before _setData has stored
     * a value throws UninitializedPropertyAccessException.
     */
    lateinit var c: UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0>
    var d: Boolean = false
    /**
     * Source of the text written into the d block; empty until "e" is set.
     */
    var e: String = ""
    var f: Boolean = false
    lateinit var g: UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1>

    /**
     * Each get_ accessor records a GET under the field's own name before returning it, so an
     * effect that reads through it is linked to that key; reading the field directly records
     * nothing.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    fun get_c(r: VueReactivity): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    fun get_d(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }

    fun get_e(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }

    fun get_f(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "f")
        return f
    }

    fun get_g(r: VueReactivity): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1> {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }

    /**
     * Unknown keys match no branch and are ignored. Each known key stores the value with an
     * unchecked cast, so a wrong type fails at the cast, and a null fails for the non-null fields.
     * It then queues jobs for the key and ORs in the key's bit, from bit 0 for "a" to bit 6 for
     * "g". For example, setting "b" and then "e" adds 0b0010010 to whatever bits _flag0 already
     * holds.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?
                _queueJobs("a")
                _flag0 = _flag0 or (1 shl 0)
            }
            "b" -> {
                this.b = value as Boolean
                _queueJobs("b")
                _flag0 = _flag0 or (1 shl 1)
            }
            "c" -> {
                this.c = value as UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0>
                _queueJobs("c")
                _flag0 = _flag0 or (1 shl 2)
            }
            "d" -> {
                this.d = value as Boolean
                _queueJobs("d")
                _flag0 = _flag0 or (1 shl 3)
            }
            "e" -> {
                this.e = value as String
                _queueJobs("e")
                _flag0 = _flag0 or (1 shl 4)
            }
            "f" -> {
                this.f = value as Boolean
                _queueJobs("f")
                _flag0 = _flag0 or (1 shl 5)
            }
            "g" -> {
                this.g = value as UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1>
                _queueJobs("g")
                _flag0 = _flag0 or (1 shl 6)
            }
        }
    }
    /**
     * Builds the element tree. The three factories are set up once per call and invoked inside the
     * if branches, so each time a branch becomes true it gets new elements from the page.
     */
    override fun _renderKotlinElement(): Any? {
        val data = this
        val page = _page
        val reactivity = __elementVueReactivity
        // Each call yields a view with a text element appended as its child.
        val textBlockFactory = elementFactory<UniElement>(page, { ownerPage: UniPage ->
            val view = ownerPage.createViewElement(false)
            val textElement = ownerPage.createTextElement(false);
            view.appendChild(textElement)
            return@elementFactory view
        })
        val thumbFactory = elementFactory<UniElement>(page, { ownerPage: UniPage -> 
            return@elementFactory ownerPage.createViewElement(false)
        })
        val thumbBlockFactory = elementFactory<UniElement>(page, { ownerPage: UniPage ->
            return@elementFactory ownerPage.createViewElement(false)
        })
        // a supplies the outer component, and its default slot renders the c list only while b is
        // true.
        return createElementSharedBlockVector(createElementComponentWithFallback(page, data.get_a(reactivity), null, _uM("default" to withElementVaporCtx({
            return@withElementVaporCtx createElementIf(page, { data.get_b(reactivity) }, { 
                // Each c item is read through useSharedDataVFor: the item's b is its component, c
                // gates an inner component built from d, and a is the list key. Items whose a
                // stays the same keep their rendered block across updates.
                return@createElementIf createElementFor<UniPreviewImagePageSharedData_VFor0>(page, { data.get_c(reactivity) }, { item, _, _ ->
                    val entry = useSharedDataVFor<UniPreviewImagePageSharedData_VFor0>(item)
                    return@createElementFor createElementComponentWithFallback(page, entry.get_b(reactivity), null, _uM("default" to withElementVaporCtx({
                        return@withElementVaporCtx createElementIf(page, { entry.get_c(reactivity) }, { 
                            return@createElementIf createElementComponent(entry.get_d(reactivity))
                        })
                    })))
                }, { item, _, _ ->
                    toVueForItemKey(useSharedDataVFor<UniPreviewImagePageSharedData_VFor0>(item).get_a(reactivity))
                }, 2)
            })
        }))), createElementIf(page, { data.get_d(reactivity) }, {
            val block = textBlockFactory()
            // textElement is reached from block through childElement, because the factory's local
            // text element is out of scope here.
            val textElement = childElement<UniElement>(childElement<UniElement>(block))
            // On a run that is not the first, the text is written only if bit 4 (set when "e"
            // arrives via _setData) is present. With _flag0 = 0b0010000 it is written; with 0 it
            // is not.
            renderElementEffect({ initial: Boolean ->
                // Without a change to "e" only the dependency is tracked; the text stays as it is.
                if (!initial && (data._flag0 and (1 shl 4)) == 0) {
                    data.get_e(reactivity)
                } else {
                    // On the first run the text is written even when _flag0 is 0, so a value of e
                    // stored before rendering still appears.
                    setElementText(textElement, data.get_e(reactivity))
                }
            })
            return@createElementIf block
        }), createElementIf(page, { data.get_f(reactivity) }, {
            val block = thumbBlockFactory()
            // block becomes the insertion state with a null anchor before the list is built. The
            // list's own return value is discarded, and only block is returned from the branch.
            setElementInsertionState(block, null)
            createElementFor<UniPreviewImagePageSharedData_VFor1>(page, { data.get_g(reactivity) }, { item, _, _ ->
                val thumb = useSharedDataVFor<UniPreviewImagePageSharedData_VFor1>(item)
                // Each g item renders a new empty view from thumbFactory.
                return@createElementFor thumbFactory()
            }, null, 1)
            return@createElementIf block
        }))
    }
    /**
     * Builds the same structure with native views and __nativeViewVueReactivity. Here the
     * factories return arrays of views, and index 0 of each array is the view placed in the tree.
     */
    override fun _renderNativeView(): Any? {
        val data = this
        val page = _page
        val reactivity = __nativeViewVueReactivity
        val textBlockFactory = nativeViewFactory<Array<UniNativeBaseView>>(page, { ownerPage: UniPage ->
            return@nativeViewFactory arrayOf<UniNativeBaseView>(ownerPage.createNativeView(false), ownerPage.createNativeTextView(false))
        })
        val thumbFactory = nativeViewFactory<Array<UniNativeBaseView>>(page, { ownerPage: UniPage -> 
            return@nativeViewFactory arrayOf<UniNativeBaseView>(ownerPage.createNativeView(false))
        })
        val thumbBlockFactory = nativeViewFactory<Array<UniNativeBaseView>>(page, { ownerPage: UniPage ->
            return@nativeViewFactory arrayOf<UniNativeBaseView>(ownerPage.createNativeView(false))
        })
        return createNativeViewSharedBlockVector(createNativeViewComponentWithFallback(page, data.get_a(reactivity), null, _uM("default" to withNativeViewVaporCtx({
            return@withNativeViewVaporCtx createNativeViewIf(page, { data.get_b(reactivity) }, { 
                return@createNativeViewIf createNativeViewFor<UniPreviewImagePageSharedData_VFor0>(page, { data.get_c(reactivity) }, { item, _, _ ->
                    val entry = useSharedDataVFor<UniPreviewImagePageSharedData_VFor0>(item)
                    return@createNativeViewFor createNativeViewComponentWithFallback(page, entry.get_b(reactivity), null, _uM("default" to withNativeViewVaporCtx({
                        return@withNativeViewVaporCtx createNativeViewIf(page, { entry.get_c(reactivity) }, { 
                            return@createNativeViewIf createNativeViewComponent(entry.get_d(reactivity))
                        })
                    })))
                }, { item, _, _ ->
                    toVueForItemKey(useSharedDataVFor<UniPreviewImagePageSharedData_VFor0>(item).get_a(reactivity))
                }, 2)
            })
        }))), createNativeViewIf(page, { data.get_d(reactivity) }, {
            val views = textBlockFactory()
            val view = views[0]
            // views[0] is the container returned as the block, and views[1] is the text view
            // created with it by textBlockFactory.
            val textView = views[1]
            return@createNativeViewIf view
        }), createNativeViewIf(page, { data.get_f(reactivity) }, {
            // Only the first view of the array serves as the block, and the g list below is
            // created after it.
            val view = thumbBlockFactory()[0]
            createNativeViewFor<UniPreviewImagePageSharedData_VFor1>(page, { data.get_g(reactivity) }, { item, _, _ ->
                val thumb = useSharedDataVFor<UniPreviewImagePageSharedData_VFor1>(item)
                return@createNativeViewFor thumbFactory()[0]
            }, null, 1)
            return@createNativeViewIf view
        }))
    }

}
