/*
 * Stores records as a B-tree of 4096-byte pages inside a BlockStore, under the name "DSDB". For
 * writing, splitIntoLeaves packs the sorted entries into leaf nodes and buildLevels stacks parent
 * levels until one root remains. Each node and a 20-byte header block are then added to a fresh
 * BlockStore before it is serialized. fromBytes reverses this by loading a store, reading the
 * header from the named block and walking the tree from the root.
 */
package com.install4j.dmg.dsstore

class DsdbIndex(entries: Collection<DsStoreRecord>) {
    companion object {
        private const val MAGIC = "DSDB"

        fun fromBytes(bs: ByteArray): DsdbIndex {
            val store = BlockStore()
            store.load(bs)
            val dsdbBuffer = store.getNamedBuffer(MAGIC)
            // The named block holds five ints in the order that toBytes writes them.
            val rootBlockIndex = dsdbBuffer.int
            val levelCount = dsdbBuffer.int
            val entryCount = dsdbBuffer.int
            val nodeCount = dsdbBuffer.int
            val pageSize = dsdbBuffer.int
            println("rootBlockIndex=$rootBlockIndex, levelCount=$levelCount, entryCount=$entryCount, nodeCount=$nodeCount, pageSize=$pageSize")

            val entries = mutableListOf<DsStoreRecord>()
            readNodeEntries(store, rootBlockIndex, entries)
            return DsdbIndex(entries)
        }

        private fun readNodeEntries(store: BlockStore, blockIndex: Int, entries: MutableList<DsStoreRecord>) {
            val buffer = store.getBlockBuffer(blockIndex)
            val rightChildIndex = buffer.int
            val entryCount = buffer.int
            println("blockIndex=$blockIndex, rightChildIndex=$rightChildIndex, entryCount=$entryCount")
            // A right child index of 0 marks a leaf, which holds only records; an internal node
            // stores each record after the child subtree that precedes it and ends with its right
            // child, so this walk adds records in tree order.
            if (rightChildIndex == 0) {
                repeat(entryCount) {
                    entries += DsStoreRecord.read(buffer)
                }
            } else {
                repeat(entryCount) {
                    val childIndex = buffer.int
                    readNodeEntries(store, childIndex, entries)
                    val record = DsStoreRecord.read(buffer)
                    entries += record
                }
                readNodeEntries(store, rightChildIndex, entries)
            }
        }
    }

    val entries = entries.sorted()

    private val pageSize = 4096

    fun toBytes(): ByteArray {
        if (entries.isEmpty()) {
            throw IllegalArgumentException("No entries")
        }

        val blockStore = BlockStore()

        val leafNodes = splitIntoLeaves()
        // buildLevels appends the created index nodes to this list
        val (levels, root) = buildLevels(leafNodes)

        // Writers run only in serialize, so root.value is read after the loop below has assigned
        // it; this header gets block index 1 because slot 0 is reserved.
        val rootBlockIndex = blockStore.addBlock(4 * 5) {
            it.putInt(root.value)
            it.putInt(levels)
            it.putInt(entries.size)
            // By now leafNodes also holds every index node that buildLevels appended, so this
            // counts all nodes.
            it.putInt(leafNodes.size)
            it.putInt(pageSize)
        }

        leafNodes.forEach { node ->
            if (node.byteSize > pageSize) {
                error("Node is too big ${node.byteSize} > $pageSize")
            }

            node.value = blockStore.addBlock(pageSize) {
                node.write(it)
            }
        }

        blockStore.putName(MAGIC, rootBlockIndex)
        return blockStore.serialize()
    }

    private fun buildLevels(nodes: MutableList<IndexNode>): Pair<Int, IndexNode> {
        var level = 0
        var current = nodes.toMutableList()
        while (current.size > 1) {
            level += 1
            val parents = arrayListOf<IndexNode>()
            var node = IndexNode()
            // A node starts with 8 header bytes; each separator costs its own size plus 4 bytes
            // for its child pointer.
            var byteSize = 8
            parents += node
            // The first child of each parent goes in without a separator entry.
            node.children.add(current[0])
            for (child in current.drop(1)) {
                val entry = child.takeEntry(false)
                // If the child's entry would overflow the page, the child becomes the leftmost
                // child of a new parent and no separator is taken from it.
                if (byteSize + entry.byteSize + 4 > pageSize) {
                    node = IndexNode()
                    byteSize = 8
                    parents += node
                    node.children.add(child)
                } else {
                    byteSize += entry.byteSize + 4
                    // Only on this path is takeEntry called with true, and the entry from the
                    // first call becomes the parent's separator.
                    child.takeEntry(true)
                    node.children.add(child)
                    node.entries.add(entry)
                }
            }
            nodes += parents
            current = parents
        }
        // Returns the number of levels above the leaves, e.g. 0 when one leaf suffices, with that
        // leaf as the root.
        return level to current[0]
    }

    private fun splitIntoLeaves(): MutableList<IndexNode> {
        val nodes = arrayListOf<IndexNode>()
        var node = IndexNode()
        var byteSize = 8
        nodes += node
        for (entry in entries) {
            // Packs greedily in sorted order and starts a new leaf when the next entry would pass
            // pageSize, so an entry larger than a page still lands in a node alone, which toBytes
            // then rejects.
            if (byteSize + entry.byteSize > pageSize) {
                node = IndexNode()
                byteSize = 8
                nodes += node
            }
            byteSize += entry.byteSize
            node.entries += entry
        }
        return nodes
    }
}
