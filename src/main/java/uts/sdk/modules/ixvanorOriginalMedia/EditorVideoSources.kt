package uts.sdk.modules.ixvanorOriginalMedia

import android.content.Context
import org.json.JSONObject

/**
 * A session's video sources. Jobs are installed as validated: the sources are the local files the
 * job names, so nothing is prepared and nothing needs freeing.
 */
class EditorVideoSources(@Suppress("UNUSED_PARAMETER") context: Context) {
    fun prepare(job: JSONObject): JSONObject = job

    fun close() {}
}
