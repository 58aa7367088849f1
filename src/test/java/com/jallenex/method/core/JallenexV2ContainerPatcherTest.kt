/*
 * Tests of JallenexV2ContainerPatcher on real encoded files, checking its output with ffmpeg
 * itself. Each patch must leave the decoded video unchanged, compared as an MD5 of the decoded
 * frames. The tests cover faststart on plain and fragmented files, an amve box on both mp4 and
 * mov, the LFE step on a stereo file, and verifyV2File on unpatched, truncated and missing files.
 */
package com.jallenex.method.core

import com.jallenex.method.Fixtures
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class JallenexV2ContainerPatcherTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val patcher = JallenexV2ContainerPatcher

    /** What ffmpeg decodes from the file's video, as one MD5; [input] are options for reading it. */
    private fun videoMd5(file: java.io.File, vararg input: String): String {
        // Options in input go before -i, so they change how the file is read; -map 0:v hashes only
        // video streams, and -f md5 - prints one hash to stdout.
        val process = ProcessBuilder("ffmpeg", "-v", "error", *input, "-i", file.absolutePath, "-map", "0:v", "-f", "md5", "-")
            .redirectErrorStream(true).start()
        // All output is read before waitFor, so a full pipe cannot stall ffmpeg; errors are merged
        // in, so a failed decode changes the compared text.
        return process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }

    @Test
    fun faststartMovesMoovAndItsChunkOffsets() {
        val source = Fixtures.mp4(tmp.root.resolve("source.mp4"))
        val output = tmp.root.resolve("out.mp4")
        // The third box of the fixture is mdat, so moov really has to move ahead of the media
        // data.
        assertEquals("mdat", V2EngineTest.topLevelTypes(source)[2])

        patcher.patchFile(source, output, null, "Jallenex Method V1")

        assertEquals(listOf("ftyp", "moov", "mdat"), V2EngineTest.topLevelTypes(output))
        // Equal hashes show the chunk offsets were shifted along with moov; stale offsets would
        // decode other bytes.
        assertEquals(videoMd5(source), videoMd5(output))
        assertEquals(true, patcher.verifyV2File(output).ok)

        // Fragments (tfhd) and their index (tfra) hold absolute offsets too; seeking goes through the index.
        val fragmented = Fixtures.mp4(tmp.root.resolve("fragmented.mp4"), "-g", "10", "-movflags", "frag_keyframe+empty_moov")
        patcher.patchFile(fragmented, output, null, "Jallenex Method V1")
        assertEquals(videoMd5(fragmented), videoMd5(output))
        // Seeking to 0.5 s through the mfra index reads tfra offsets, so an offset left unshifted
        // would change this hash.
        val seek = arrayOf("-use_mfra_for", "dts", "-ss", "0.5")
        assertEquals(videoMd5(fragmented, *seek), videoMd5(output, *seek))
    }

    @Test
    fun amveIsPutBackOnlyWhenGiven() {
        // Compared byte for byte below, so extraction must return exactly what was passed in.
        val amve = byteArrayOf(0, 0, 0, 14, 'a'.code.toByte(), 'm'.code.toByte(), 'v'.code.toByte(), 'e'.code.toByte(), 0, 0, 0x13, -0x78, 0, 50)
        // QuickTime files hold a second hdlr in minf, which must not hide the sample entries.
        for (ext in listOf("mp4", "mov")) {
            val source = Fixtures.mp4(tmp.root.resolve("source.$ext"))
            val withAmve = tmp.root.resolve("amve.$ext")
            val without = tmp.root.resolve("plain.$ext")

            patcher.patchFile(source, withAmve, amve, "Jallenex Method V2")
            patcher.patchFile(source, without, null, "Jallenex Method V2")

            assertArrayEquals(amve, patcher.extractAmveFromMp4(withAmve))
            assertNull(patcher.extractAmveFromMp4(without))
            // Adding the box must not change the decoded video.
            assertEquals(videoMd5(source), videoMd5(withAmve))
        }
    }

    @Test
    fun fileWithoutLfeTailIsLeftAlone() {
        // Two audio channels means no LFE channel, so the file must stay byte-identical.
        val source = Fixtures.mp4(tmp.root.resolve("source.mov"), "-ac", "2")
        val before = source.readBytes()

        patcher.neutralizeLfeTailInPlace(source)

        assertArrayEquals(before, source.readBytes())
    }

    @Test
    fun verifyRejectsMdatBeforeMoovAndBrokenFiles() {
        val source = Fixtures.mp4(tmp.root.resolve("source.mp4"))
        // The unpatched fixture still has mdat first, so verify fails with the moov-after-mdat
        // reason.
        assertEquals(JallenexV2ContainerPatcher.VerifyResult(false, "moov berada setelah mdat"), patcher.verifyV2File(source))

        // Dropping the last 100 bytes leaves a box running past the end; verify must return not ok
        // for it and for a missing file.
        val truncated = tmp.root.resolve("truncated.mp4").apply { writeBytes(source.readBytes().copyOf(source.length().toInt() - 100)) }
        assertFalse(patcher.verifyV2File(truncated).ok)
        assertFalse(patcher.verifyV2File(tmp.root.resolve("missing.mp4")).ok)
    }
}
