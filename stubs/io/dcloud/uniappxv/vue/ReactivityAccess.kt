// Stand-in for the host engine: the lanes' reactivity objects, in their function form. Not the real host.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.vue.reactivity.VueReactivity

fun get__elementVueReactivity(): VueReactivity = _elementVueReactivity
fun get__nativeViewVueReactivity(): VueReactivity = _nativeViewVueReactivity
