package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage

/** Shared data of a thumbnail of the preview: one item of a v-for list, built by the engine with the list. */
class UniPreviewImagePageSharedData_VFor1(scope: UniSharedDataPage?) : UniSharedData(scope)
