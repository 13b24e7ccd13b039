// Stand-in for the host engine: the host's side of shared-data rendering (the engine creates a
// page or component, pushes its data, renders it and flushes its jobs). Not the real host.
package io.dcloud.uniappxv

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniCommentElement
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.createElementComponent
import io.dcloud.uniappxv.vue.createNativeViewComponent
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.nativeViews
import io.dcloud.uniappxv.vue.vapor.UniText
import io.dcloud.uts.UTSJSONObject
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The page scope a single component is rendered in: its whole template is that component. */
class ComponentHostPage(pageId: Long) : UniSharedDataPage(pageId, UniSharedDataComponentOptions()) {
    var child: UniSharedDataComponent? = null
    override fun _renderKotlinElement(): Any? = createElementComponent(child)
    override fun _renderNativeView(): Any? = createNativeViewComponent(child)
}

/**
 * Opens a page (or a component in a page of its own) from a class name and JSON data, renders it
 * through the page's lanes, pushes data changes and flushes them, and describes the result.
 * Data values: `{"VFor0": [{…}, …]}` is a v-for list of the class's `_VFor0` items;
 * `{"$component": "ClassName", …}` is a child component with that data. A dynamic class's keys are
 * field ids (`{"0": …, "1": …}`), and it gets fields up to the highest id in its data.
 */
object HostRender {
    private const val PACKAGE = "io.dcloud.uniapp.extapi."
    private val tokens = AtomicInteger()
    private val vueIds = AtomicInteger()
    private val given = IdentityHashMap<UniSharedData, MutableMap<String, Any?>>()
    var scope: UniSharedDataPage? = null
        private set
    var root: UniSharedDataComponent? = null
        private set
    private var rootClass = ""

    /** Opens page class [className] with [data] and renders it. */
    fun openPage(className: String, data: UTSJSONObject?): AppPage {
        val page = HostEngine.currentApp!!.pageManager.openPage(className)
        vueIds.set(0)
        val cls = Class.forName(if ('.' in className) className else PACKAGE + className)
        val options = options(cls, 0, data?.toMap())
        val sd = cls.getConstructor(Any::class.java, options.javaClass).newInstance(page.pageId.toLong(), options) as UniSharedDataPage
        mount(sd, sd, data)
        return page
    }

    /** Creates component class [className] with [data] in a page scope of its own and renders it. */
    fun openComponent(className: String, data: UTSJSONObject?): AppPage {
        val page = HostEngine.currentApp!!.pageManager.openPage(className)
        val host = ComponentHostPage(page.pageId.toLong())
        vueIds.set(0)
        val comp = create(className, host, data?.toMap())
        host.child = comp
        mount(host, comp, data)
        return page
    }

    private fun create(className: String, scope: UniSharedDataPage, data: Map<String, Any?>?): UniSharedDataComponent {
        val cls = Class.forName(if ('.' in className) className else PACKAGE + className)
        val options = options(cls, vueIds.incrementAndGet(), data)
        return cls.getConstructor(UniSharedDataPage::class.java, options.javaClass).newInstance(scope, options) as UniSharedDataComponent
    }

    /** The options the engine creates class [cls] with; a dynamic class's field count comes from the ids in [data]. */
    private fun options(cls: Class<*>, vueId: Int, data: Map<String, Any?>?): Any =
        if (!IUniDynamicSharedData::class.java.isAssignableFrom(cls)) UniSharedDataComponentOptions(vueId)
        else UniDynamicSharedDataComponentOptions(vueId, fieldCount = (data.orEmpty().keys.mapNotNull { it.toIntOrNull() }.maxOrNull() ?: -1) + 1)

    /** Gives [data] (the page [sd] itself, or a component in it) its [values] and renders the page. */
    fun mount(sd: UniSharedDataPage, data: UniSharedDataComponent, values: UTSJSONObject?) {
        scope = sd
        root = data
        rootClass = data.javaClass.simpleName
        sd.nativePtr = 1L
        values?.toMap()?.forEach { (k, v) -> set(data, k, v) }
        sd._renderAsync(tokens.incrementAndGet().toLong())
        settle()
    }

    /** Pushes a data change: [path] is a key, or `key.index.key…` into v-for items. */
    fun setData(path: String, value: Any?) {
        var target: UniSharedData = root!!
        val parts = path.split('.')
        for (i in 0 until parts.size - 1 step 2) {
            target = (given[target]!![parts[i]] as UniSharedDataVFor<*>)[parts[i + 1].toInt()] as UniSharedData
        }
        set(target, parts.last(), value)
    }

    private fun set(target: UniSharedData, key: String, value: Any?) {
        val v = convert(value)
        given.getOrPut(target) { LinkedHashMap() }[key] = v
        when (target) {
            is UniDynamicSharedDataPage -> target._setData(key.toInt(), v)
            is UniDynamicSharedDataComponent -> target._setData(key.toInt(), v)
            else -> target._setData(key, v)
        }
    }

    private fun convert(value: Any?): Any? {
        if (value !is UTSJSONObject) return value
        val map = value.toMap()
        val child = map["\$component"] as String?
        if (child != null) {
            return create(child, scope!!, map).also { c ->
                map.forEach { (k, v) -> if (k != "\$component") set(c, k, v) }
            }
        }
        val vfor = map.keys.singleOrNull { it.matches(Regex("VFor\\d+")) } ?: return value
        val itemClass = Class.forName(PACKAGE + rootClass + "_" + vfor).getConstructor(UniSharedDataPage::class.java)
        return UniSharedDataVFor((map[vfor] as List<*>).map { item ->
            (itemClass.newInstance(scope) as UniSharedData).also { sd ->
                (item as UTSJSONObject).toMap().forEach { (k, v) -> set(sd, k, v) }
            }
        })
    }

    /** Runs the queued jobs through the page's flush lanes. */
    fun flush() {
        scope!!._flushJobsAsync(tokens.incrementAndGet().toLong())
        settle()
    }

    /** Creates text layouts from groups of four ints: vueId, fid, eid, node id. */
    fun flushTextLayouts(groups: IntArray) = scope!!._flushTextLayouts(groups)

    /** Waits until the page's render and flush tasks have settled. */
    fun settle(timeoutMs: Long = 10_000) {
        val page = scope!!._page as AppPage
        val end = System.currentTimeMillis() + timeoutMs
        while (page.pendingTasks.get() != 0) {
            check(System.currentTimeMillis() < end) { "page ${page.pageId}: render tasks did not settle" }
            Thread.sleep(2)
        }
    }

    /** The page's element tree, native views, text layouts and queued jobs, as text. */
    fun describe(): String {
        val sd = scope!!
        val page = sd._page
        val sb = StringBuilder("page ${page.pageId} $rootClass\n")
        page.getBodyElement().children.forEach { describe(it, "  ", sb) }
        val views = nativeViews(page.nativeViewRoots.toList())
        sb.append("  native views: ").append(views.joinToString(", ")).append('\n')
        if (page.textLayouts.isNotEmpty()) sb.append("  text layouts: ").append(page.textLayouts.values.joinToString(", ")).append('\n')
        sb.append("  queued jobs: ${sd._kotlinElementJobs.size} element, ${sd._nativeViewJobs.size} native-view")
        return sb.toString()
    }

    private fun describe(el: UniElement, indent: String, sb: StringBuilder) {
        when (el) {
            is UniCommentElement -> return
            is UniText -> {
                sb.append(indent).append('"').append(el.text).append("\"\n")
                return
            }
        }
        val custom = (el as? UniViewElement)?.customTag
        sb.append(indent).append('<').append(el.tagName)
        if (custom != null) sb.append(':').append(custom)
        if (el.id.isNotEmpty()) sb.append(" #").append(el.id)
        el.attributes.forEach { (k, v) -> sb.append(' ').append(k).append('=').append(v) }
        sb.append(">\n")
        el.children.forEach { describe(it, "$indent  ", sb) }
    }
}
