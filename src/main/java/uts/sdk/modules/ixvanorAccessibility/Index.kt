/*
 * Exposes native Android accessibility semantics for a UniElement through promise-returning
 * functions. bindNativeControl passes NativeSemantics.bind two callbacks. The first is a label
 * reader built on visibleText. The second activates the element by dispatching a synthetic click
 * at its centre. The promise resolves with a JSON string carrying a status and a token.
 * bindNativeSemantics reduces that JSON to the token, or to an empty string when binding fails.
 * Later update and unbind calls identify the binding only by that token.
 */
package uts.sdk.modules.ixvanorAccessibility

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPointerEvent
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import io.dcloud.uts.div
import io.dcloud.uts.plus
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.wrapUTSPromise

// 递归收集可见文本
fun visibleText(element: UniElement, root: Boolean = true): String {
  // These tags yield no text even when they are the root element.
  when (element.tagName.toLowerCase()) {
    // 可编辑与网页类元素不提供文本
    "web-view", "editor", "input", "textarea" -> return ""
  }
  // uni-checkbox/switch/radio /button 是控件边界；容器不得代替其可见文本。
  if (!root) {
    // Only nested controls are skipped; at the root, a control's own children still supply its
    // text.
    when (element.tagName.toLowerCase()) {
      "checkbox", "switch", "radio", "button" -> return ""
    }
  }
  // 不暴露不可见的原生视图，也不暴露已绑定为交互控件的子视图文字。
  val native = element.androidView
  // The root is exempt from the interactive check, so a bound control can still read its own
  // children's text.
  if (native != null && (!native.isShown || (!root && NativeSemantics.isInteractive(native)))) {
    return ""
  }
  // <text> 取其字符串类型的 value 属性。
  if (element.tagName.toLowerCase() == "text") {
    val value = element.getAnyAttribute("value")
    // A value that is not a string counts as no text.
    if (UTSAndroid.`typeof`(value) == "string") {
      return (value as String).trim()
    }
    return ""
  }
  val parts = UTSArray<String>()
  // Child texts are joined with single spaces and empty ones are dropped; for example, children
  // giving "Save", "" and "All" produce "Save All".
  for (child in element.children) {
    val t = visibleText(child as UniElement, false)
    if (t.length > 0) parts.push(t)
  }
  return parts.join(" ")
}

/**
 * 绑定 Android View 原生语义。
 */
fun bindNativeControl(element: UniElement, label: String, role: String, enabled: Boolean, selected: Boolean, checked: Boolean): UTSPromise<String> {
  return UTSPromise<String>(fun(resolve, _) {
    val view = element.androidView
    if (view == null) {
      // Resolves at once, without posting anything, when the element has no native view yet.
      resolve("{\"status\":\"not-ready\",\"token\":\"\"}")
      return
    }
    NativeSemantics.bind(view, label, role, enabled, selected, checked, {
      // Called each time a label is needed, so a blank explicit label falls back to the current
      // visible text.
      visibleText(element)
    }, {
      val bounds = element.getBoundingClientRect()
      // For example, x 10 and width 80 give a centre x of 50.
      val x = bounds.x + bounds.width / 2
      val y = bounds.y + bounds.height / 2
      val action = UniPointerEvent("click", x, y, x, y, x, y, x, y)
      // Bubbling and cancelability let ancestor handlers receive the click and cancel it.
      action.bubbles = true
      action.cancelable = true
      element.dispatchEvent(action)
    }, { json -> resolve(json) })
  })
}

/**
 * Always binds with checked false, and resolves to the token only when the status is "bound".
 */
fun bindNativeSemantics(element: UniElement, label: String, role: String, enabled: Boolean, selected: Boolean): UTSPromise<String> {
  return wrapUTSPromise {
    val json = await(bindNativeControl(element, label, role, enabled, selected, false))
    val res = UTSAndroid.consoleDebugError(JSON.parseObject(json), " at uni_modules/ixvanor-accessibility/utssdk/app-android/index.uts:49")
    if (res != null && res["status"] == "bound") {
      res["token"] as String
    } else {
      ""
    }
  }
}

/**
 * Resolves false when the token no longer maps to a live binding or the resulting label is blank.
 */
fun updateNativeControl(token: String, label: String, enabled: Boolean, selected: Boolean, checked: Boolean): UTSPromise<Boolean> {
  return UTSPromise<Boolean>(fun(resolve, _) {
    NativeSemantics.update(token, label, enabled, selected, checked) { ok -> resolve(ok) }
  })
}

// 不等待结果的更新
fun updateNativeSemantics(token: String, label: String, enabled: Boolean, selected: Boolean) {
  // The result is discarded, so a failed update goes unnoticed by the caller.
  NativeSemantics.update(token, label, enabled, selected, false) { _ -> }
}

/**
 * An unknown or already closed token does nothing.
 */
fun unbindNativeSemantics(token: String) {
  NativeSemantics.unbind(token)
}
