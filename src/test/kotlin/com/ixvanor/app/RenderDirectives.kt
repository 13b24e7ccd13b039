package com.ixvanor.app

import io.dcloud.uniappxv.HostRender
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject

/**
 * The start command's render directives: the host's side of shared-data rendering.
 * - `@component ClassName {json}`: creates the component in a page scope of its own with that data,
 *   renders it and prints its element tree, native views and queued jobs.
 * - `@page ClassName {json}`: opens the page class with that data and renders it the same way.
 * - `@set key json`: pushes a data change (`key.index.key…` reaches into v-for items) and prints the jobs it queued.
 * - `@flush`: runs the queued jobs through the page's flush lanes and prints again.
 * - `@layouts vueId fid eid nodeId …`: creates text layouts and prints again.
 * Data: `{"VFor0": [{…}, …]}` is a v-for list, `{"$component": "ClassName", …}` a child component;
 * a dynamic page or component (`io.dcloud.uniappxv.shareddata.UniDynamicSharedData…`) takes field ids as keys.
 * Returns false for a line that is none of these.
 */
fun renderDirective(line: String): Boolean {
    val parts = line.split(Regex("\\s+"), limit = 3)
    when (parts[0]) {
        "@component" -> HostRender.openComponent(parts[1], parts.getOrNull(2)?.let { JSON.parse(it) as UTSJSONObject })
        "@page" -> HostRender.openPage(parts[1], parts.getOrNull(2)?.let { JSON.parse(it) as UTSJSONObject })
        "@set" -> {
            HostRender.setData(parts[1], JSON.parse(parts[2]))
            val scope = HostRender.scope!!
            println("set ${parts[1]}: ${scope._kotlinElementJobs.size} element, ${scope._nativeViewJobs.size} native-view jobs queued")
            return true
        }
        "@flush" -> HostRender.flush()
        "@layouts" -> HostRender.flushTextLayouts(line.split(Regex("\\s+")).drop(1).map { it.toInt() }.toIntArray())
        else -> return false
    }
    println(HostRender.describe())
    return true
}
