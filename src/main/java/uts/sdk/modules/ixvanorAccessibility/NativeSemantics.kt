/*
 * Installs a Binding as a view's AccessibilityDelegateCompat so accessibility services see the
 * view as a button, toggle button, checkbox or text node. The node carries the given label and
 * state. Every bind, update and unbind is posted to the main looper, and the bindings map is only
 * touched there. bind issues a random UUID token, registers a weak reference under it and reports
 * the outcome as JSON. update and unbind look bindings up by that token. A Binding records the
 * view's original description, importance and focusability, and restores them when it closes,
 * including when the view detaches from its window.
 */
package uts.sdk.modules.ixvanorAccessibility

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.json.JSONObject

internal object NativeSemantics {
  private val main = Handler(Looper.getMainLooper())
  /**
   * Entries are weak and are removed on close, so this map never keeps a Binding alive by itself.
   */
  private val bindings = mutableMapOf<String, WeakReference<Binding>>()

  @JvmStatic
  fun isInteractive(view: View): Boolean {
    val delegate = ViewCompat.getAccessibilityDelegate(view)
    val binding = delegate as? Binding
    // visibleText uses this check to skip text of nested views bound with any role other than
    // "text".
    return binding != null && !binding.closed && binding.role != "text"
  }

  @JvmStatic
  fun bind(
    view: View,
    label: String,
    role: String,
    enabled: Boolean,
    selected: Boolean,
    checked: Boolean,
    readLabel: () -> String,
    activate: () -> Unit,
    done: (String) -> Unit
  ) {
    // The done callback is invoked from the main thread for refusals as well as successes.
    main.post {
      bindOnMain(view, role, label, enabled, selected, checked, readLabel, activate, done)
    }
  }

  @JvmStatic
  fun update(token: String, label: String, enabled: Boolean, selected: Boolean, checked: Boolean, done: (Boolean) -> Unit) {
    main.post {
      val binding = bindings[token]?.get()
      val view = binding?.host?.get()
      // A binding that has been collected, lost its view, been closed or had its delegate replaced
      // is treated as stale; it is closed if still reachable and false is reported.
      if (binding == null || view == null || binding.closed
          || ViewCompat.getAccessibilityDelegate(view) !== binding) {
        binding?.close()
        done(false)
        return@post
      }
      // Computed before the fields are overwritten, so it compares against the previous state.
      val changed = binding.label != label
        || binding.enabled != enabled
        || binding.selected != selected
        || binding.checked != checked
      binding.label = label
      binding.enabled = enabled
      binding.selected = selected
      binding.checked = checked
      val description = binding.currentLabel()
      // A blank label ends the binding for good; the token will fail on every later update.
      if (description.isBlank()) {
        binding.close()
        done(false)
        return@post
      }
      // A reinstall also happens without field changes when visible text moved. For example, a
      // blank label with text going from "Save" to "Saved" leaves changed false, but the
      // description differs.
      if (changed || binding.installedDescription != description) {
        view.contentDescription = description
        binding.installedDescription = description
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
      }
      done(true)
    }
  }

  @JvmStatic
  fun unbind(token: String) {
    main.post {
      // close also removes the token, so removing it first here is harmless.
      bindings.remove(token)?.get()?.close()
    }
  }

  private fun bindOnMain(
    view: View,
    role: String,
    label: String,
    enabled: Boolean,
    selected: Boolean,
    checked: Boolean,
    readLabel: () -> String,
    activate: () -> Unit,
    done: (String) -> Unit
  ) {
    fun refuse(status: String) {
      done(JSONObject().put("status", status).put("token", "").toString())
    }

    // The checks run in a fixed order, so only the first failing one decides the status:
    // not-ready, unsupported, delegate-owned or unlabeled.
    if (!view.isAttachedToWindow) {
      refuse("not-ready")
      return
    }
    // 仅支持以下角色。
    if (role !in setOf("button", "text", "checkbox", "togglebutton")) {
      refuse("unsupported")
      return
    }
    // 已有 delegate 的视图不接管。
    if (ViewCompat.getAccessibilityDelegate(view) != null) {
      refuse("delegate-owned")
      return
    }
    val token = UUID.randomUUID().toString()
    // Constructing the Binding snapshots the view's original state before anything below changes
    // it.
    val binding = Binding(token, view, label, role, enabled, selected, checked, readLabel, activate)
    val description = binding.currentLabel()
    if (description.isBlank()) {
      refuse("unlabeled")
      return
    }
    // The binding is registered only after the label check, so refused binds leave no entry.
    bindings[token] = WeakReference(binding)
    // 将视图暴露为可聚焦的无障碍节点。
    view.contentDescription = description
    binding.installedDescription = description
    view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    view.isFocusable = true
    ViewCompat.setAccessibilityDelegate(view, binding)
    // The attach listener lets a detach close the binding and restore the view.
    view.addOnAttachStateChangeListener(binding)
    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
    done(JSONObject().put("status", "bound").put("token", token).toString())
  }

  private class Binding(
    val token: String,
    view: View,
    var label: String,
    val role: String,
    var enabled: Boolean,
    var selected: Boolean,
    var checked: Boolean,
    var readLabel: (() -> String)?,
    var activate: (() -> Unit)?
  ) : AccessibilityDelegateCompat(), View.OnAttachStateChangeListener {
    val host = WeakReference(view)
    val originalDescription = view.contentDescription
    val originalImportance = view.importantForAccessibility
    val originalFocusable = view.isFocusable
    /**
     * Holds what this binding last wrote, so close can tell whether the current description is
     * still its own.
     */
    var installedDescription: CharSequence? = null
    var closed = false

    /**
     * A missing or throwing reader yields an empty label; after close the reader is null.
     */
    fun currentLabel(): String {
      // 显式标签优先，否则读取可见文本。
      if (label.isNotBlank()) return label
      return try {
        readLabel?.invoke()?.trim() ?: ""
      } catch (_: Exception) {
        ""
      }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
      super.onInitializeAccessibilityNodeInfo(host, info)
      if (closed) return
      val description = currentLabel()
      info.contentDescription = description
      info.className = when (role) {
        "button" -> "android.widget.Button"
        "togglebutton" -> "android.widget.ToggleButton"
        "checkbox" -> "android.widget.CheckBox"
        else -> "android.widget.TextView"
      }
      // The node is enabled only when both the bound flag and the view itself are enabled.
      info.isEnabled = enabled && host.isEnabled
      info.isSelected = selected
      val checkable = role == "checkbox" || role == "togglebutton"
      info.isCheckable = checkable
      // Checked state is reported only for the checkbox and togglebutton roles.
      info.isChecked = checkable && checked
      info.isFocusable = description.isNotBlank()
      if (description.isBlank()) {
        info.isVisibleToUser = false
      }
      // 文本角色、禁用或无标签时不可点击。
      info.isClickable = role != "text" && info.isEnabled && description.isNotBlank()
      // Any inherited click action is removed first, so the node offers a click only when it is
      // clickable.
      info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
      if (info.isClickable) {
        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
      }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
      if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
        // All other actions keep their default handling.
        return super.performAccessibilityAction(host, action, args)
      }
      if (closed || role == "text" || !enabled || currentLabel().isBlank()) return false
      // 仅在视图仍可用、已附着且可见时触发。
      if (!host.isEnabled || !host.isAttachedToWindow || !host.isShown) return false
      val rect = Rect()
      // The view must have a non-empty on-screen area; a view scrolled fully off screen returns
      // false.
      if (!host.getGlobalVisibleRect(rect) || rect.isEmpty) return false
      val click = activate ?: return false
      click.invoke()
      // Returning true tells the service the click was handled by the caller's callback.
      return true
    }

    override fun onViewAttachedToWindow(v: View) = Unit

    /**
     * Detaching closes the binding permanently; reattaching does not rebind the view.
     */
    override fun onViewDetachedFromWindow(v: View) = close()

    fun close() {
      // Closing is idempotent; repeated calls return here.
      if (closed) return
      closed = true
      activate = null
      readLabel = null
      // The token is removed even when the view has already been collected.
      bindings.remove(token)
      val host = host.get() ?: return
      host.removeOnAttachStateChangeListener(this)
      // If another delegate has taken over, that owner's view state is left untouched.
      if (ViewCompat.getAccessibilityDelegate(host) !== this) return
      host.setAccessibilityDelegate(null)
      // 只有即将撤销自己的描述时才恢复之前值；宿主后续拥有的值不能被旧 token 回滚。
      if (host.contentDescription == installedDescription) {
        host.contentDescription = originalDescription
      }
      // Importance and focusability are always restored, unlike the description.
      host.importantForAccessibility = originalImportance
      host.isFocusable = originalFocusable
      host.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
    }
  }
}
