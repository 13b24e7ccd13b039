/*
 * Turns the current page's pull-down refresher on or off by writing its "refresher-triggered"
 * attribute on the page's "page" element. startPullDownRefresh reports through the options
 * callbacks: success then complete, or fail then complete, with error code 4. stopPullDownRefresh
 * reports nothing.
 */
package uts.sdk.modules.DCloudUniPullDownRefresh

import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.minus
import io.dcloud.uts.UTSArray

val startPullDownRefresh = fun(options: StartPullDownRefreshOptions?) {
    var pages = getCurrentPages() as UTSArray<UniPage>
    // The last entry of the page stack is the page currently shown.
    var currentPage = pages[pages.length - 1]

    if (currentPage == null) {
        var error = StartPullDownRefreshFailImpl("startPullDownRefresh:fail, page is not ready", 4)
        if(options != null){
			options.fail?.invoke(error)
		}
        if(options != null){
			options.complete?.invoke(error)
		}
		return
    }

    val page = currentPage.querySelector("page")
    // only a page element that is not a plain view supports the refresher
    if (page != null && page !is UniViewElementImpl) {
        // When the attribute is already "true" it is left alone, but success is still reported.
        if (page.getAttribute("refresher-triggered") != "true") {
            page.setAnyAttribute("refresher-triggered", "true")
        }
        var result = StartPullDownRefreshSuccessImpl()
		if(options != null){
			options.success?.invoke(result)
		}
        if(options != null){
			options.complete?.invoke(result)
		}
		return
    }
    // Reached when the page has no "page" element or that element is a plain view.
    var error = StartPullDownRefreshFailImpl("startPullDownRefresh:fail, disabled", 4)
    if(options != null){
		options.fail?.invoke(error)
	}
    if(options != null){
		options.complete?.invoke(error)
	}
}

val stopPullDownRefresh = fun() {
    var pages = getCurrentPages() as UTSArray<UniPage>
    var currentPage = pages[pages.length - 1]
    if (currentPage == null) {
        return
    }

    val page = currentPage.querySelector("page")
    // Unlike start, the element type is not checked here.
    if (page != null) {
        page.setAnyAttribute("refresher-triggered", "false")
    }
}
