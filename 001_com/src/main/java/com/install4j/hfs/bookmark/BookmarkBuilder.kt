/*
 * BookmarkBuilder gathers facts about one HfsEntry and its HfsVolume into a map from integer keys
 * to values, then writes them as a little-endian binary record that starts with a "book"
 * signature. The constructor walks the entry's path, looks up each ancestor on the volume for its
 * node id and fills the map once, so toBytes can be called any number of times. toBytes sends each
 * value through writeValue, which returns the next free offset, so records lie back to back and
 * their start offsets feed a table of contents sorted by key. A flag picks a 56-byte or a 48-byte
 * header.
 */
package com.install4j.hfs.bookmark

import com.welneria.internal.io.ExcludeMatcher
import com.google.common.io.LittleEndianDataOutputStream
import com.install4j.dmg.dsstore.NameUuidFactory
import com.install4j.hfs.volume.HfsEntry
import com.install4j.hfs.volume.HfsVolume
import java.io.ByteArrayOutputStream
import java.io.DataOutput
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.Normalizer
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Locale

class BookmarkBuilder(entry: HfsEntry, volume: HfsVolume) {

    /**
     * Filled by mapOf, which keeps insertion order, so the payload is written in the order listed
     * in init while the table of contents is sorted by key.
     */
    private val properties: Map<Int, Any>

    init {
        // The node ids written below come from nodeId, so an entry whose id is still 0 is
        // rejected.
        if (entry.nodeId() == 0) {
            throw IllegalArgumentException("Entry has to be added")
        }

        val elements = entry.path().split("/")

        // ids of every element of the path
        val pathEntryIds = elements.indices.map {
            // For path "x/y/z", index 1 takes ["x","y"] and looks up "x/y"; the last index reuses
            // the entry itself.
            val e = elements.take(it + 1)
            if (it == elements.size - 1) {
                entry
            } else {
                // Every ancestor must already exist on the volume, or construction fails.
                volume.findEntry(e.joinToString("/")).orElseThrow { IllegalArgumentException("Parent directories must be added as HfsEntry") }
            }
        }.map { it.nodeId() }


        // Stored strings are NFD-normalized, so "é" becomes "e" followed by a combining accent.
        val volumePath = decompose("/Volumes/${volume.volumeName()}")

        // Three longs fill all 24 bytes, leaving the position at the limit; writeValue reads
        // through the backing array up to limit, so all 24 bytes are written.
        val pathsBytesBuilder = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
        pathsBytesBuilder.putLong(1)
        pathsBytesBuilder.putLong(15)
        pathsBytesBuilder.putLong(0)


        properties = mapOf(
            Field.PATHS to elements.map { decompose(it) },

            Field.PATHS_LIST to pathEntryIds,
            Field.CREATION_DATE to Instant.ofEpochMilli(volume.hfsDateToMillis(entry.hfsCreationDate())),
            Field.BUFFER to pathsBytesBuilder,
            Field.FOLDER_COUNT to elements.size - 2, // document root and file
            Field.VOLUME_PATH to volumePath,
            Field.VOLUME_BOOTABLE to false,
            Field.VOLUME_URL to URI("file", "", volumePath, null),
            Field.VOLUME_NAME to decompose(volume.volumeName()),
            Field.VOLUME_CREATION to Instant.ofEpochMilli(volume.creationMillis()),
            Field.VOLUME_UUID to NameUuidFactory.nameUuid(volume.volumeId()).toString().uppercase(Locale.ROOT),
            Field.BLOCK_SIZE to 512,
            Field.VOLUME_PRESENT to true,
            Field.PATH_TYPE to "unknown",
            MYSTERY_INTEGER to 99
        )
    }

    private fun writeValue(output: DataOutput, offset: Int, value: Any): Int {
        // Each record is an 8-byte header (data length, then a type word) followed by the data and
        // zero padding; the return value is the offset just past the padding.
        val countOfBytes = when (value) {
            is Boolean -> {
                output.writeInt(0)
                // The length is 0 and the boolean is carried in the low bit of the type word.
                output.writeInt(0x0500 or (if (value) 0x0001 else 0x0000))
                0
            }
            is String -> {
                val bytes = value.toByteArray(Charsets.UTF_8)
                output.writeInt(bytes.size)
                output.writeInt(0x0101)
                output.write(bytes)
                bytes.size
            }
            is ByteBuffer -> {
                output.writeInt(value.limit())
                output.writeInt(0x0201)

                output.write(value.array(), value.arrayOffset(), value.limit())
                value.limit()
            }
            is Int -> {
                output.writeInt(4)
                output.writeInt(0x0303)
                output.writeInt(value)
                4
            }
            is Long -> {
                output.writeInt(8)
                output.writeInt(0x0304)
                output.writeLong(value)
                8
            }
            is Instant -> {
                output.writeInt(8)
                output.writeInt(0x0400)
                // ByteBuffer defaults to big-endian, so this double is not little-endian like the
                // rest; it holds whole seconds since epoch2001, with fractions dropped.
                val buffer = ByteBuffer.allocate(8).putDouble((value.epochSecond - epoch2001).toDouble())
                output.write(buffer.array(), buffer.arrayOffset(), buffer.limit())
                8
            }
            is URI -> {
                val v = value.toString().toByteArray(Charsets.UTF_8)
                output.writeInt(v.size)
                output.writeInt(0x0901)
                output.write(v)
                v.size
            }

            is Collection<*> -> {
                output.writeInt(value.size * 4)
                output.writeInt(0x0601)

                val buffer = ByteArrayOutputStream()
                val dataOutput = LittleEndianDataOutputStream(buffer)

                // start writing the offsets after the counter for the collection length
                var o = offset + 8 + value.size * 4
                value.forEach {
                    output.writeInt(o)
                    // Nested records go to a side buffer, because all offset slots must be written
                    // before any of the records.
                    o = writeValue(dataOutput, o, it!!)
                }
                output.write(buffer.toByteArray())
                o - offset - 8 // size in writeValue is not handled, we have to return this
            }
            else -> throw IllegalArgumentException("Unknown type: $value")
        }

        // fill with so many bytes that we always end up in a multiple of 4
        val fillThisRoundUp =
            ExcludeMatcher.roundUp(countOfBytes, 4) - countOfBytes
        repeat(fillThisRoundUp) { output.writeByte(0) }

        // For a String "abc" at offset 4: 8 + 3 + 1 padding bytes, returning 16.
        return offset + 8 + countOfBytes + fillThisRoundUp
    }

    fun toBytes(bookmark: Boolean): ByteArray {
        val payloadOut = ByteArrayOutputStream()

        // Starts at 4 because the 4-byte table-of-contents offset written before the payload
        // counts toward every offset.
        var o = 4
        val offsets = properties.entries.map { entry ->
            val pair = Pair(entry.key, o)
            o = writeValue(LittleEndianDataOutputStream(payloadOut), o, entry.value)
            pair
        }

        val offsetTable = offsets.sortedBy { it.first }

        // 12 bytes per entry: key, offset and a zero.
        val tocLength = offsetTable.size * 12

        val out = ByteArrayOutputStream()
        val dataOutput = LittleEndianDataOutputStream(out)


        // These fields add up to the 56 bytes written as the header length.
        if (bookmark) {
            dataOutput.write(bookSignature)
            dataOutput.writeInt(0)
            dataOutput.write(markSignature)
            dataOutput.writeInt(0)
            dataOutput.writeInt(56)
            dataOutput.writeInt(56)
            // The total length here leaves out the 56-byte header, while the else branch adds its
            // 48.
            dataOutput.writeInt(o + (20 + tocLength))
            dataOutput.writeInt(headerVersion)
            dataOutput.writeLong(0L)
            dataOutput.writeDouble((Instant.now().epochSecond - epoch2001).toDouble()) // seconds since 2001-01-01
            dataOutput.writeLong(0L)
        } else {
            // Signature, length, version, header length and 32 zero bytes make 48 bytes.
            dataOutput.write(bookSignature)
            dataOutput.writeInt(o + (20 + tocLength) + 48) // property buffer and table of contents plus header length
            dataOutput.writeInt(headerVersion)
            dataOutput.writeInt(48)
            dataOutput.write(ByteArray(32)) // 32 zero bytes
        }

        dataOutput.writeInt(o) // offset of the table of contents
        payloadOut.writeTo(dataOutput)

        // Five ints (20 bytes) precede the entries; the 20 is counted in the length fields above.
        dataOutput.writeInt(tocLength - 8)
        dataOutput.writeInt(-2)
        dataOutput.writeInt(1)
        dataOutput.writeInt(0)
        dataOutput.writeInt(offsetTable.size)

        offsetTable.forEach {
            dataOutput.writeInt(it.first)
            dataOutput.writeInt(it.second)
            dataOutput.writeInt(0)
        }

        return out.toByteArray()
    }

    /**
     * Property keys written to the table of contents.
     */
    private object Field {

        // strings
        const val PATHS = 0x1004
        const val VOLUME_PATH = 0x2002
        const val VOLUME_NAME = 0x2010
        const val VOLUME_UUID = 0x2011
        const val PATH_TYPE = 0xc011
        const val FOLDER_COUNT = 0xc001 // one less than the count of parents in PATHS_LIST
        const val VOLUME_CREATION = 0x2013
        // ints arrays
        const val PATHS_LIST = 0x1005
        // other
        const val VOLUME_URL = 0x2005
        const val VOLUME_BOOTABLE = 0x2030
        const val BUFFER = 0x1010
        const val BLOCK_SIZE = 0xd010
        const val VOLUME_PRESENT = 0xd001
        const val CREATION_DATE = 0x1040
    }

    companion object {
        private const val MYSTERY_INTEGER = 0xc012 // written with the value 99
        private const val headerVersion = 268697600
        private val bookSignature = "book".toByteArray(Charsets.UTF_8)
        private val markSignature = "mark".toByteArray(Charsets.UTF_8)

        // 2001-01-01
        private val epoch2001 = ZonedDateTime.of(2001, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC).toInstant().epochSecond

        /**
         * Canonical decomposition keeps accented names in one byte form, whatever form they arrive
         * in.
         */
        private fun decompose(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD)
    }
}
