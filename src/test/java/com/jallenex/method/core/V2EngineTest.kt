/*
 * Robolectric tests of V2Engine.process end to end, using the machine's ffmpeg. A good input must
 * come out with ftyp, moov and mdat in that order, H.264 and AAC, the V2 encoder tag, and no
 * "Source Title" text. It must also pass verifyV2File, and its progress must end at 100. Empty or
 * non-video input must throw with the input's name and leave no output. Neither case may leave
 * v2_enc_ temporary files in the work directory.
 */
package com.jallenex.method.core

import org.robolectric.RuntimeEnvironment
import com.jallenex.method.Fixtures
import com.jallenex.method.util.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class V2EngineTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun processEncodesPatchesAndVerifies() {
        val source = Fixtures.mp4(tmp.root.resolve("source.mp4"))
        val output = tmp.root.resolve("out.mp4")
        val progress = mutableListOf<Int>()

        V2Engine.process(context, source, output) { pct, _ -> progress.add(pct) }

        assertEquals(listOf("ftyp", "moov", "mdat"), topLevelTypes(output))
        // The probe text is passed as each assertion's message, so a failure shows what ffprobe
        // saw.
        val probe = Fixtures.probe(output)
        assertTrue(probe, probe.contains("codec_name=h264") && probe.contains("codec_name=aac"))
        assertTrue(probe, probe.contains("TAG:encoder=Jallenex Method V2"))
        assertFalse(probe, probe.contains("Source Title"))
        assertTrue(JallenexV2ContainerPatcher.verifyV2File(output).ok)
        assertEquals(100, progress.last())
        // Temporary encode files must be removed after success.
        assertTrue(FileUtils.getWorkDir(context).listFiles()!!.none { it.name.startsWith("v2_enc_") })
    }

    @Test
    fun brokenOrEmptyInputFailsWithItsReasonAndLeavesNoOutput() {
        for (input in listOf(tmp.newFile("empty.mp4"), tmp.newFile("broken.mp4").apply { writeText("not a video") })) {
            val output = tmp.root.resolve("out_${input.name}")
            try {
                V2Engine.process(context, input, output) { _, _ -> }
                // fail throws AssertionError, which the IllegalStateException catch does not
                // swallow.
                fail("no error for ${input.name}")
            } catch (e: IllegalStateException) {
                assertTrue(e.message, e.message!!.startsWith("FFmpeg V2 gagal (code=") && e.message!!.contains(input.name))
            }
            // A failed run must leave no partial output.
            assertFalse(output.exists())
            assertTrue(FileUtils.getWorkDir(context).listFiles()!!.none { it.name.startsWith("v2_enc_") })
        }
    }

    companion object {
        /**
         * Walks the top-level boxes: a big-endian 4-byte size, then a 4-byte type, then a jump by
         * size. Example: ftyp of size 32 at 0 puts the next box at 32. The walk stops once fewer
         * than 8 bytes remain.
         */
        fun topLevelTypes(file: File): List<String> {
            val bytes = file.readBytes()
            val types = mutableListOf<String>()
            var pos = 0
            while (pos + 8 <= bytes.size) {
                val size = java.nio.ByteBuffer.wrap(bytes, pos, 4).int
                types.add(String(bytes, pos + 4, 4, Charsets.ISO_8859_1))
                pos += size
            }
            return types
        }
    }
}
