// Stand-in for the host engine: the bindings a dynamic template renders through. Not the real host.
package io.dcloud.uniappxv.vue.dynamic_adapter

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings

fun createTemplateRenderKotlinElementHostBindings(owner: UniSharedDataComponent) = object : ITemplateRenderKotlinElementHostBindings {
    override val page: UniPage get() = owner._page
    override val reactivity = _elementVueReactivity
}

fun createTemplateRenderNativeViewHostBindings(owner: UniSharedDataComponent) = object : ITemplateRenderNativeViewHostBindings {
    override val page: UniPage get() = owner._page
    override val reactivity = _nativeViewVueReactivity
}

fun createTemplateRenderTextLayoutHostBindings(owner: UniSharedDataComponent) = object : ITemplateRenderTextLayoutHostBindings {
    override val page: UniPage get() = owner._page
}

fun normalizeTemplateRenderElementBlock(block: Any?): Any? = block

fun normalizeTemplateRenderNativeViewBlock(block: Any?): Any? = block
