/*
 * Lays out a file image as power-of-two blocks placed by a buddy allocator, and maps string names
 * to block indexes. On the writing path, addBlock and putName only record each block's place and a
 * deferred writer. serialize then builds the index block and runs every writer at its block's
 * offset. On the reading path, load parses the header and index block and rebuilds the block
 * table, names and free lists, after which getBlockBuffer and getNamedBuffer return views of the
 * loaded bytes. freeLists, blocks and names are the shared state that both paths rewrite.
 */
package com.install4j.dmg.dsstore

import java.nio.ByteBuffer
import kotlin.math.max

class BlockStore {
    private companion object {
        const val WORD_SIZE = 4
    }

    /**
     * Free block offsets grouped by order, where list i holds blocks of 2^i bytes; putting offset
     * 0 in list 31 makes the whole space one free block at the start.
     */
    private val freeLists = List(32) { mutableListOf<Int>() }

    init {
        freeLists[freeLists.size - 1].add(0)
    }

    /**
     * Block table; a block's position in this list is its index, the number that putName stores
     * and that other blocks refer to.
     */
    private val blocks = mutableListOf<Block>()

    private val names = mutableMapOf<String, Int>()

    init {
        // Reserves the first 32 bytes, where serialize writes the header, so no later block can
        // overlap them; slot 0 then gets a placeholder that createIndexBlock replaces.
        allocate(32) { }
        blocks.add(Block(0, 0) { })
    }

    /**
     * Returns the new block's index; the writer does not run now, only later inside serialize.
     */
    fun addBlock(size: Int, writer: BlockWriter): Int {
        val result = blocks.size
        blocks.add(allocate(size, writer))
        return result
    }

    fun load(bs: ByteArray) {
        val buffer = ByteBuffer.wrap(bs)
        blocks.clear()
        names.clear()
        // skip header: version and magic
        buffer.position(buffer.position() + 8)
        val rootBlockOffset = buffer.getInt()
        buffer.getInt()
        if (buffer.getInt() != rootBlockOffset) {
            error("Root block offset mismatch")
        }
        buffer.position(rootBlockOffset + 4)
        val numberOfBlocks = buffer.getInt()
        buffer.getInt()
        repeat(numberOfBlocks) {
            val block = buffer.getInt()
            // Offsets are multiples of 32, so the low five bits carry the block's order and the
            // block spans 1 shl order bytes; stored offsets are relative to the end of the file's
            // first word, hence + WORD_SIZE.
            val offset = block and 31.inv()
            val size = block and 31
            blocks += BufferEntry(offset, size, buffer.slice(offset + WORD_SIZE, 1 shl size))
        }
        // skip unused block addresses
        buffer.position(buffer.position() + (indexSize() - numberOfBlocks) * WORD_SIZE)
        val numberOfNames = buffer.getInt()
        repeat(numberOfNames) {
            val length = buffer.get().toInt() and 0xff
            val name = ByteArray(length)
            buffer.get(name)
            val name2 = String(name)
            val value = buffer.getInt()
            names[name2] = value
        }
        // Reads the 32 free lists in order, each as a count followed by that many offsets.
        freeLists.forEach {
            it.clear()
            repeat(buffer.getInt()) { _ ->
                it.add(buffer.getInt())
            }
        }
    }

    fun serialize(): ByteArray {
        val indexBlock = createIndexBlock()
        // The file length is the end of the furthest block plus the leading word that stored
        // offsets skip.
        val sz = blocks.maxOfOrNull { it.offset + it.size } ?: error("No blocks")
        val bs = ByteArray(sz + 4)
        val buffer = ByteBuffer.wrap(bs)
        buffer.putInt(1)
        buffer.put("Bud1".toByteArray())
        // The root offset is written twice, and load rejects a file whose two copies differ.
        buffer.putInt(indexBlock.offset)
        buffer.putInt(indexBlock.size)
        buffer.putInt(indexBlock.offset)
        buffer.put(
            byteArrayOf(
                0,
                0,
                0x10,
                12,
                0,
                0,
                0,
                0x87.toByte(),
                0,
                0,
                0x20,
                0x0b,
                0,
                0,
                0,
                0
            )
        )
        blocks.forEach {
            // Each writer starts at its block's offset shifted past the leading word, matching the
            // + WORD_SIZE used in load.
            buffer.position(it.offset + WORD_SIZE)
            it.writer(buffer)
        }
        return bs
    }

    private fun createIndexBlock(): Block {
        val blockCount = indexSize()
        // Adds two header words, one word per address slot plus the name count, a length byte,
        // name bytes and a 4-byte value per name, and a count word plus entries per free list;
        // e.g. 3 blocks and the name "DSDB" give 8 + 257*4 + 9 = 1045 bytes before the free-list
        // words.
        val requiredBlocks = 2 * WORD_SIZE + (blockCount + 1) * WORD_SIZE + names.keys.sumOf { 1 + it.length + 4 } + freeLists.sumOf { 1 + it.size } * WORD_SIZE

        val indexBlock = allocate(requiredBlocks) {
            it.putInt(blocks.size)
            it.putInt(0)
            blocks.forEach { block ->
                it.putInt(block.offset + block.order)
            }
            // Pads the address table with zeros up to indexSize slots.
            repeat(blockCount - blocks.size) { _ ->
                it.putInt(0)
            }
            it.putInt(names.size)
            names.toSortedMap().forEach { (name, value) ->
                it.put(name.length.toByte())
                it.put(name.toByteArray())
                it.putInt(value)
            }
            freeLists.forEach { fl ->
                it.putInt(fl.size)
                fl.forEach { value ->
                    it.putInt(value)
                }
            }
        }
        // The index block takes the reserved slot 0, so its own address is listed first.
        blocks[0] = indexBlock
        return indexBlock
    }

    private fun indexSize(): Int {
        // Rounds the block count up to a multiple of 256: 3 blocks give 256, 300 give 512.
        return Math.ceilDiv(blocks.size, 256) * 256
    }

    private fun allocate(size: Int, writer: BlockWriter): Block {
        // Order is the smallest power of two that covers size, but at least 5 (32 bytes): size 20
        // gives 5, 4096 gives 12 and 4097 gives 13.
        val order = max(if (size <= 1) 1 else 32 - Integer.numberOfLeadingZeros(size - 1), 5)
        for (i in order until 32) {
            if (freeLists[i].isNotEmpty()) {
                val offset = freeLists[i].removeFirst()
                // split the larger free block, returning the unused halves to the smaller free lists
                for (j in order until i) {
                    // For example, taking order 5 from an order-8 block at offset 0 puts offsets
                    // 32, 64 and 128 on lists 5, 6 and 7.
                    freeLists[j].add(offset + (1 shl j))
                }
                return Block(offset, order, writer)
            }
        }
        // Reached when no free block of this order or larger is left.
        error("Unable to allocate $size")
    }

    fun putName(name: String, index: Int) {
        names[name] = index
    }

    fun getNamedBuffer(name: String): ByteBuffer {
        return getBlockBuffer(requireNotNull(names[name]))
    }

    fun getBlockBuffer(index: Int): ByteBuffer {
        // Only blocks created by load are BufferEntry objects; rewind makes every call read from
        // the block's start.
        val entry = blocks[index] as BufferEntry
        return entry.buffer.also { it.rewind() }
    }
}
