/*
 * Finds a video element by id and wraps it in a VideoContextImpl, or returns null if no match
 * exists. Without a component instance it searches the topmost page, then that page's topmost
 * dialog page; otherwise it searches under the parent of the instance's root element.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

/**
 * The id gets a "#" prefix, so "myVideo" becomes the selector "#myVideo".
 */
val createVideoContext: (String, ComponentPublicInstance?) -> VideoContext? = fun(videoId: String, thisArg: ComponentPublicInstance?): VideoContext? {
    var videoElement: UniElement? = null
    if (thisArg == null) { // 没有组件实例时，从当前页面查找
        val pages = getCurrentPages()
        if (pages.length > 0) {
            val currentPage = pages[pages.length - 1] as UniPage
            videoElement = currentPage.querySelector("#$videoId")
            if (videoElement == null) { // 去dialogpage找
                val dialogPages = currentPage.getDialogPages()
                if (dialogPages.length > 0) {
                    videoElement = (dialogPages[dialogPages.length - 1] as UniDialogPage).querySelector("#$videoId")
                }
            }
        }
    } else {
        val uniElement = thisArg.`$el`
        if (uniElement != null) {
            // Searching from the parent lets the instance's root element itself match.
            videoElement = uniElement.parentElement?.querySelector("#$videoId")
        }
    }
    if (videoElement == null) {
        return null
    }
    // A non-video element with this id fails the cast.
    return VideoContextImpl(videoElement as UniVideoElement)
}
