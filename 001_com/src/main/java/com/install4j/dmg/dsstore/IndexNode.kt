/*
 * Models one node of a tree of DsStoreRecords and writes it to a buffer. Leaves write a zero
 * pointer, a count and their records. Inner nodes interleave child values with records and need
 * exactly one more child than records.
 */
package com.install4j.dmg.dsstore

import java.nio.ByteBuffer

internal class IndexNode {
    var value: Int = 0
    val children: MutableList<IndexNode> = mutableListOf()
    val entries: MutableList<DsStoreRecord> = mutableListOf()
    
    /**
     * Eight header bytes plus four per child value written before an entry; e.g. three children
     * and two entries give 8 + 8 plus the entry sizes.
     */
    val byteSize: Int get() =
        8 + (children.size - 1).coerceAtLeast(0) * 4 + entries.sumOf { it.byteSize }

    fun write(buffer: ByteBuffer) {
        if (children.isEmpty()) {
            buffer.putInt(0)
            buffer.putInt(entries.size)
            for (entry in entries) {
                entry.writeTo(buffer)
            }
        } else {
            if (children.size != entries.size + 1) {
                throw IllegalStateException("entry and children sizes don't match ${children.size} != ${entries.size + 1}")
            }
            // The last child's value goes in the header; each other child's value precedes its
            // matching entry.
            buffer.putInt(children.last().value)
            buffer.putInt(entries.size)
            for (i in entries.indices) {
                buffer.putInt(children[i].value)
                entries[i].writeTo(buffer)
            }
        }
    }
    
    /**
     * Descends through first children to the leftmost leaf. With first true it removes and returns
     * that leaf's first record, else only returns it; an empty leaf throws.
     */
    fun takeEntry(first: Boolean): DsStoreRecord {
        if (children.isEmpty()) {
            return if (first) entries.removeFirst() else entries.first()
        } else {
            return children.first().takeEntry(first)
        }
    }
}
