package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage

/** Shared data of a code found in the picture: one item of a v-for list, built by the engine with the list. */
class UniScanCodePageSharedData_VFor0(scope: UniSharedDataPage?) : UniSharedData(scope)
