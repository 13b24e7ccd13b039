// Stand-in for the host engine: a text node of the element tree. Not the real host.
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.runtime.UniElement

class UniText(var text: String = "") : UniElement("#text")
