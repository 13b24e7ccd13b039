// Stand-in for the host engine: the script's context of a canvas, naming the canvas it draws on. Drawing is the engine's; not the real host.
package io.dcloud.canvas

import io.dcloud.uniappxv.js_invoke.JSAble

class UniCanvasContext(val appId: String, val pageId: Number, val elementId: Number, val canvasId: Number) : JSAble
