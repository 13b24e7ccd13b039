/*
 * Finds a canvas element by id and reports a UniCanvasContext or a UniError through the options'
 * success, fail and complete callbacks. The search uses a component's root and page, or else the
 * topmost current page and then its topmost dialog page. If a page is known but lacks the canvas,
 * the search is retried once after that page's next render. The shared finish flag lets only the
 * first outcome through.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.canvas.UniCanvasContext
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniPagePerformanceRenderTiming
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

val createCanvasContextAsync = fun(options: CreateCanvasContextAsyncOptions){
    val component = options.component;
    val id = options.id
    // ensures the callbacks are invoked at most once
    var finish = false;
    // Reports failure at most once, calling fail and then complete; later calls are ignored.
    fun onError(code: Number, message: String) {
        if(!finish){
            finish = true;
            val res = UniError("uni-createCanvasContextAsync",code, message);
            options.fail?.invoke(res);
            options.complete?.invoke();
        }
    }
    // Code -2 means the element has no render view; otherwise the context is keyed by appId,
    // pageId, element id and canvasId.
    fun onViewReady(canvas: UniCanvasElement){
        if(!finish){
            finish = true;
            val view = canvas.renderView;
            if(view != null){
                val result = UniCanvasContext(canvas.uniPage.appId, canvas.uniPage.pageId, canvas.elementId, view.canvasId);
                options.success?.invoke(result);
            }else{
                val res = UniError("uni-createCanvasContextAsync", -2, "canvas view invalid.");
                options.fail?.invoke(res);
            }
            options.complete?.invoke();
        }
    }
    var target: UniPage? = null;
    var targetCanvas: UniCanvasElement? = null;
    if(component != null && component.`$page` != null){
        target = component.`$page`;
        targetCanvas = queryCanvasElement(component.`$el`, id);
    }else{
        val pages = getCurrentPages();
        if(pages.length > 0){
            val page = pages[pages.length - 1] as UniPage;
            targetCanvas =  queryCanvasElementInPage(page, id);
            target = page;
            // The last dialog page is searched only if the page lacks the canvas, and it then
            // becomes the target for a retry.
            if(targetCanvas == null){
                val dialogPages = page.dialogPages;
                if(dialogPages.length > 0){
                    val dialogPage = dialogPages[dialogPages.length-1];
                    targetCanvas = queryCanvasElementInPage(dialogPage as UniPage, id);
                    target = dialogPage;
                }
            }
        }
    }
    // When the component's subtree does not contain the canvas, the lookup falls back to an id
    // search over its whole page.
    if(component != null && target != null && targetCanvas == null){
        targetCanvas = queryCanvasElementInPage(target, id);
    }
    if(target != null && targetCanvas == null){
        // the canvas is not rendered yet: wait for the next render of the page
        var listenIndex: Number = 0;
        listenIndex = target.onRenderChange(fun(timing: UniPagePerformanceRenderTiming){
            // The listener removes itself on its first call, so only one render is awaited; a
            // canvas that is still missing fails with code -1.
            target!!.offRenderChange(listenIndex);
            val targetPageCanvas = queryCanvasElementInPage(target, id);
            if(targetPageCanvas == null){
                onError(-1,"canvas id invalid.");
            }else{
                targetPageCanvas.onViewReady(fun() {
                    onViewReady(targetPageCanvas)
                })
            }
        });
        return;
    }
    if(targetCanvas != null){
        targetCanvas.onViewReady(fun() {
            onViewReady(targetCanvas!!)
        });
        return;
    }
    // Reached only when no target page was found, such as an empty page stack with no component.
    val canvas = targetCanvas;
    if(canvas != null){
        canvas.onViewReady(fun() {
            onViewReady(canvas)
        });
    }else{
        onError(-1, "canvas id invalid.");
    }
}
/**
 * The tag must equal "CANVAS" exactly; any other match counts as not found.
 */
fun toCanvasElement(element: UniElement?): UniCanvasElement? {
    if (element != null && element.tagName == "CANVAS") {
        return element as UniCanvasElement;
    }
    return null;
}
/**
 * The root itself is checked first; otherwise the selector "#"+eleId, e.g. "#myCanvas", is run
 * from it.
 */
fun queryCanvasElement(root: UniElement?, eleId: String): UniCanvasElement? {
    if (root == null) {
        return null;
    }
    if (root.id == eleId) {
        return toCanvasElement(root);
    }
    return toCanvasElement(root.querySelector("#" + eleId));
}

fun queryCanvasElementInPage(page: UniPage?, eleId: String): UniCanvasElement? {
    if (page == null) {
        return null;
    }
    return toCanvasElement(page.getElementById(eleId));
}
