/*
 * Describes a live-pusher component that has no data fields of its own. Its element tree is a
 * custom live-pusher root holding a native view element, which holds one view. The native side
 * creates a root view, a custom view and a plain view. Both render methods build their tree once
 * through a factory and register no effects.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniLivePusherComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options);
    override fun get_filename(): String = "uni_modules/uni-live-pusher/components/live-pusher/live-pusher.uvue";
    override fun _renderKotlinElement(): Any {
        val __page = this._page;
        val __reactivity = __elementVueReactivity;
        val _this = this;
        // The root's flatten argument is true only when _flatten equals 1; the native view element
        // sits directly under the root.
        val _elementFactory = elementFactory(__page, { __pageFactory ->
            val elementRoot = __pageFactory.createCustomNativeElement("live-pusher", if (_this._flatten != 0 && _this._flatten == 1) true else false)
            val nativeViewElement = __pageFactory.createNativeViewElement()
            nativeViewElement.appendChild(__pageFactory.createViewElement(false))
            elementRoot.appendChild(nativeViewElement)
            elementRoot
        }, true);
        val rendererElement = _elementFactory();
        childElement(childElement(rendererElement));
        return rendererElement;
    }
    override fun _renderNativeView(): Any {
        val __page = this._page;
        val __reactivity = __nativeViewVueReactivity;
        val _this = this;
        // The array follows the element tree's order: the root, the custom view in the native view
        // element's place, then the inner view. Only views[0] is returned.
        val _nativeViewFactory = nativeViewFactory(__page, { __pageFactory -> arrayOf<UniNativeBaseView>(__pageFactory.createNativeView(if (_this._flatten != 0 && _this._flatten == 1) true else false), __pageFactory.createNativeCustomView(), __pageFactory.createNativeView(false)) }, true);
        val views = _nativeViewFactory();
        return views[0];
    }
}
