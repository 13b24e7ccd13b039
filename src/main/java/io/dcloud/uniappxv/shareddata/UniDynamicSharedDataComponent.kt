/*
 * Backs a shared-data component whose fields, flags and render output live in a
 * UniDynamicSharedDataState built from the dynamic options. Writes enter through _setData. When
 * the state reports a change, the field's key is queued as a job. Reads, flag lookups, text layout
 * creation and rendering all delegate to that same state. The three host bindings are built lazily
 * around this instance.
 */
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataState
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.normalizeTemplateRenderElementBlock
import io.dcloud.uniappxv.vue.dynamic_adapter.normalizeTemplateRenderNativeViewBlock

open class UniDynamicSharedDataComponent(
    override var _scope: UniSharedDataPage?,
    val dynamicOptions: UniDynamicSharedDataComponentOptions
) : UniSharedDataComponent(_scope, dynamicOptions.toSharedDataComponentOptions()), IUniDynamicSharedData {
    /**
     * Built during construction. The also block registers field keys for every field the class
     * definition counts, and the !! lookup in _setData relies on those chunks existing.
     */
    private val dynamicState = UniDynamicSharedDataState(
        this,
        dynamicStateOptions(dynamicOptions)
    ).also {
        ensureUniDynamicSharedDataFieldKeys(it.classDefinition.fieldCount)
    }
    /**
     * Each binding is created on its first resolve call, and the same instance is returned after
     * that.
     */
    private val kotlinElementHostBindings: ITemplateRenderKotlinElementHostBindings by lazy {
        createTemplateRenderKotlinElementHostBindings(this)
    }
    private val nativeViewHostBindings: ITemplateRenderNativeViewHostBindings by lazy {
        createTemplateRenderNativeViewHostBindings(this)
    }
    private val textLayoutHostBindings: ITemplateRenderTextLayoutHostBindings by lazy {
        createTemplateRenderTextLayoutHostBindings(this)
    }

    /**
     * Reactive tracking is keyed on this component instance itself.
     */
    override fun getReactiveTrackTarget(): Any? {
        return this
    }

    override fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings? {
        return kotlinElementHostBindings
    }

    override fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings? {
        return nativeViewHostBindings
    }

    override fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings? {
        return textLayoutHostBindings
    }

    /**
     * checkNotNull throws IllegalStateException, naming all three ids, when the state returns null
     * for this fid, eid and nodeId.
     */
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        checkNotNull(dynamicState.createTextLayout(fid, eid, nodeId)) {
            "Dynamic textLayout metadata not found: " +
                "fid=$fid, eid=$eid, nodeId=$nodeId"
        }
    }

    /**
     * The state's raw element block passes through the adapter's normalize step before the caller
     * sees it.
     */
    override fun _renderKotlinElement(): Any? {
        return normalizeTemplateRenderElementBlock(dynamicState.renderKotlinElement())
    }

    override fun _renderNativeView(): Any? {
        return normalizeTemplateRenderNativeViewBlock(dynamicState.renderNativeView())
    }

    /**
     * Inherited flags are cleared first, then the dynamic state's own flag groups.
     */
    override fun _resetFlags() {
        super._resetFlags()
        dynamicState.resetFlags()
    }

    /**
     * Jobs are queued only when setField returns true. For example, fieldId 300 reads chunk 300
     * ushr 8 = 1 at index 300 and 0xff = 44.
     */
    open fun _setData(fieldId: Int, value: Any?) {
        if (dynamicState.setField(fieldId, value)) {
            // Field keys are stored in chunks of 256: high bits pick the chunk, low byte the key.
            _queueJobs(uniDynamicSharedDataFieldKeyChunks[fieldId ushr 8]!![fieldId and 0xff])
        }
    }

    override fun getField(fieldId: Int): Any? {
        return dynamicState.getField(fieldId)
    }

    override fun getFlag(flagGroupId: Int): Int {
        return dynamicState.getFlag(flagGroupId)
    }

    /**
     * Reports the inherited get_flatten value.
     */
    override fun getFlatten(): Int {
        return get_flatten()
    }
}
