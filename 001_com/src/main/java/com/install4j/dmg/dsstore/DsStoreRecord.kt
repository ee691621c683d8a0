/*
 * Holds one .DS_Store record: the item name, a structure id, a data type and a value whose runtime
 * type must match that data type. byteSize gives the exact encoded length, so a buffer can be
 * sized before writeTo. read decodes the same layout. Records order by name without regard to case
 * and then by type code, while equality and hashing use only the name and type.
 */
package com.install4j.dmg.dsstore

import java.nio.ByteBuffer

class DsStoreRecord(val name: String, val type: StructureId, val dataType: DsDataType, val value: Any) : Comparable<DsStoreRecord> {
    init {
        // Fails early if the value does not match the declared data type
        when (dataType) {
            DsDataType.LONG, DsDataType.SHORT -> value as Int
            DsDataType.BOOL -> value as Boolean
            DsDataType.BLOB -> value as ByteArray
            DsDataType.TYPE -> value as StructureId
            DsDataType.USTR -> value as String
            DsDataType.COMP, DsDataType.DUTC -> value as Long
        }
    }

    /**
     * The layout is a 4-byte name length, 2 bytes per UTF-16 unit of the name, 4 bytes of
     * structure id, 4 bytes of type code, then the value. For a "." record with a 10-byte blob
     * this gives 4+2+4+4+(4+10)=28.
     */
    val byteSize: Int get() {
        val valueByteSize = when (dataType) {
            DsDataType.LONG, DsDataType.SHORT -> 4
            DsDataType.BOOL -> 1
            DsDataType.BLOB -> 4 + (value as ByteArray).size
            DsDataType.TYPE -> 4
            // String length counts UTF-16 units, so 2 bytes each matches what writeUtf16 emits,
            // surrogate pairs included.
            DsDataType.USTR -> 4 + (value as String).length * 2
            DsDataType.COMP, DsDataType.DUTC -> 8
        }
        return 4 + name.length * 2 + 4 + 4 + valueByteSize
    }

    /**
     * The field order must mirror read; multi-byte numbers follow the buffer's own byte order, and
     * a buffer without room throws.
     */
    fun writeTo(buf: ByteBuffer) {
        writeUtf16(name, buf)
        buf.put(type.bytes)
        buf.put(dataType.codeBytes)
        when (dataType) {
            DsDataType.LONG, DsDataType.SHORT -> buf.putInt(value as Int)
            // A boolean takes a single byte, 1 or 0.
            DsDataType.BOOL -> buf.put((if (value as Boolean) 1 else 0).toByte())
            DsDataType.BLOB -> {
                val v = value as ByteArray
                buf.putInt(v.size)
                buf.put(v)
            }
            DsDataType.TYPE -> buf.put((value as StructureId).bytes)
            DsDataType.USTR -> writeUtf16(value as String, buf)
            DsDataType.COMP, DsDataType.DUTC -> buf.putLong(value as Long)
        }
    }

    /**
     * Case is ignored only for the name, so "A" sorts before "b"; ties are broken by the exact
     * type code.
     */
    override fun compareTo(other: DsStoreRecord): Int {
        val c = name.compareTo(other.name, ignoreCase = true)
        if (c != 0) {
            return c
        }
        return type.code.compareTo(other.type.code)
    }

    /**
     * Two records with the same name and type are equal even when their data types or values
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DsStoreRecord

        if (name != other.name) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    companion object {
        /**
         * Reads from the buffer's current position; one 4-byte array is reused for the structure
         * id, the type code and a TYPE value, and an unknown type code throws from fromCode.
         */
        fun read(buf: ByteBuffer): DsStoreRecord {
            val name = readUtf16(buf)
            val tempBytes = ByteArray(4)
            buf.get(tempBytes)
            val type = StructureId.Registry.forCode(tempBytes)
            buf.get(tempBytes)
            val dataType = DsDataType.fromCode(tempBytes)
            val value = when (dataType) {
                DsDataType.LONG, DsDataType.SHORT -> buf.int
                // Any non-zero byte reads as true.
                DsDataType.BOOL -> buf.get().toInt() != 0
                DsDataType.BLOB -> buf.getInt().let { size ->
                    ByteArray(size).also { buf.get(it) }
                }
                DsDataType.TYPE -> {
                    buf.get(tempBytes)
                    StructureId.Registry.forCode(tempBytes)
                }
                DsDataType.USTR -> readUtf16(buf)
                DsDataType.COMP, DsDataType.DUTC -> buf.getLong()
            }
            return DsStoreRecord(name, type, dataType, value)
        }

        // Length-prefixed (in characters) UTF-16BE string
        private fun writeUtf16(s: String, buf: ByteBuffer) {
            val bytes = s.toByteArray(Charsets.UTF_16BE)
            // The prefix counts characters, not bytes.
            buf.putInt(s.length)
            buf.put(bytes)
        }

        private fun readUtf16(buf: ByteBuffer): String {
            val l = buf.getInt()
            // Two bytes are read per counted character; a negative count makes the array
            // allocation throw.
            val chars = ByteArray(l * 2)
            buf.get(chars)
            return String(chars, Charsets.UTF_16BE)
        }
    }
}
