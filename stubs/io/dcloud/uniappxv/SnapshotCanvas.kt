// Stand-in for the host engine: the canvas a backdrop snapshot is drawn with. Not the real host.
package io.dcloud.uniappxv

import android.graphics.Bitmap
import android.graphics.Canvas

class SnapshotCanvas(bitmap: Bitmap) : Canvas(bitmap)
