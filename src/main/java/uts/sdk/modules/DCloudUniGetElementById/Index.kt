/*
 * Defines a synchronous API that finds an element by id on the last entry returned by
 * getCurrentPages. It returns null when there are no pages or when that entry is null.
 */
package uts.sdk.modules.DCloudUniGetElementById

import io.dcloud.uniapp.extapi.defineSyncApi
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals

// Looks the element up on the topmost page of the stack
val getElementById = defineSyncApi<
    (id: String) -> UniElement?
>("getElementById", fun(id: String): UniElement? {
    val pages = getCurrentPages() as UTSArray<*>
    if (numberEquals(pages.length, 0)) {
        return null
    }
    // With three pages, length 3 minus 1 gives index 2, which is the last entry.
    val page = pages[pages.length - 1] as UniPage?
    if (page == null) {
        console.warn("page is null")
        return null
    }
    return page.getElementById(id)
})
