package com.jallenex.method

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import org.robolectric.Shadows.shadowOf
import java.io.File

object Fixtures {
    /** A one-second H.264 + AAC MP4 with a title, moov after mdat, made by Debian's ffmpeg. */
    fun mp4(file: File, vararg extra: String): File {
        val command = listOf(
            "ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30",
            "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1", "-c:v", "libx264", "-c:a", "aac",
            "-metadata", "title=Source Title", *extra, file.absolutePath,
        )
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { log }
        return file
    }

    /** Puts in place the state that a successful activation leaves: expiry [days] days ahead, checked now. */
    fun activatedLicence(context: Context, days: Int) {
        val now = System.currentTimeMillis()
        context.getSharedPreferences("jallenex_license_prefs", Context.MODE_PRIVATE).edit()
            .putLong("license_expiry_time", now + days * 86_400_000L + 3_600_000L)
            .putLong("license_last_check", now)
            .commit()
    }

    /** Runs the main looper until [done] holds, while background work goes on. */
    fun idleUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** FileProvider keeps its roots in a static map, while Robolectric gives each test its own data folder. */
    fun forgetFileProviderRoots() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    /** ffprobe's view of a file: format and stream entries, one "key=value" a line. */
    fun probe(file: File): String {
        val process = ProcessBuilder(
            "ffprobe", "-v", "error", "-show_entries", "format=format_name:format_tags:stream=codec_name",
            "-of", "default=noprint_wrappers=1", file.absolutePath,
        ).redirectErrorStream(true).start()
        return process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }
}
