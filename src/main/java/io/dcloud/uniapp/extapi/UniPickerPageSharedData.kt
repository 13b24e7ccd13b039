/*
 * Holds the reactive state of one page and builds that page's UI from it in two forms: a tree of
 * UniElement nodes and an array of native views. Fields a to t, ad and ae are written only through
 * _setData, which stores the value, queues jobs under the key and sets that key's bit in a dirty
 * mask. Each get_ method records a GET on its key with the caller's VueReactivity before it
 * returns the field. Both render methods build a fixed skeleton through factories, then nest
 * component, if and for blocks whose conditions and lists come from those getters. In the element
 * render, effects rewrite a text only on their first run or when its dirty bit is set, and
 * _resetFlags clears every bit.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.*
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uts._uM

/**
 * Overrides _setData, _resetFlags, both render methods and get_filename of UniSharedDataPage. The
 * dirty mask is split between the inherited flag0 accessors and the local _flag1 field.
 */
class UniPickerPageSharedData : UniSharedDataPage {
    /**
     * Passes scope and options to the base constructor unchanged; all fields start at their
     * declared defaults, and the lateinit lists stay unset until _setData stores them.
     */
    constructor(scope: Any, options: UniSharedDataComponentOptions) : super(scope, options)
    /**
     * Extra dirty bits kept outside flag0. Only the value 1 is used, for ae: _setData ORs it in,
     * the element render's effect tests it, and _resetFlags sets the field back to 0.
     */
    var _flag1: Int = 0;
    /**
     * Component passed to the outermost createElementComponentWithFallback and
     * createNativeViewComponentWithFallback. It is nullable, and its value is handed on as read.
     */
    var a: UniSharedDataComponent? = null;
    /**
     * Condition of the first if block in both renders. It is read inside a lambda, not at build
     * time, so the if block reads it through get_b each time it evaluates the lambda.
     */
    var b: Boolean = false;
    var c: UniSharedDataComponent? = null;
    /**
     * lateinit: calling get_d before _setData has stored a value under "d" throws
     * UninitializedPropertyAccessException. It is read only inside the b branch's for block. The
     * same holds for f, i, k, n, q and t.
     */
    lateinit var d: UniSharedDataVFor<UniPickerPageSharedData_VFor0>;
    var e: Boolean = false;
    /**
     * Outer list of the e branch. Each of its items supplies its own component through get_b and
     * its own inner list through get_c, so this list drives two levels of for blocks.
     */
    lateinit var f: UniSharedDataVFor<UniPickerPageSharedData_VFor1>;
    /**
     * Condition of the block that holds the two sibling components h and j, each with its own
     * list, i and k.
     */
    var g: Boolean = false;
    var h: UniSharedDataComponent? = null;
    lateinit var i: UniSharedDataVFor<UniPickerPageSharedData_VFor3>;
    var j: UniSharedDataComponent? = null;
    lateinit var k: UniSharedDataVFor<UniPickerPageSharedData_VFor4>;
    /**
     * Condition of the block that holds component m with list n, followed by the nested if blocks
     * guarded by o and r.
     */
    var l: Boolean = false;
    var m: UniSharedDataComponent? = null;
    lateinit var n: UniSharedDataVFor<UniPickerPageSharedData_VFor5>;
    var o: Boolean = false;
    var p: UniSharedDataComponent? = null;
    lateinit var q: UniSharedDataVFor<UniPickerPageSharedData_VFor6>;
    var r: Boolean = false;
    var s: UniSharedDataComponent? = null;
    lateinit var t: UniSharedDataVFor<UniPickerPageSharedData_VFor7>;
    /**
     * Returns a constant path; the result never depends on any field.
     */
    override fun get_filename(): String { return "uni_modules/uni-form/pages/picker/picker.uvue" }
    /**
     * Text of the first text element in the skeleton's row. It starts empty and is shown as empty
     * until _setData writes "ad".
     */
    var ad: String = "";
    /**
     * Text of the second text element in that row, which is the first text's next sibling.
     */
    var ae: String = "";
    /**
     * Every get_ method follows this pattern: it tracks a GET on the field's own key string, then
     * returns the field. The key passed to track must match the one _setData passes to _queueJobs,
     * or reads and writes would not meet.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a");
        return this.a
    }
    fun get_ad(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ad");
        return this.ad
    }
    fun get_ae(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ae");
        return this.ae
    }
    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b");
        return this.b
    }
    fun get_c(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "c");
        return this.c
    }
    /**
     * Throws if d is still unset, because the lateinit field is read directly after tracking.
     */
    fun get_d(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "d");
        return this.d
    }
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e");
        return this.e
    }
    fun get_f(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor1> {
        r.track(this, TrackOpTypes.GET, "f");
        return this.f
    }
    fun get_g(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "g");
        return this.g
    }
    fun get_h(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "h");
        return this.h
    }
    fun get_i(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor3> {
        r.track(this, TrackOpTypes.GET, "i");
        return this.i
    }
    fun get_j(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "j");
        return this.j
    }
    fun get_k(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor4> {
        r.track(this, TrackOpTypes.GET, "k");
        return this.k
    }
    fun get_l(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "l");
        return this.l
    }
    fun get_m(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "m");
        return this.m
    }
    fun get_n(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor5> {
        r.track(this, TrackOpTypes.GET, "n");
        return this.n
    }
    fun get_o(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "o");
        return this.o
    }
    fun get_p(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "p");
        return this.p
    }
    fun get_q(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor6> {
        r.track(this, TrackOpTypes.GET, "q");
        return this.q
    }
    fun get_r(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "r");
        return this.r
    }
    fun get_s(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "s");
        return this.s
    }
    fun get_t(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor7> {
        r.track(this, TrackOpTypes.GET, "t");
        return this.t
    }
    /**
     * Each branch does three steps in order: cast and store, queue jobs under the key, then OR in
     * the key's bit. Bits double in key order, from a=1 to t=524288 (1 shl 19). ad uses 536870912
     * (1 shl 29), and ae uses bit 1 of _flag1. A key without a branch falls through the when and
     * changes nothing. Example: from a cleared mask, setting "c" then "e" leaves flag0 at 4 or 16
     * = 20.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                // The nullable cast accepts null. A value of another type makes the cast throw
                // before any job is queued or any bit is set.
                this.a = value as UniSharedDataComponent?;
                this._queueJobs("a");
                // This is a read-modify-write through get_flag0 and set_flag0, so bits set by
                // earlier keys since the last _resetFlags are kept.
                this.set_flag0(this.get_flag0() or 1);
            }
            "b" -> {
                // This cast is to a non-null type, so null or a non-Boolean value throws, and b,
                // the job queue and the mask stay unchanged.
                this.b = value as Boolean;
                this._queueJobs("b");
                this.set_flag0(this.get_flag0() or 2);
            }
            "c" -> {
                this.c = value as UniSharedDataComponent?;
                this._queueJobs("c");
                this.set_flag0(this.get_flag0() or 4);
            }
            "d" -> {
                // Because of erasure, only the UniSharedDataVFor class is checked at runtime here.
                // The type argument is not, so a mismatched item type shows up only later, when
                // useSharedDataVFor's result is cast per row.
                this.d = value as UniSharedDataVFor<UniPickerPageSharedData_VFor0>;
                this._queueJobs("d");
                this.set_flag0(this.get_flag0() or 8);
            }
            "e" -> {
                this.e = value as Boolean;
                this._queueJobs("e");
                this.set_flag0(this.get_flag0() or 16);
            }
            "f" -> {
                this.f = value as UniSharedDataVFor<UniPickerPageSharedData_VFor1>;
                this._queueJobs("f");
                this.set_flag0(this.get_flag0() or 32);
            }
            "g" -> {
                this.g = value as Boolean;
                this._queueJobs("g");
                this.set_flag0(this.get_flag0() or 64);
            }
            "h" -> {
                this.h = value as UniSharedDataComponent?;
                this._queueJobs("h");
                this.set_flag0(this.get_flag0() or 128);
            }
            "i" -> {
                this.i = value as UniSharedDataVFor<UniPickerPageSharedData_VFor3>;
                this._queueJobs("i");
                this.set_flag0(this.get_flag0() or 256);
            }
            "j" -> {
                this.j = value as UniSharedDataComponent?;
                this._queueJobs("j");
                this.set_flag0(this.get_flag0() or 512);
            }
            "k" -> {
                this.k = value as UniSharedDataVFor<UniPickerPageSharedData_VFor4>;
                this._queueJobs("k");
                this.set_flag0(this.get_flag0() or 1024);
            }
            "l" -> {
                this.l = value as Boolean;
                this._queueJobs("l");
                this.set_flag0(this.get_flag0() or 2048);
            }
            "m" -> {
                this.m = value as UniSharedDataComponent?;
                this._queueJobs("m");
                this.set_flag0(this.get_flag0() or 4096);
            }
            "n" -> {
                this.n = value as UniSharedDataVFor<UniPickerPageSharedData_VFor5>;
                this._queueJobs("n");
                this.set_flag0(this.get_flag0() or 8192);
            }
            "o" -> {
                this.o = value as Boolean;
                this._queueJobs("o");
                this.set_flag0(this.get_flag0() or 16384);
            }
            "p" -> {
                this.p = value as UniSharedDataComponent?;
                this._queueJobs("p");
                this.set_flag0(this.get_flag0() or 32768);
            }
            "q" -> {
                this.q = value as UniSharedDataVFor<UniPickerPageSharedData_VFor6>;
                this._queueJobs("q");
                this.set_flag0(this.get_flag0() or 65536);
            }
            "r" -> {
                this.r = value as Boolean;
                this._queueJobs("r");
                this.set_flag0(this.get_flag0() or 131072);
            }
            "s" -> {
                this.s = value as UniSharedDataComponent?;
                this._queueJobs("s");
                this.set_flag0(this.get_flag0() or 262144);
            }
            "t" -> {
                this.t = value as UniSharedDataVFor<UniPickerPageSharedData_VFor7>;
                this._queueJobs("t");
                // With t the bits reach 1 shl 19. No branch of this method sets flag0 bits 1 shl
                // 20 to 1 shl 28.
                this.set_flag0(this.get_flag0() or 524288);
            }
            "ad" -> {
                this.ad = value as String;
                this._queueJobs("ad");
                // Bit 1 shl 29 is the one the element render's final effect tests before rewriting
                // the first row text.
                this.set_flag0(this.get_flag0() or 536870912);
            }
            "ae" -> {
                this.ae = value as String;
                this._queueJobs("ae");
                // ae marks _flag1 directly instead of going through set_flag0, because its bit
                // lives in the separate field.
                this._flag1 = this._flag1 or 1;
            }
        }
    }
    /**
     * Zeroes both masks. After this, each element effect past its first run only re-reads its
     * getters without rewriting text, until _setData sets a bit again.
     */
    override fun _resetFlags() {
        this.set_flag0(0);
        this._flag1 = 0;
    }
    /**
     * Builds the element tree once: the skeleton first, then the insertion point, the nested
     * blocks under component a, and finally the effect for the two skeleton texts. It returns the
     * skeleton root; the blocks attach to that tree rather than being returned.
     */
    override fun _renderKotlinElement(): Any {
        val _data = this;
        val page = _data.get_page();
        // Every getter in this method tracks against this element-side VueReactivity, which is
        // separate from the one used by _renderNativeView.
        val reactivity = get__elementVueReactivity();
        // Template for a single text element. Each list row below invokes rowTextFactory to get a fresh
        // copy and writes into that copy's child.
        val buildRowText: (page: UniPage) -> UniElement = { page ->
            page.createTextElement(true);
        };
        // Built once and reused: each invoke makes a new single text element, so every for row
        // owns its own node.
        val rowTextFactory = elementFactory(page, buildRowText);
        // root view -> [view, view -> [view -> [text, text], view]]
        val buildRoot: (page: UniPage) -> UniElement = { page ->
            val root: UniViewElement = page.createViewElement(_data.get_flatten() != 0 && _data.get_flatten() == 1);
            root.appendChild(page.createViewElement(false));
            val body: UniViewElement = page.createViewElement(false);
            val row: UniViewElement = page.createViewElement(false);
            row.appendChild(page.createTextElement(false));
            row.appendChild(page.createTextElement(false));
            body.appendChild(row);
            body.appendChild(page.createViewElement(false));
            root.appendChild(body);
            root;
        };
        // The skeleton factory is invoked exactly once below, so this method produces a single
        // root per call.
        val rootFactory = elementFactory(page, buildRoot, true);
        val rootElement = rootFactory.invoke();
        // This walks the tree built by buildRoot. It takes the root's first child, then that
        // child's next sibling (body), then body's first child, which is the row holding the two
        // texts. Reordering the nodes in buildRoot breaks these lookups.
        val textRow = childElement(nextElement(childElement(rootElement)));
        // The first text is the row's first child, and the second is that text's next sibling.
        val adText = childElement(textRow);
        val aeText = nextElement(adText);
        // Sets the insertion state to the view that follows the row, before any component, if or
        // for block is created. Every block below is created while that state is in effect.
        setElementInsertionState(nextElement(textRow), null);
        // The default slot of component a, wrapped in withElementVaporCtx, is a shared block
        // vector of four if blocks, guarded in order by b, e, g and l.
        createElementComponentWithFallback(page, _data.get_a(reactivity), null, _uM("default" to withElementVaporCtx {
            createElementSharedBlockVector(createElementIf(page, { _data.get_b(reactivity) }, {
                createElementComponentWithFallback(page, _data.get_c(reactivity), null, _uM("default" to {
                    // Each item of d becomes one fresh text row. The second lambda keys rows by
                    // the item's get_a, converted with toVueForItemKey.
                    createElementFor(page, { _data.get_d(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor0;
                        val rowElement = rowTextFactory.invoke();
                        val rowTextNode = childElement(rowElement);
                        // On the first run the text is always written. Later runs rewrite it only
                        // when bit 4 of that row's own flag0 is set, not the page's.
                        renderElementEffect { initial ->
                            if (initial || (row.get_flag0() and 4) != 0) {
                                setElementText(rowTextNode, row.get_c(reactivity));
                            } else {
                                // read anyway so the dependency stays tracked
                                row.get_c(reactivity);
                            }
                        };
                        rowElement;
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor0;
                        // The key is read through the same reactivity as the content, so a change
                        // to an item's a is tracked for keying as well.
                        item.get_a(reactivity).toVueForItemKey();
                    });
                }));
            }), createElementIf(page, { _data.get_e(reactivity) }, {
                // This for block takes one pass per column of f. Each column renders its own
                // component, column.get_b, whose slot is a for block over column.get_c. That gives
                // one text row per inner item.
                createElementFor(page, { _data.get_f(reactivity) }, { it, _, _ ->
                    val column = useSharedDataVFor(it) as UniPickerPageSharedData_VFor1;
                    createElementComponentWithFallback(page, column.get_b(reactivity), null, _uM("default" to {
                        createElementFor(page, { column.get_c(reactivity) }, { it, _, _ ->
                            val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor2;
                            val rowElement = rowTextFactory.invoke();
                            val rowTextNode = childElement(rowElement);
                            // This has the same update rule as the d rows, applied to VFor2 inner
                            // rows, with bit 4 of each inner row's flag0.
                            renderElementEffect { initial ->
                                if (initial || (row.get_flag0() and 4) != 0) {
                                    setElementText(rowTextNode, row.get_c(reactivity));
                                } else {
                                    row.get_c(reactivity);
                                }
                            };
                            rowElement;
                        }, { it, _, _ ->
                            val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor2;
                            item.get_a(reactivity).toVueForItemKey();
                        });
                    }));
                }, { it, _, _ ->
                    val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor1;
                    // Columns are keyed by their own get_a, independently of the inner rows' keys.
                    item.get_a(reactivity).toVueForItemKey();
                }, 2);
            }), createElementIf(page, { _data.get_g(reactivity) }, {
                // In the g branch, two sibling component blocks, h over list i and j over list k,
                // are grouped into one shared block vector.
                createElementSharedBlockVector(createElementComponentWithFallback(page, _data.get_h(reactivity), null, _uM("default" to {
                    createElementFor(page, { _data.get_i(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor3;
                        val rowElement = rowTextFactory.invoke();
                        val rowTextNode = childElement(rowElement);
                        renderElementEffect { initial ->
                            if (initial || (row.get_flag0() and 4) != 0) {
                                setElementText(rowTextNode, row.get_c(reactivity));
                            } else {
                                row.get_c(reactivity);
                            }
                        };
                        rowElement;
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor3;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                })), createElementComponentWithFallback(page, _data.get_j(reactivity), null, _uM("default" to {
                    createElementFor(page, { _data.get_k(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor4;
                        val rowElement = rowTextFactory.invoke();
                        val rowTextNode = childElement(rowElement);
                        renderElementEffect { initial ->
                            if (initial || (row.get_flag0() and 4) != 0) {
                                setElementText(rowTextNode, row.get_c(reactivity));
                            } else {
                                row.get_c(reactivity);
                            }
                        };
                        rowElement;
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor4;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                })));
            }), createElementIf(page, { _data.get_l(reactivity) }, {
                // The l branch groups component m, which lists n, with two nested if blocks. Each
                // of those renders a component only while o or r is true.
                createElementSharedBlockVector(createElementComponentWithFallback(page, _data.get_m(reactivity), null, _uM("default" to {
                    createElementFor(page, { _data.get_n(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor5;
                        val rowElement = rowTextFactory.invoke();
                        val rowTextNode = childElement(rowElement);
                        renderElementEffect { initial ->
                            if (initial || (row.get_flag0() and 4) != 0 || (row.get_flag0() and 8) != 0) {
                                setElementText(rowTextNode, row.get_c(reactivity) + row.get_d(reactivity));
                            } else {
                                row.get_c(reactivity);
                                row.get_d(reactivity);
                            }
                        };
                        rowElement;
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor5;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                })), createElementIf(page, { _data.get_o(reactivity) }, {
                    // Created only while o is true; it is the same shape as the m block, with
                    // component p over list q.
                    createElementComponentWithFallback(page, _data.get_p(reactivity), null, _uM("default" to {
                        createElementFor(page, { _data.get_q(reactivity) }, { it, _, _ ->
                            val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor6;
                            val rowElement = rowTextFactory.invoke();
                            val rowTextNode = childElement(rowElement);
                            renderElementEffect { initial ->
                                if (initial || (row.get_flag0() and 4) != 0 || (row.get_flag0() and 8) != 0) {
                                    setElementText(rowTextNode, row.get_c(reactivity) + row.get_d(reactivity));
                                } else {
                                    row.get_c(reactivity);
                                    row.get_d(reactivity);
                                }
                            };
                            rowElement;
                        }, { it, _, _ ->
                            val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor6;
                            item.get_a(reactivity).toVueForItemKey();
                        });
                    }));
                }), createElementIf(page, { _data.get_r(reactivity) }, {
                    // Created only while r is true, with component s over list t. It follows the
                    // same two-bit rule for its row text.
                    createElementComponentWithFallback(page, _data.get_s(reactivity), null, _uM("default" to {
                        createElementFor(page, { _data.get_t(reactivity) }, { it, _, _ ->
                            val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor7;
                            val rowElement = rowTextFactory.invoke();
                            val rowTextNode = childElement(rowElement);
                            renderElementEffect { initial ->
                                if (initial || (row.get_flag0() and 4) != 0 || (row.get_flag0() and 8) != 0) {
                                    setElementText(rowTextNode, row.get_c(reactivity) + row.get_d(reactivity));
                                } else {
                                    row.get_c(reactivity);
                                    row.get_d(reactivity);
                                }
                            };
                            rowElement;
                        }, { it, _, _ ->
                            val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor7;
                            item.get_a(reactivity).toVueForItemKey();
                        });
                    }));
                }));
            }));
        }));
        // These are the children of the two skeleton texts, taken after all blocks are built; the
        // texts were located before insertion started.
        val adTextNode = childElement(adText);
        val aeTextNode = childElement(aeText);
        // One effect serves both texts, and each text has its own dirty check. Example: after only
        // _setData("ae", ...), flag0 lacks 1 shl 29 and _flag1 is 1, so the next run re-reads ad
        // but rewrites only the second text.
        renderElementEffect { initial ->
            if (initial || (_data.get_flag0() and 536870912) != 0) {
                setElementText(adTextNode, _data.get_ad(reactivity));
            } else {
                _data.get_ad(reactivity);
            }
            if (initial || (_data._flag1 and 1) != 0) {
                setElementText(aeTextNode, _data.get_ae(reactivity));
            } else {
                _data.get_ae(reactivity);
            }
        };
        // Returns the skeleton root. The block content sits in the same tree, at the insertion
        // point set earlier.
        return rootElement;
    }
    /**
     * Builds the native view form with the same nesting and conditions as _renderKotlinElement:
     * component a, then if blocks on b, e, g and l, with for blocks keyed by each item's get_a.
     * Each for row becomes a fresh native text view.
     */
    override fun _renderNativeView(): Any {
        val _data = this;
        val page = _data.get_page();
        // The native side tracks through its own VueReactivity, so its dependencies are recorded
        // apart from those of the element tree.
        val reactivity = get__nativeViewVueReactivity();
        val buildRowText: (page: UniPage) -> Array<UniNativeBaseView> = { page ->
            arrayOf<UniNativeBaseView>(page.createNativeTextView(true));
        };
        val rowTextFactory = nativeViewFactory(page, buildRowText);
        // This order fixes the indices read below: 0 is the root, 1 the root's first child, 2
        // body, 3 the row, 4 and 5 the row's texts, and 6 the view after the row. It matches the
        // node order of buildRoot in _renderKotlinElement.
        val buildRoot: (page: UniPage) -> Array<UniNativeBaseView> = { page ->
            arrayOf<UniNativeBaseView>(page.createNativeView(_data.get_flatten() != 0 && _data.get_flatten() == 1), page.createNativeView(false), page.createNativeView(false), page.createNativeView(false), page.createNativeTextView(false), page.createNativeTextView(false), page.createNativeView(false));
        };
        // The returned array is read by position, so adding or removing a view in buildRoot shifts
        // every index below it.
        val rootFactory = nativeViewFactory(page, buildRoot, true);
        // Invoked once; the array length is fixed at seven by buildRoot, so the reads up to index
        // 6 are in range.
        val nativeViews = rootFactory.invoke();
        val rootView = nativeViews[0];
        val firstChildView = nativeViews[1];
        val bodyView = nativeViews[2];
        val rowView = nativeViews[3];
        val adTextView = nativeViews[4];
        val aeTextView = nativeViews[5];
        val afterRowView = nativeViews[6];
        // The component getter and every condition and list here are read through the native
        // reactivity. Changes to a through t are tracked here just as in the element render.
        createNativeViewComponentWithFallback(page, _data.get_a(reactivity), null, _uM("default" to withNativeViewVaporCtx {
            createNativeViewSharedBlockVector(createNativeViewIf(page, { _data.get_b(reactivity) }, {
                createNativeViewComponentWithFallback(page, _data.get_c(reactivity), null, _uM("default" to {
                    // Each item of d maps to one native text view. The key lambda gives the same
                    // keys as the element render does.
                    createNativeViewFor(page, { _data.get_d(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor0;
                        // Each row takes index 0 of a fresh single-view array from buildRowText.
                        rowTextFactory.invoke()[0];
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor0;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                }));
            }), createNativeViewIf(page, { _data.get_e(reactivity) }, {
                // Two levels again: each column of f renders its component over its own inner
                // list, and the trailing argument matches the element render's call.
                createNativeViewFor(page, { _data.get_f(reactivity) }, { it, _, _ ->
                    val column = useSharedDataVFor(it) as UniPickerPageSharedData_VFor1;
                    createNativeViewComponentWithFallback(page, column.get_b(reactivity), null, _uM("default" to {
                        createNativeViewFor(page, { column.get_c(reactivity) }, { it, _, _ ->
                            val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor2;
                            rowTextFactory.invoke()[0];
                        }, { it, _, _ ->
                            val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor2;
                            item.get_a(reactivity).toVueForItemKey();
                        });
                    }));
                }, { it, _, _ ->
                    val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor1;
                    item.get_a(reactivity).toVueForItemKey();
                }, 2);
            }), createNativeViewIf(page, { _data.get_g(reactivity) }, {
                // The g branch pairs the h and j component blocks in one shared block vector, as
                // in the element render.
                createNativeViewSharedBlockVector(createNativeViewComponentWithFallback(page, _data.get_h(reactivity), null, _uM("default" to {
                    createNativeViewFor(page, { _data.get_i(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor3;
                        rowTextFactory.invoke()[0];
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor3;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                })), createNativeViewComponentWithFallback(page, _data.get_j(reactivity), null, _uM("default" to {
                    createNativeViewFor(page, { _data.get_k(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor4;
                        rowTextFactory.invoke()[0];
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor4;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                })));
            }), createNativeViewIf(page, { _data.get_l(reactivity) }, {
                // The l branch groups component m over n with the if blocks on o and r, which
                // mirrors the element render's structure.
                createNativeViewSharedBlockVector(createNativeViewComponentWithFallback(page, _data.get_m(reactivity), null, _uM("default" to {
                    createNativeViewFor(page, { _data.get_n(reactivity) }, { it, _, _ ->
                        val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor5;
                        rowTextFactory.invoke()[0];
                    }, { it, _, _ ->
                        val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor5;
                        item.get_a(reactivity).toVueForItemKey();
                    });
                })), createNativeViewIf(page, { _data.get_o(reactivity) }, {
                    createNativeViewComponentWithFallback(page, _data.get_p(reactivity), null, _uM("default" to {
                        createNativeViewFor(page, { _data.get_q(reactivity) }, { it, _, _ ->
                            val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor6;
                            rowTextFactory.invoke()[0];
                        }, { it, _, _ ->
                            val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor6;
                            item.get_a(reactivity).toVueForItemKey();
                        });
                    }));
                }), createNativeViewIf(page, { _data.get_r(reactivity) }, {
                    createNativeViewComponentWithFallback(page, _data.get_s(reactivity), null, _uM("default" to {
                        createNativeViewFor(page, { _data.get_t(reactivity) }, { it, _, _ ->
                            val row = useSharedDataVFor(it) as UniPickerPageSharedData_VFor7;
                            rowTextFactory.invoke()[0];
                        }, { it, _, _ ->
                            val item = useSharedDataVFor(it) as UniPickerPageSharedData_VFor7;
                            item.get_a(reactivity).toVueForItemKey();
                        });
                    }));
                }));
            }));
        }));
        // Returns index 0 of the skeleton array, the same view created with the flatten check.
        return rootView;
    }
}
