/*
 * Encodes a hotspot centre as a 16-byte big-endian block: x, y, then two fixed words. fromBytes
 * checks the length and reads back only x and y.
 */
package com.install4j.dmg.dsstore

import java.nio.ByteBuffer

internal class Hotspot(val centerX: Int, val centerY: Int) {
    
    fun toBytes(): ByteArray {
        return ByteArray(BLOCK_SIZE).apply {
            val bb = ByteBuffer.wrap(this)
            bb.putInt(centerX)
            bb.putInt(centerY)
            bb.putInt(0xffffffff.toInt())
            bb.putInt(0xffff0000.toInt())
        }
    }
    
    companion object Factory {
        private const val BLOCK_SIZE = 16
        
        fun fromBytes(bytes: ByteArray): Hotspot {
            // Any length other than 16 is rejected; the trailing eight bytes are never read.
            if (bytes.size != BLOCK_SIZE) {
                throw IllegalArgumentException("Invalid size ${bytes.size}")
            }
            val bb = ByteBuffer.wrap(bytes)
            return Hotspot(bb.getInt(), bb.getInt())
        }
    }
}
