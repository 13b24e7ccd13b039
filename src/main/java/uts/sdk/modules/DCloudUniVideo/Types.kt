package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage

/** The element of the video component. */
class UniVideoElement(val uniPage: UniPage) : UniNativeViewElement("VIDEO")

/** What scripts hold to drive a video component. */
interface VideoContext

class VideoContextImpl(val element: UniVideoElement) : VideoContext
