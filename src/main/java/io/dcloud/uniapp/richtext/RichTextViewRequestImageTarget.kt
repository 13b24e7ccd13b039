/*
 * Receives the result of one image request made by a RichTextView and returns it to the view on
 * its main handler. A ready bitmap goes into RichTextBitmapCache at once, with the protection flag
 * taken from the view. Both paths always call completeImageRequest. The result is then dropped if
 * the view has closed, moved to another content version or swapped its engine since the request.
 */
package io.dcloud.uniapp.richtext

import android.graphics.Bitmap

internal class RichTextViewRequestImageTarget(
    private val view: RichTextView,
    private val url: String,
    private val requestVersion: Int,
    private val requestEngine: RichTextEngine
) : RichTextImageTarget {

    override fun onBitmapReady(bitmap: Bitmap) {
        val protectCache = view.takeImageProtection(url, requestVersion)
        RichTextBitmapCache.put(url, bitmap, protectCache)
        view.mainHandler.post {
            view.completeImageRequest(url, requestVersion)
            if (view.isClosed || view.contentVersion != requestVersion || view.engine !== requestEngine) return@post
            requestEngine.onImageBitmapReady(url, bitmap)
            view.schedulePendingImageBatchFlush(requestEngine)
        }
    }

    override fun onLoadFailed(error: String) {
        view.mainHandler.post {
            view.completeImageRequest(url, requestVersion)
            if (view.isClosed || view.contentVersion != requestVersion || view.engine !== requestEngine) return@post
            requestEngine.onImageFailed(url, error)
            view.refreshTilesAfterImageStateChanged()
        }
    }
}
