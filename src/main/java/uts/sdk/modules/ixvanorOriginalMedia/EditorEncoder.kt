/*
 * Supplies a Media3 Transformer with encoders for an export job given as JSON. Video is always
 * re-encoded with an H.264 encoder found by scanning the device codec list for one with surface
 * input that meets the job's profile, frame size, fps and bitrate. Audio goes to the default
 * factory. The companion lists which of baseline, main and high any surface-input H.264 encoder
 * reports. Such a profile can still fail here, because size, rate and bitrate are not checked
 * there. Job values are read only when the video encoder is requested.
 */
package uts.sdk.modules.ixvanorOriginalMedia

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.metrics.LogSessionId
import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.MediaFormatUtil
import androidx.media3.common.util.UnstableApi
import androidx.media3.transformer.Codec
import androidx.media3.transformer.DefaultCodec
import androidx.media3.transformer.DefaultEncoderFactory
import org.json.JSONArray
import org.json.JSONObject

class EditorEncoder(private val context: Context, private val job: JSONObject) :
    Codec.EncoderFactory {
    private val defaultFactory =
        DefaultEncoderFactory.Builder(context).build()

    @OptIn(UnstableApi::class)
    override fun createForVideoEncoding(format: Format, logSessionId: LogSessionId?): Codec {
        // Only these three names map to AVC profile constants; any other value throws.
        val profile = when (job.getString("profile")) {
            "baseline" -> MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
            "main" -> MediaCodecInfo.CodecProfileLevel.AVCProfileMain
            "high" -> MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
            else -> error("INVALID_EXPORT_PROFILE")
        }
        val bitrate = job.getInt("bitrate")
        // Bounds are inclusive: 500000 passes, 499999 throws with this message.
        require(bitrate in 500_000..20_000_000) { "INVALID_EXPORT_BITRATE" }
        val fps = job.getInt("fps").toFloat()
        // Pick an H.264 encoder that takes surface input and supports the requested profile, size, rate and bitrate
        val encoder = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.firstOrNull {
            // Type names match case-insensitively; a codec whose capability query throws counts as
            // unsuitable through getOrDefault.
            it.isEncoder && it.supportedTypes.any { type -> type.equals(MimeTypes.VIDEO_H264, true) } && runCatching {
                val capabilities = it.getCapabilitiesForType(MimeTypes.VIDEO_H264)
                val video = capabilities.videoCapabilities ?: return@runCatching false
                // Only the profile comparison depends on the level entry; the size, rate, bitrate
                // and surface checks are the same for every entry of one codec.
                capabilities.profileLevels.any {
                    level -> level.profile == profile
                            && video.areSizeAndRateSupported(format.width, format.height, fps.toDouble())
                            && video.bitrateRange.contains(bitrate)
                            && capabilities.colorFormats.contains(
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                    )
                }
            }.getOrDefault(false)
        } ?: error("EXPORT_CODEC_UNAVAILABLE")
        // The output Format drops the input's codec string and carries the job's frame rate and
        // average bitrate.
        val exportFormat = format.buildUpon()
            .setCodecs(null)
            .setFrameRate(fps)
            .setAverageBitrate(bitrate)
            .build()
        // On top of the Format's fields, the MediaFormat requests surface input, the chosen
        // profile, the bitrate and a key frame every 2 seconds.
        val mediaFormat = MediaFormatUtil.createMediaFormatFromFormat(exportFormat).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            setInteger(MediaFormat.KEY_PROFILE, profile)
            setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
        }
        // The false argument configures the named codec as an encoder, and null supplies no output
        // surface.
        return DefaultCodec(
            context,
            exportFormat,
            mediaFormat,
            encoder.name,
            false,
            null
        )
    }

    @OptIn(UnstableApi::class)
    override fun createForAudioEncoding(format: Format, logSessionId: LogSessionId?): Codec =
        defaultFactory.createForAudioEncoding(format, logSessionId)

    @OptIn(UnstableApi::class)
    override fun videoNeedsEncoding(): Boolean = true

    companion object {
        fun profiles(): String {
            val supported = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
                .filter(MediaCodecInfo::isEncoder)
                .flatMap {
                    // Codecs without H.264 support throw here and add no profiles.
                    runCatching {
                        val capabilities =
                            it.getCapabilitiesForType(MimeTypes.VIDEO_H264)
                        if (!capabilities.colorFormats.contains(
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                            )
                        ) return@runCatching emptyList()
                        capabilities.profileLevels.map(MediaCodecInfo.CodecProfileLevel::profile)
                    }.getOrDefault(emptyList())
                }.toSet()
            // The output is a JSON array string in fixed order. For example, it is
            // ["baseline","main"] when no surface-input encoder reports high, and it can be empty.
            return JSONArray(
                listOf(
                    "baseline" to MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
                    "main" to MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
                    "high" to MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                ).filter {
                    supported.contains(it.second)
                }.map { it.first }
            ).toString()
        }
    }
}
