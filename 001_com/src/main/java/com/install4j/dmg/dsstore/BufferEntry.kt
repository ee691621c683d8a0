/*
 * Block whose lambda copies the held buffer's remaining bytes into the buffer it receives.
 */
package com.install4j.dmg.dsstore

import java.nio.ByteBuffer

internal class BufferEntry(offset: Int, sizeExponent: Int, val buffer: ByteBuffer) : Block(offset, sizeExponent, { buffer2 ->
    buffer2.put(buffer)
}) {
    
}
