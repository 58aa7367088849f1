package com.jallenex.method.core

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import com.jallenex.method.util.FileUtils
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Stateless object, so every call to process works only with its own temp file and meta.
 */
object V2Engine {

    /**
     * Values read by buildFfmpegArgs, executeFfmpegAttempt and patchFile. fpsArg is a rational
     * string usable by "-r". hdrMode is one of "sdr", "hlg" or "pq". durationMs is at least 1000.
     * canCopyAudio needs both an MP4-family container and AAC audio.
     */
    data class SourceMeta(
        val fpsArg: String,
        val targetBitrateKbps: Int,
        val hdrMode: String,
        val durationMs: Long,
        val canCopyAudio: Boolean,
        val amveBytes: ByteArray?,
    )

    /**
     * Turns a frame rate string into numerator and denominator, or returns null when it cannot.
     * For example, "30000/1001" gives (30000, 1001) and "29.97" gives (29970, 1000). "0/0", "a/b",
     * "1" and "" all give null.
     */
    private fun parseFraction(raw: String?): Pair<Long, Long>? {
        val value = raw?.trim().orEmpty()
        if (value.contains('/')) {
            val parts = value.split('/')
            if (parts.size != 2) return null
            val n = parts[0].trim().toLongOrNull() ?: return null
            val d = parts[1].trim().toLongOrNull() ?: return null
            // Both parts must be positive, so a zero or negative denominator never reaches the
            // division done by the caller.
            return if (n > 0L && d > 0L) Pair(n, d) else null
        }

        val asDouble = value.toDoubleOrNull() ?: return null
        // Plain numbers of 1.0 or below are rejected, which matches the caller's rule that treats
        // rates of 1 fps or less as unusable.
        if (asDouble <= 1.0) return null
        return Pair((asDouble * 1000.0).roundToInt().toLong(), 1000L)
    }

    /**
     * Starts from fixed defaults and lets each probe overwrite only what it can read. Any
     * exception from either probe is swallowed, so a file that cannot be probed still yields a
     * SourceMeta built from the defaults.
     */
    private fun probeSource(inputFile: File): SourceMeta {
        val session = try {
            FFprobeKit.getMediaInformation(inputFile.absolutePath)
        } catch (_: Exception) {
            null
        }

        var fpsArg = "60000/1001"
        var estimatedBps = 12_000_000L
        var hdrMode = "sdr"
        var durationMs = 0L
        var isMp4Family = false
        var hasAudioCodec = false
        var aacAudio = false

        // A missing session or missing media information leaves every default in place.
        val info = session?.mediaInformation
        if (info != null) {
            try {
                val fmt = (info.format ?: "").lowercase()
                // The format name is matched by substring because FFprobe can report a
                // comma-separated list such as "mov,mp4,m4a,3gp".
                isMp4Family = fmt.contains("mp4") || fmt.contains("mov") || fmt.contains("m4a") || fmt.contains("3gp")
                val audioStream = info.streams?.firstOrNull { it.type?.equals("audio", ignoreCase = true) == true }
                val audioCodec = audioStream?.codec?.lowercase().orEmpty()
                hasAudioCodec = audioCodec.isNotEmpty()
                aacAudio = audioCodec == "aac"
                // FFprobe gives duration in seconds as text. For example, "12.5" becomes 12500 ms,
                // while zero, negative or unparsable values stay at 0 for the extractor to fill.
                durationMs = info.duration?.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { (it * 1000.0).toLong() } ?: 0L

                val videoStream = info.streams?.firstOrNull { it.type?.equals("video", ignoreCase = true) == true }
                if (videoStream == null) {
                    fpsArg = "60000/1001"
                    estimatedBps = 12_000_000L
                    hdrMode = "sdr"
                } else {
                    // The average rate is preferred and the real rate is used only when the
                    // average cannot be parsed.
                    val fps = parseFraction(videoStream.averageFrameRate) ?: parseFraction(videoStream.realFrameRate)
                    fpsArg = if (fps == null) {
                        "60000/1001"
                    } else {
                        val decimal = fps.first.toDouble() / fps.second.toDouble()
                        // Rates of 59.995 fps or more are replaced by 60000/1001. For example,
                        // 60/1 becomes 60000/1001, while 30000/1001 (29.97) passes through
                        // unchanged, as does 60000/1001 itself (59.94).
                        if (decimal >= 59.995 || decimal <= 1.0) "60000/1001" else "${fps.first}/${fps.second}"
                    }

                    // The stream bitrate is used first, then the container bitrate. A value of
                    // 100,000 bps or below is treated as absent.
                    val bitrateBps = videoStream.bitrate?.toLongOrNull()
                        ?: info.bitrate?.toLongOrNull()
                    val fileLength = inputFile.length()
                    estimatedBps = if (bitrateBps != null && bitrateBps > 100_000L) {
                        bitrateBps
                    } else if (durationMs > 0L && fileLength > 0L) {
                        ((fileLength * 0.96 * 8.0) / (durationMs / 1000.0)).roundToLong().let { est ->
                            if (est <= 100_000L) 12_000_000L else est
                        }
                    } else {
                        12_000_000L
                    }

                    // Reads the raw FFprobe stream property, because HDR is chosen from the
                    // transfer characteristic alone.
                    val colorTrc = (videoStream.getStringProperty("color_transfer") ?: "").lowercase()
                    hdrMode = when {
                        colorTrc.contains("arib-std-b67") -> "hlg"
                        colorTrc.contains("smpte2084") -> "pq"
                        else -> "sdr"
                    }
                }
            } catch (_: Exception) {
            }
        }

        // The second probe only fills gaps. AAC is checked here only if FFprobe found no audio
        // codec, HDR only while still "sdr", and duration only while still unknown.
        var extractor: MediaExtractor? = null
        try {
            extractor = MediaExtractor()
            extractor.setDataSource(inputFile.absolutePath)
            for (i in 0 until extractor.trackCount) {
                val fmt: MediaFormat = extractor.getTrackFormat(i)
                val mime = fmt.getString(MediaFormat.KEY_MIME) ?: ""
                if (!hasAudioCodec && mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC, ignoreCase = true)) {
                    aacAudio = true
                    // An AAC track skips the video checks below.
                    continue
                }
                if (!mime.startsWith("video/")) continue

                if (hdrMode == "sdr" && fmt.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
                    when (fmt.getInteger(MediaFormat.KEY_COLOR_TRANSFER)) {
                        MediaFormat.COLOR_TRANSFER_HLG -> hdrMode = "hlg"
                        MediaFormat.COLOR_TRANSFER_ST2084 -> hdrMode = "pq"
                    }
                }

                if (durationMs <= 0L && fmt.containsKey(MediaFormat.KEY_DURATION)) {
                    // MediaFormat durations are in microseconds, so dividing by 1000 gives
                    // milliseconds.
                    durationMs = fmt.getLong(MediaFormat.KEY_DURATION) / 1000L
                }
            }
        } catch (_: Exception) {
        } finally {
            try {
                extractor?.release()
            } catch (_: Exception) {
            }
        }

        // Scales the source rate and clamps it to 6000–15000 kbps. For example, 8,000,000 bps
        // gives 7016, 20,000,000 gives 17540 and is clamped to 15000, and 5,000,000 gives 4385 and
        // is raised to 6000.
        val bitrateKbps = (estimatedBps * 0.877 / 1000.0).roundToInt().coerceIn(6000, 15000)

        return SourceMeta(
            fpsArg = fpsArg,
            targetBitrateKbps = bitrateKbps,
            hdrMode = hdrMode,
            durationMs = durationMs.coerceAtLeast(1000L),
            canCopyAudio = isMp4Family && aacAudio,
            amveBytes = JallenexV2ContainerPatcher.extractAmveFromMp4(inputFile),
        )
    }

    /**
     * Tags the output with the color description matching hdrMode. Only the HDR cases also pass
     * the same values to libx264 through -x264-params, and every unknown mode falls back to
     * BT.709.
     */
    private fun buildColorArgs(hdrMode: String): List<String> {
        return when (hdrMode) {
            "hlg" -> listOf(
                "-color_primaries", "bt2020",
                "-color_trc", "arib-std-b67",
                "-colorspace", "bt2020nc",
                "-color_range", "tv",
                "-x264-params", "colorprim=bt2020:transfer=arib-std-b67:colormatrix=bt2020nc",
            )
            "pq" -> listOf(
                "-color_primaries", "bt2020",
                "-color_trc", "smpte2084",
                "-colorspace", "bt2020nc",
                "-color_range", "tv",
                "-x264-params", "colorprim=bt2020:transfer=smpte2084:colormatrix=bt2020nc",
            )
            else -> listOf(
                "-color_primaries", "bt709",
                "-color_trc", "bt709",
                "-colorspace", "bt709",
                "-color_range", "tv",
            )
        }
    }

    /**
     * audioFilter is ignored when copyAudio is true, and with neither set, audio is re-encoded to
     * 128k stereo 48 kHz AAC.
     */
    private fun buildFfmpegArgs(
        inputFile: File,
        outputFile: File,
        meta: SourceMeta,
        audioFilter: String? = null,
        copyAudio: Boolean = false,
    ): Array<String> {
        val args = mutableListOf(
            "-y", "-i", inputFile.absolutePath,
            "-map", "0:v:0",
            "-map", "0:a:0?",
            "-sn",
            "-dn",
            "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
            "-c:v", "libx264",
            "-preset", "faster",
            "-profile:v", "high",
            "-level", "4.2",
            "-threads", "4",
            "-r", meta.fpsArg,
            "-b:v", "${meta.targetBitrateKbps}k",
            "-pix_fmt", "yuv420p",
            "-tag:v", "avc1",
        ).apply {
            addAll(buildColorArgs(meta.hdrMode))
            if (copyAudio) {
                addAll(listOf("-c:a", "copy"))
            } else {
                if (!audioFilter.isNullOrBlank()) {
                    addAll(listOf("-af", audioFilter))
                }
                addAll(listOf("-c:a", "aac", "-b:a", "128k", "-ar", "48000", "-ac", "2"))
            }
            addAll(listOf("-max_muxing_queue_size", "4096"))
            addAll(listOf("-avoid_negative_ts", "make_zero"))
            // Drops all global metadata and chapters from the input, so the output carries only
            // what FFmpeg and the patcher write.
            addAll(listOf("-map_metadata", "-1", "-map_chapters", "-1"))
            add(outputFile.absolutePath)
        }
        return args.toTypedArray()
    }

    /**
     * Builds the exception message. It keeps the last 12 non-empty log lines that match a failure
     * keyword, or the last 12 lines if none match. The result is trimmed to its last 1400
     * characters and prefixed with the return code. process also searches this text for
     * audio-related words.
     */
    private fun extractFfmpegFailureSummary(session: FFmpegSession): String {
        val logs = session.getAllLogsAsString(4000).orEmpty()
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()
        val important = logs.filter {
            val lower = it.lowercase()
            lower.contains("error") ||
                lower.contains("invalid") ||
                lower.contains("not supported") ||
                lower.contains("too many packets") ||
                lower.contains("no space") ||
                lower.contains("enoent") ||
                lower.contains("no such file") ||
                lower.contains("permission denied") ||
                lower.contains("non-monotonic") ||
                lower.contains("conversion failed") ||
                lower.contains("failed") ||
                lower.contains("unable") ||
                lower.contains("cannot")
        }
        return (if (important.isNotEmpty()) important.takeLast(12)
        else logs.takeLast(12))
            .joinToString("\n")
            .takeLast(1400)
            .let { "FFmpeg V2 gagal (code=${session.returnCode}): $it" }
    }

    /**
     * Runs one FFmpeg invocation asynchronously but blocks the calling thread on the latch until
     * the completion callback stores the session. It therefore always returns a finished session.
     */
    private fun executeFfmpegAttempt(
        args: Array<String>,
        durationMs: Long,
        onProgress: (Int, String) -> Unit,
    ): FFmpegSession {
        val latch = CountDownLatch(1)
        val finishedSession = AtomicReference<FFmpegSession>()
        // Starts at 10 so reported progress only rises, and each retry restarts from the same
        // floor.
        var lastPct = 10

        FFmpegKit.executeWithArgumentsAsync(
            args,
            { session ->
                finishedSession.set(session)
                latch.countDown()
            },
            { },
            { stats ->
                val timeMs = stats.time
                if (durationMs > 0 && timeMs > 0) {
                    val fraction = (timeMs.toDouble() / durationMs.toDouble()).coerceIn(0.0, 1.0)
                    // Maps encode time onto 10–86 percent. For example, 30,000 ms into a 60,000 ms
                    // source gives 10 + 0.5 × 76 = 48. A callback fires only when the percentage
                    // grows.
                    val pct = (10 + (fraction * 76.0).toInt()).coerceIn(10, 86)
                    if (pct > lastPct) {
                        lastPct = pct
                        onProgress(pct, "Encoding H.264 High@L4.2... $pct%")
                    }
                }
            },
        )

        latch.await()
        return finishedSession.get()
    }

    /**
     * Blocks until encoding, patching and verification finish. Any failure throws
     * IllegalStateException after the temp file is removed.
     */
    fun process(context: Context, inputFile: File, outputFile: File, onProgress: (Int, String) -> Unit) {
        onProgress(4, "Analisa metadata HDR, FPS & AMVE...")

        // Runs before probing, so the probe sees the input as modified in place.
        JallenexV2ContainerPatcher.neutralizeLfeTailInPlace(inputFile)

        val meta = probeSource(inputFile)
        val tmpDir = FileUtils.getWorkDir(context)
        // The timestamp makes the name distinct for each run in the shared work directory.
        val encodedFile = File(tmpDir, "v2_enc_${System.currentTimeMillis()}.mp4")

        try {
            onProgress(10, "Encoding H.264 High@L4.2 (V2)...")
            val baseArgs = buildFfmpegArgs(inputFile, encodedFile, meta)
            var session = executeFfmpegAttempt(baseArgs, meta.durationMs, onProgress)

            if (!ReturnCode.isSuccess(session.returnCode)) {
                val firstFailure = extractFfmpegFailureSummary(session)
                // A retry is tried only when the failure text names resampling, LFE or
                // channel-layout problems. Other failures go straight to the exception below.
                val looksLikeAudioFilter = firstFailure.contains("SWR", ignoreCase = true) ||
                    firstFailure.contains("LFE", ignoreCase = true) ||
                    firstFailure.contains("aresample", ignoreCase = true) ||
                    firstFailure.contains("channel layout", ignoreCase = true) ||
                    firstFailure.contains("reinitializing filters", ignoreCase = true)

                if (looksLikeAudioFilter) {
                    try {
                        // The partial output from the failed attempt is removed before FFmpeg
                        // writes the same path again.
                        if (encodedFile.exists()) encodedFile.delete()
                    } catch (_: Exception) {
                    }

                    onProgress(12, "Menyesuaikan layout audio & mengulang encode V2...")
                    // Second attempt with audio forced to a stereo channel map.
                    session = executeFfmpegAttempt(
                        buildFfmpegArgs(
                            inputFile,
                            encodedFile,
                            meta,
                            audioFilter = "channelmap=channel_layout=stereo",
                        ),
                        meta.durationMs,
                        onProgress,
                    )

                    // Third attempt, copying audio untouched, which is only reachable after the
                    // stereo retry fails and only for AAC in an MP4-family source.
                    if (!ReturnCode.isSuccess(session.returnCode) && meta.canCopyAudio) {
                        try {
                            if (encodedFile.exists()) encodedFile.delete()
                        } catch (_: Exception) {
                        }
                        session = executeFfmpegAttempt(
                            buildFfmpegArgs(
                                inputFile,
                                encodedFile,
                                meta,
                                copyAudio = true,
                            ),
                            meta.durationMs,
                            onProgress,
                        )
                    }
                }
            }

            if (!ReturnCode.isSuccess(session.returnCode)) {
                throw IllegalStateException(extractFfmpegFailureSummary(session))
            }

            // Anything under 1 KiB is treated as an empty encode, even if FFmpeg reported success.
            if (!encodedFile.exists() || encodedFile.length() < 1024L) {
                throw IllegalStateException("File sementara hasil encode V2 kosong.")
            }

            onProgress(90, "FastStart + Clean Metadata + In-Place LFE+LFE2 Tail...")
            // The AMVE bytes taken from the source during probing are handed to the patcher along
            // with the encode.
            JallenexV2ContainerPatcher.patchFile(encodedFile, outputFile, meta.amveBytes, "Jallenex Method V2")
            
            onProgress(96, "Memverifikasi struktur MP4 Method V2...")
            val verify = JallenexV2ContainerPatcher.verifyV2File(outputFile)
            // A failed check removes the output file, so the caller never sees an output that did
            // not pass verifyV2File.
            if (!verify.ok) {
                try {
                    if (outputFile.exists()) outputFile.delete()
                } catch (_: Exception) {
                }
                throw IllegalStateException("Verifikasi output Method V2 gagal: ${verify.reason}")
            }

            onProgress(100, "Selesai! Video Method V2 siap diupload.")
        } finally {
            try {
                if (encodedFile.exists()) encodedFile.delete()
            } catch (_: Exception) {
            }
        }
    }
}
