package com.install4j.dmg.dsstore

import java.nio.ByteBuffer

/**
 * Writes a block's content at the buffer position of the block.
 */
typealias BlockWriter = (ByteBuffer) -> Unit

/**
 * A block of a "Bud1" store: its offset, log2 of its size (at least 5, 32 bytes) and the writer of
 * its content. The address table stores offset + order in one word.
 */
open class Block(val offset: Int, val order: Int, val writer: BlockWriter) {
    val size: Int
        get() = 1 shl order
}
