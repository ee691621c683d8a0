/*
 * Maps each four-character ASCII type code that tags a record value to an enum constant, keeping
 * its bytes for writing and finding a constant from read bytes, throwing on any unknown code.
 */
package com.install4j.dmg.dsstore

enum class DsDataType(val code: String) {
    LONG("long"),
    SHORT("shor"),
    BOOL("bool"),
    BLOB("blob"),
    TYPE("type"),
    USTR("ustr"),
    COMP("comp"),
    DUTC("dutc");

    val codeBytes: ByteArray = code.toByteArray(Charsets.US_ASCII)

    companion object {
        fun fromCode(bytes: ByteArray): DsDataType {
            for (value in DsDataType.entries) {
                if (value.codeBytes.contentEquals(bytes)) {
                    return value
                }
            }
            throw IllegalArgumentException("Unknown data type: ${bytes.toString(Charsets.UTF_8)}")
        }
    }
}
