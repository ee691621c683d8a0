/*
 * Turns a long into a deterministic UUID by MD5-hashing a fixed 16-byte namespace followed by the
 * value's eight big-endian bytes, so equal inputs always give equal UUIDs.
 */
package com.install4j.dmg.dsstore

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.HexFormat
import java.util.UUID

object NameUuidFactory {
    private val namespace = HexFormat.of().parseHex("B3E20F39F29211D697A400306543ECAC")

    // Name-based (version 3, MD5) UUID derived from the given value
    fun nameUuid(value: Long): UUID {
        val valueBytes = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value).array()
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(namespace)
        md5.update(valueBytes)
        val digested = md5.digest()
        // Keeps the low nibble and sets the high nibble to 3, the version.
        digested[6] = ((digested[6].toInt() and 0x0f) or 0x30).toByte()
        // Sets the top two bits to 10, the standard variant.
        digested[8] = ((digested[8].toInt() and 0x3f) or 0x80).toByte()
        val bb = ByteBuffer.wrap(digested).order(ByteOrder.BIG_ENDIAN)
        // The first eight digest bytes become the most significant half, the last eight the least
        // significant.
        return UUID(bb.long, bb.long)
    }
}
