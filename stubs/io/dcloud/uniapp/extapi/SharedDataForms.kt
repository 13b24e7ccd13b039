// Stand-in for the host engine: the call forms compiled components use for the base's members
// (`get_page()` beside the `_page` property, `setId` beside the `id` property). Not the real host.
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent

fun UniSharedDataComponent.get_page(): UniPage = _page

fun UniElement.setId(id: String) {
    this.id = id
}
