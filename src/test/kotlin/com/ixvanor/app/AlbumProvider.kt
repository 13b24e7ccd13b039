package com.ixvanor.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device's MediaStore for a run: each inserted item is a file in the cache. */
class AlbumProvider : ContentProvider() {
    /** Inserted items and their display names. */
    val items = LinkedHashMap<Uri, String>()

    fun fileOf(uri: Uri) = File(context!!.cacheDir, "album/" + uri.pathSegments.joinToString("_"))

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val item = ContentUris.withAppendedId(uri, items.size + 1L)
        items[item] = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: ""
        // the item's bytes go to its file
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { fileOf(item).apply { parentFile!!.mkdirs() }.outputStream() }
        return item
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
