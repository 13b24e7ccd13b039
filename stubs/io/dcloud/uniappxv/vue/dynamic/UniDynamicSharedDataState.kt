// Stand-in for the host engine: the state of a dynamic (not compiled) template. Not the real host.
package io.dcloud.uniappxv.vue.dynamic

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementText

/** What the host renders a dynamic template through. */
interface IUniDynamicSharedData {
    fun getReactiveTrackTarget(): Any?
    fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings?
    fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings?
    fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings?
    fun getField(fieldId: Int): Any?
    fun getFlag(flagGroupId: Int): Int
    fun getFlatten(): Int
}

interface ITemplateRenderKotlinElementHostBindings {
    val page: UniPage
    val reactivity: VueReactivity
}

interface ITemplateRenderNativeViewHostBindings {
    val page: UniPage
    val reactivity: VueReactivity
}

interface ITemplateRenderTextLayoutHostBindings {
    val page: UniPage
}

class UniDynamicSharedDataStateOptions(val fieldCount: Int)

class UniDynamicClassDefinition(val fieldCount: Int)

/**
 * Fields by id with a dirty bit each (32 to a flag group). The stand-in template shows each field
 * as a text in a view; the text of field i is text layout (0, i).
 */
class UniDynamicSharedDataState(val owner: IUniDynamicSharedData, options: UniDynamicSharedDataStateOptions) {
    val classDefinition = UniDynamicClassDefinition(options.fieldCount)
    private val fields = arrayOfNulls<Any?>(options.fieldCount)
    private val flags = IntArray((options.fieldCount + 31) / 32)

    /** Stores the value; true (and the field's dirty bit set) when it differs from the old one. */
    fun setField(fieldId: Int, value: Any?): Boolean {
        if (fields[fieldId] == value) return false
        fields[fieldId] = value
        flags[fieldId ushr 5] = flags[fieldId ushr 5] or (1 shl (fieldId and 31))
        return true
    }

    fun getField(fieldId: Int): Any? = fields[fieldId]

    fun getFlag(flagGroupId: Int): Int = flags[flagGroupId]

    fun resetFlags() = flags.fill(0)

    private fun read(r: VueReactivity, fieldId: Int): String {
        r.track(owner.getReactiveTrackTarget()!!, TrackOpTypes.GET, fieldId.toString())
        return owner.getField(fieldId)?.toString() ?: ""
    }

    fun renderKotlinElement(): Any? {
        val host = owner.resolveKotlinElementHostBindings()!!
        val root = elementFactory(host.page, { p: UniPage ->
            p.createViewElement(owner.getFlatten() == 1).also { v ->
                repeat(classDefinition.fieldCount) { v.appendChild(p.createTextElement(false)) }
            }
        }, true)()
        root.children.forEachIndexed { i, text ->
            val node = childElement(text)
            renderElementEffect { first ->
                if (!first && (owner.getFlag(i ushr 5) and (1 shl (i and 31))) == 0) read(host.reactivity, i)
                else setElementText(node, read(host.reactivity, i))
            }
        }
        return root
    }

    fun renderNativeView(): Any? {
        val host = owner.resolveNativeViewHostBindings()!!
        val views = nativeViewFactory(host.page, { p: UniPage ->
            Array<UniNativeBaseView>(classDefinition.fieldCount + 1) { if (it == 0) p.createNativeView(owner.getFlatten() == 1) else p.createNativeTextView(false) }
        }, true)()
        return views[0]
    }

    /** The layout of field [eid]'s text (fid 0); null for any other node. */
    fun createTextLayout(fid: Int, eid: Int, nodeId: Int): Any? {
        if (fid != 0 || eid !in 0 until classDefinition.fieldCount) return null
        return owner.resolveTextLayoutHostBindings()!!.page.createTextLayout(nodeId).also { it.setMaxLines(1) }
    }
}
