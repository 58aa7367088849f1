package com.jallenex.method.core

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * Rewrites the MP4 container of an encoded video: moov before mdat (faststart) with its chunk
 * offsets moved, no udta or meta but the method tag, the source's AMVE box in the video sample
 * entry, and the LFE / LFE2 channels at the tail of a channel layout marked unused.
 */
object JallenexV2ContainerPatcher {

    data class VerifyResult(val ok: Boolean, val reason: String)

    /** A top-level box: where it starts, its whole size and its header size. */
    private class TopBox(val type: String, val pos: Long, val size: Long, val headerSize: Int)

    /**
     * A box of the moov tree. A container has its fixed fields in [prefix] and its boxes in
     * [children]; any other box keeps its body in [prefix]. [pos] is where it stood in its file.
     */
    private class Box(val type: String, var prefix: ByteArray, val children: MutableList<Box>?, val pos: Long)

    private val CONTAINERS = setOf("moov", "trak", "mdia", "minf", "stbl", "edts", "dinf", "mvex", "moof", "traf", "mfra")
    private val METADATA = setOf("udta", "meta")
    private const val TAG_TYPE = "\u00a9too"
    private const val LABEL_UNUSED = 0
    private const val LABEL_LFE = 4
    private const val LABEL_LFE2 = 37

    fun extractAmveFromMp4(file: File): ByteArray? = try {
        val moov = readMoov(file, readTopBoxes(file))
        sampleEntries(moov, "vide").flatMap { it.children.orEmpty() }.firstOrNull { it.type == "amve" }?.let { serialize(it) }
    } catch (_: Exception) {
        null
    }

    /** Marks LFE / LFE2 at the tail of each channel layout unused, in place; other files stay as they are. */
    fun neutralizeLfeTailInPlace(file: File) {
        try {
            val moov = readMoov(file, readTopBoxes(file))
            val changed = channelLayouts(moov).filter { neutralizeLfeTail(it.prefix) }
            if (changed.isEmpty()) return
            RandomAccessFile(file, "rw").use { raf ->
                for (chan in changed) {
                    raf.seek(chan.pos + 8)
                    raf.write(chan.prefix)
                }
            }
        } catch (_: Exception) {
        }
    }

    fun patchFile(encoded: File, output: File, amveBytes: ByteArray?, methodTag: String) {
        val tops = readTopBoxes(encoded)
        val moov = readMoov(encoded, tops)
        if (tops.none { it.type == "mdat" }) throw IllegalStateException("mdat tidak ditemukan")

        removeMetadata(moov)
        moov.children!!.add(Box("udta", ByteArray(0), mutableListOf(tagBox(methodTag)), -1))
        if (amveBytes != null) {
            val amve = parseBoxes(amveBytes, 0, amveBytes.size, -1, null).single()
            for (entry in sampleEntries(moov, "vide")) {
                entry.children?.removeAll { it.type == "amve" }
                entry.children?.add(amve)
            }
        }
        channelLayouts(moov).forEach { neutralizeLfeTail(it.prefix) }

        val ftyp = tops.firstOrNull { it.type == "ftyp" }
        val rest = tops.filter { it.type !in setOf("ftyp", "moov", "free", "skip", "wide") && it.type !in METADATA }
        val moovSize = serialize(moov).size.toLong()
        var next = (ftyp?.size ?: 0L) + moovSize
        val newPos = rest.associateWith { box -> next.also { next += box.size } }
        val move = { offset: Long ->
            val box = rest.firstOrNull { offset >= it.pos && offset < it.pos + it.size }
                ?: throw IllegalStateException("Offset chunk $offset di luar mdat")
            offset - box.pos + newPos.getValue(box)
        }
        moveChunkOffsets(moov, move)

        try {
            RandomAccessFile(encoded, "r").use { input ->
                output.outputStream().use { out ->
                    val channel = input.channel
                    ftyp?.let { channel.transferTo(it.pos, it.size, out.channel) }
                    out.write(serialize(moov))
                    for (box in rest) {
                        // Movie fragments and their index hold absolute offsets too.
                        if (box.type == "moof" || box.type == "mfra") {
                            val fragment = readBox(input, box)
                            moveChunkOffsets(fragment, move)
                            out.write(serialize(fragment))
                            continue
                        }
                        var done = 0L
                        while (done < box.size) done += channel.transferTo(box.pos + done, box.size - done, out.channel)
                    }
                }
            }
        } catch (e: Exception) {
            output.delete()
            throw e
        }
    }

    fun verifyV2File(file: File): VerifyResult {
        if (!file.exists() || file.length() == 0L) return VerifyResult(false, "file kosong")
        return try {
            val tops = readTopBoxes(file)
            val moovIndex = tops.indexOfFirst { it.type == "moov" }
            val mdats = tops.filter { it.type == "mdat" }
            val moov = readMoov(file, tops)
            val udta = walk(moov).filter { it.type == "udta" }.toList()
            val offsets = mutableListOf<Long>()
            moveChunkOffsets(moov) { offset -> offset.also { offsets.add(it) } }
            when {
                tops.first().type != "ftyp" -> VerifyResult(false, "ftyp bukan box pertama")
                mdats.isEmpty() -> VerifyResult(false, "mdat tidak ditemukan")
                moovIndex > tops.indexOf(mdats.first()) -> VerifyResult(false, "moov berada setelah mdat")
                moov.children.orEmpty().none { it.type == "trak" } -> VerifyResult(false, "tidak ada track")
                walk(moov).any { it.type == "meta" } || udta.size != 1 || udta[0] !in moov.children.orEmpty() ||
                    parseBoxes(udta[0].prefix, 0, udta[0].prefix.size, -1, null).map { it.type } != listOf(TAG_TYPE) ->
                    VerifyResult(false, "metadata belum bersih atau tag metode tidak ada")
                offsets.any { off -> mdats.none { off >= it.pos + it.headerSize && off < it.pos + it.size } } ->
                    VerifyResult(false, "offset chunk di luar mdat")
                else -> VerifyResult(true, "OK")
            }
        } catch (e: Exception) {
            VerifyResult(false, e.message ?: e.toString())
        }
    }

    private fun readTopBoxes(file: File): List<TopBox> = RandomAccessFile(file, "r").use { raf ->
        val boxes = mutableListOf<TopBox>()
        val length = raf.length()
        var pos = 0L
        while (pos < length) {
            if (length - pos < 8) throw IllegalStateException("Box terpotong di offset $pos")
            raf.seek(pos)
            var size = raf.readInt().toLong() and 0xffffffffL
            val type = typeName(ByteArray(4).also { raf.readFully(it) }, 0)
            var header = 8
            if (size == 1L) {
                size = raf.readLong()
                header = 16
            } else if (size == 0L) {
                size = length - pos
            }
            if (size < header || pos + size > length) throw IllegalStateException("Ukuran box $type salah di offset $pos")
            boxes.add(TopBox(type, pos, size, header))
            pos += size
        }
        if (boxes.isEmpty()) throw IllegalStateException("File MP4 kosong")
        boxes
    }

    private fun readMoov(file: File, tops: List<TopBox>): Box {
        val top = tops.firstOrNull { it.type == "moov" } ?: throw IllegalStateException("moov tidak ditemukan")
        return RandomAccessFile(file, "r").use { readBox(it, top) }
    }

    private fun readBox(raf: RandomAccessFile, top: TopBox): Box {
        val bytes = ByteArray(top.size.toInt())
        raf.seek(top.pos)
        raf.readFully(bytes)
        return parseBoxes(bytes, 0, bytes.size, top.pos, null).single()
    }

    /**
     * Parses the boxes of bytes[from, to). [handler] is the handler type of the track, read from
     * the hdlr directly in mdia, which comes before minf; the children of stsd are its sample entries.
     */
    private fun parseBoxes(
        bytes: ByteArray, from: Int, to: Int, base: Long, handler: String?, sampleEntries: Boolean = false, inMdia: Boolean = false,
    ): MutableList<Box> {
        val boxes = mutableListOf<Box>()
        var pos = from
        var trackHandler = handler
        while (pos + 8 <= to) {
            val buffer = ByteBuffer.wrap(bytes)
            var size = buffer.getInt(pos).toLong() and 0xffffffffL
            val type = typeName(bytes, pos + 4)
            var header = 8
            if (size == 1L) {
                size = buffer.getLong(pos + 8)
                header = 16
            } else if (size == 0L) {
                size = (to - pos).toLong()
            }
            if (size < header || pos + size > to) throw IllegalStateException("Ukuran box $type salah")
            val end = pos + size.toInt()
            if (inMdia && type == "hdlr" && end - pos >= header + 12) trackHandler = typeName(bytes, pos + header + 8)
            val prefixSize = when {
                sampleEntries && trackHandler == "vide" -> 78
                // Sound sample entry versions 1 and 2 carry 16 and 36 more bytes.
                sampleEntries && trackHandler == "soun" -> 28 + when (readShort(bytes, pos + header + 8)) {
                    1 -> 16
                    2 -> 36
                    else -> 0
                }
                sampleEntries -> -1
                type == "stsd" -> 8
                type in CONTAINERS -> 0
                else -> -1
            }
            boxes.add(
                if (prefixSize < 0 || header + prefixSize > end - pos) {
                    Box(type, bytes.copyOfRange(pos + header, end), null, base + pos)
                } else {
                    val children = parseBoxes(bytes, pos + header + prefixSize, end, base, trackHandler, type == "stsd", type == "mdia")
                    Box(type, bytes.copyOfRange(pos + header, pos + header + prefixSize), children, base + pos)
                }
            )
            pos = end
        }
        return boxes
    }

    private fun serialize(box: Box): ByteArray {
        val body = ByteArrayOutputStream()
        body.write(box.prefix)
        box.children?.forEach { body.write(serialize(it)) }
        val size = 8 + body.size()
        return ByteBuffer.allocate(size).putInt(size).put(box.type.toByteArray(Charsets.ISO_8859_1))
            .put(body.toByteArray()).array()
    }

    private fun walk(box: Box): Sequence<Box> = sequenceOf(box) + box.children.orEmpty().asSequence().flatMap { walk(it) }

    private fun sampleEntries(moov: Box, handler: String): List<Box> =
        walk(moov).filter { it.type == "trak" && handlerOf(it) == handler }
            .flatMap { trak -> walk(trak).filter { it.type == "stsd" }.flatMap { it.children.orEmpty() } }.toList()

    private fun handlerOf(trak: Box): String? =
        walk(trak).firstOrNull { it.type == "hdlr" && it.prefix.size >= 12 }?.let { typeName(it.prefix, 8) }

    private fun channelLayouts(moov: Box): List<Box> =
        sampleEntries(moov, "soun").flatMap { it.children.orEmpty() }.filter { it.type == "chan" }

    /**
     * chan: version and flags, layout tag, bitmap, count, then 20-byte descriptions that start with
     * their label. With layout tag 0 (use descriptions), trailing LFE / LFE2 labels become unused.
     */
    private fun neutralizeLfeTail(chan: ByteArray): Boolean {
        if (chan.size < 16) return false
        val buffer = ByteBuffer.wrap(chan)
        if (buffer.getInt(4) != 0) return false
        var index = minOf(buffer.getInt(12), (chan.size - 16) / 20) - 1
        var changed = false
        while (index >= 0 && buffer.getInt(16 + index * 20) in setOf(LABEL_LFE, LABEL_LFE2)) {
            buffer.putInt(16 + index * 20, LABEL_UNUSED)
            changed = true
            index--
        }
        return changed
    }

    private fun removeMetadata(box: Box) {
        box.children?.removeAll { it.type in METADATA }
        box.children?.forEach { removeMetadata(it) }
    }

    /** QuickTime text atom: string length, language ("und"), UTF-8 text. */
    private fun tagBox(tag: String): Box {
        val text = tag.toByteArray(Charsets.UTF_8)
        return Box(TAG_TYPE, ByteBuffer.allocate(4 + text.size).putShort(text.size.toShort())
            .putShort(0x55c4.toShort()).put(text).array(), null, -1)
    }

    /** Replaces every stco / co64 entry, tfhd base data offset and tfra moof offset by move(entry). */
    private fun moveChunkOffsets(moov: Box, move: (Long) -> Long) {
        /** Moves the 64-bit ([wide]) or 32-bit offset at [at]. */
        fun moveAt(buffer: ByteBuffer, at: Int, wide: Boolean) {
            val moved = move(if (wide) buffer.getLong(at) else buffer.getInt(at).toLong() and 0xffffffffL)
            if (wide) {
                buffer.putLong(at, moved)
            } else {
                if (moved > 0xffffffffL) throw IllegalStateException("Offset chunk melebihi 4 GiB")
                buffer.putInt(at, moved.toInt())
            }
        }
        for (box in walk(moov).filter { it.type == "stco" || it.type == "co64" }) {
            val buffer = ByteBuffer.wrap(box.prefix)
            val wide = box.type == "co64"
            val width = if (wide) 8 else 4
            val count = minOf(buffer.getInt(4).toLong() and 0xffffffffL, ((box.prefix.size - 8) / width).toLong()).toInt()
            for (i in 0 until count) moveAt(buffer, 8 + i * width, wide)
        }
        // tfhd: version and flags, track ID, then the base data offset when flag 1 is set.
        for (tfhd in walk(moov).filter { it.type == "tfhd" && it.prefix.size >= 16 && it.prefix[3].toInt() and 1 != 0 }) {
            moveAt(ByteBuffer.wrap(tfhd.prefix), 8, true)
        }
        // tfra: version and flags, track ID, the sizes of the numbers, the entry count, then entries of time and
        // moof offset (64-bit in version 1) and traf, trun and sample numbers of 1 to 4 bytes each.
        for (tfra in walk(moov).filter { it.type == "tfra" && it.prefix.size >= 16 }) {
            val buffer = ByteBuffer.wrap(tfra.prefix)
            val wide = tfra.prefix[0].toInt() == 1
            val width = if (wide) 8 else 4
            val sizes = buffer.getInt(8)
            val entry = 2 * width + (sizes shr 4 and 3) + (sizes shr 2 and 3) + (sizes and 3) + 3
            val count = minOf(buffer.getInt(12).toLong() and 0xffffffffL, ((tfra.prefix.size - 16) / entry).toLong()).toInt()
            for (i in 0 until count) moveAt(buffer, 16 + i * entry + width, wide)
        }
    }

    private fun readShort(bytes: ByteArray, at: Int): Int =
        if (at + 2 <= bytes.size) ((bytes[at].toInt() and 0xff) shl 8) or (bytes[at + 1].toInt() and 0xff) else 0

    private fun typeName(bytes: ByteArray, at: Int) = String(bytes, at, 4, Charsets.ISO_8859_1)
}
