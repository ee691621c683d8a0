/*
 * Interns structure codes so each code string maps to one shared StructureId, and exposes the
 * known codes as properties.
 */
package com.install4j.dmg.dsstore

data class StructureId(val code: String) {
    /**
     * Each character outside ASCII is encoded as a replacement byte.
     */
    val bytes: ByteArray = code.toByteArray(Charsets.US_ASCII)
    
    companion object Registry {
        // Must be initialized before the ids below, which register themselves in it
        private val registry = mutableMapOf<String, StructureId>()

        private val vSrnId = forCode("vSrn")
        private val bwspId = forCode("bwsp")
        private val icvpId = forCode("icvp")
        private val pBBkId = forCode("pBBk")
        private val icvlId = forCode("icvl")
        private val icnvId = forCode("icnv")
        private val ilocId = forCode("Iloc")

        val vSrn: StructureId get() = vSrnId
        val bwsp: StructureId get() = bwspId
        val icvp: StructureId get() = icvpId
        val pBBk: StructureId get() = pBBkId
        val icvl: StructureId get() = icvlId
        val icnv: StructureId get() = icnvId
        val iloc: StructureId get() = ilocId
        
        @Synchronized
        fun forCode(code: String): StructureId {
            return registry.getOrPut(code) { StructureId(code) }
        }
        
        // Decodes the bytes as UTF-8, then interns the resulting string.
        fun forCode(bytes: ByteArray): StructureId {
            return forCode(String(bytes, Charsets.UTF_8))
        }
    }
}
