/*
 * Signs the Mach-O binaries inside a JAR archive, including those inside nested ZIP archives at
 * any depth, and writes a signed copy of the archive. A scan pass walks the entries in physical
 * order and probes each entry the filters accept, first for Mach-O content and then for a ZIP
 * signature. Hits are recorded in a ScanNode tree under rootNode, where inner nodes stand for
 * nested archives and leaves for binaries. A build pass then copies the archive, re-adding only
 * the entries named in the tree, and rebuilds nested archives recursively from their subtrees.
 * signArchive runs the scan first because the build only reads the tree.
 */
package com.install4j.compiler.macos

import com.install4j.codesign.apple.CodeSigner
import com.install4j.archive.IconFile
import com.install4j.compiler.MediaSetCompiler
import com.install4j.runtime.installer.platform.macos.MachoHelper
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.function.Predicate
import java.util.zip.CRC32
import org.apache.commons.compress.archivers.zip.UnsupportedZipFeatureException
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream
import org.apache.commons.compress.archivers.zip.ZipFile

class MachoJarSigner(
    private val archive: File,
    private val compilerContext: MediaSetCompiler,
    private val machoFilter: Predicate<IconFile>,
    private val nestedFilter: Predicate<IconFile>,
    private val signer: CodeSigner,
) {
    /**
     * Keyed by entry names of the outer archive; filled by scanArchive and read by
     * buildSignedArchive.
     */
    private val rootNode = ScanNode(false)

    @Throws(IOException::class)
    fun signArchive(): File? {
        scanArchive()
        // An empty tree means either no binaries were found or the scan was abandoned, and then no
        // temporary file is created.
        if (rootNode.children.isEmpty()) {
            return null
        }
        return buildSignedArchive(archive, rootNode.children)
    }

    private fun buildSignedArchive(file: File, scanNodeChildren: Map<String, ScanNode>): File {
        // Also called for nested archives, where the returned file replaces the extracted copy and
        // is later deleted by the parent call.
        val outputFile = File.createTempFile("signed", ".jar", compilerContext.outputDir)
        ZipFile.builder().setFile(file).get().use { zipFile ->
            ZipArchiveOutputStream(BufferedOutputStream(FileOutputStream(outputFile))).use { zipOutputStream ->
                for (zipEntry in zipFile.entriesInPhysicalOrder.asSequence()) {
                    // Entries are looked up by their full name, so only entries recorded in the
                    // tree are extracted and rewritten.
                    val node = scanNodeChildren[zipEntry.name]
                    if (node == null) {
                        // A raw copy carries the compressed bytes and header over without
                        // recompressing them.
                        zipOutputStream.addRawArchiveEntry(zipEntry, zipFile.getRawInputStream(zipEntry))
                    } else {
                        // This is a var because, for a nested archive, the extracted copy is
                        // swapped for the rebuilt archive below.
                        var entryFile = File.createTempFile("sign", ".bin", compilerContext.outputDir)
                        zipFile.getInputStream(zipEntry).use { input ->
                            entryFile.outputStream().buffered().use { output -> input.copyTo(output) }
                        }
                        if (node.isMacho) {
                            compilerContext.logger.info("Signing ${entryFileName(zipEntry)}")
                            // The identifier is set just before each sign call because one signer
                            // serves every binary.
                            signer.setIdentifierFromName(entryFileName(zipEntry))
                            signer.sign(entryFile)
                        } else {
                            // nested archive: sign its binaries recursively and replace the extracted copy
                            val signedNested = buildSignedArchive(entryFile, node.children)
                            // The extracted nested copy is no longer needed once the rebuilt one
                            // exists, and the rebuilt one is deleted after it is written.
                            entryFile.delete()
                            entryFile = signedNested
                        }
                        // The original metadata is kept, but signing or rebuilding changes the
                        // length, so size is reset and compressedSize is marked unknown.
                        val newEntry = ZipArchiveEntry(zipEntry).apply {
                            size = entryFile.length()
                            compressedSize = -1
                            // STORED entries must carry their CRC before their data is written;
                            // for other methods 0 is set here.
                            crc = if (method == ZipArchiveOutputStream.STORED) {
                                val crc32 = CRC32()
                                entryFile.forEachBlock { buffer: ByteArray, bytesRead: Int ->
                                    crc32.update(buffer, 0, bytesRead)
                                }
                                crc32.value
                            } else 0L
                        }
                        zipOutputStream.putArchiveEntry(newEntry)
                        entryFile.inputStream().buffered().use { it.copyTo(zipOutputStream) }
                        zipOutputStream.closeArchiveEntry()
                        entryFile.delete()
                    }
                }
            }
        }
        return outputFile
    }

    private fun scanArchive() {
        try {
            ZipFile.builder().setFile(archive).get().use { zipFile ->
                for (zipEntry in zipFile.entriesInPhysicalOrder.asSequence()) {
                    scanEntry(emptyList(), zipEntry) { zipFile.getInputStream(zipEntry) }
                }
            }
        } catch (e: UnsupportedZipFeatureException) {
            // A failure at the top level drops every hit, so signArchive returns null.
            rootNode.children.clear()
            compilerContext.logger.info("Cannot scan archive file ${archive.name} for binaries due to unsupported ZIP features")
        }
    }

    private fun scanEntry(currentPath: List<String>, zipEntry: ZipArchiveEntry, getInputStream: () -> InputStream) {
        // A size of -1 means unknown, which is common for entries read from a nested stream, so
        // those are still probed; a known 3-byte entry is skipped.
        if (!zipEntry.isDirectory && !zipEntry.isUnixSymlink && !zipEntry.name.endsWith(".class") && (zipEntry.size == -1L || zipEntry.size > 4L)) {
            val iconFile = IconFile(entryFileName(zipEntry), archive)
            if (machoFilter.test(iconFile)) {
                // A Mach-O hit returns at once, so the entry is never also probed as a nested
                // archive.
                val isMacho = getInputStream().use { MachoHelper.isAnyMacho(it) }
                if (isMacho) {
                    markMacho(currentPath, zipEntry.name)
                    return
                }
            }
            if (nestedFilter.test(iconFile)) {
                val isZip = getInputStream().use { isZipStream(it) }
                if (isZip) {
                    compilerContext.logger.info("Searching nested ${zipEntry.name} for binaries")
                    // For lib/x.dylib inside a.jar in the outer archive, the path is ["a.jar"] and
                    // markMacho creates the a.jar node.
                    val nestedPath = currentPath + zipEntry.name
                    try {
                        // getInputStream is called again because the earlier probe closed its
                        // stream.
                        ZipArchiveInputStream(getInputStream()).use { zipInput ->
                            var nextEntry = zipInput.nextEntry
                            while (nextEntry != null) {
                                // The entry is read into memory on first use, so that each probe
                                // gets a fresh stream and the `use` in the recursive call cannot
                                // close the outer ZIP stream, which must stay open for the next
                                // entry.
                                val entryBytes by lazy { zipInput.readBytes() }
                                scanEntry(nestedPath, nextEntry) { entryBytes.inputStream() }
                                nextEntry = zipInput.nextEntry
                            }
                        }
                    } catch (e: UnsupportedZipFeatureException) {
                        compilerContext.logger.info("Cannot scan nested entry ${zipEntry.name} for binaries due to unsupported ZIP features")
                        // Removes the nested archive's node together with any hits already
                        // recorded under it, so nothing inside it is signed.
                        removeEntry(currentPath, zipEntry.name)
                    }
                }
            }
        }
    }

    /**
     * Missing intermediate nodes are created as archive nodes, and a repeated leaf simply replaces
     * the old one.
     */
    private fun markMacho(path: List<String>, entryName: String) {
        var node = rootNode
        for (name in path) {
            node = node.children.getOrPut(name) { ScanNode(false) }
        }
        node.children[entryName] = ScanNode(true)
    }

    private fun removeEntry(path: List<String>, entryName: String) {
        var node = rootNode
        for (name in path) {
            node = node.children.getOrPut(name) { ScanNode(false) }
        }
        node.children.remove(entryName)
    }

    private fun entryFileName(zipEntry: ZipArchiveEntry): String {
        // For example, "Contents\\MacOS\\tool" becomes "tool".
        return zipEntry.name.replace('\\', '/').trimEnd('/').substringAfterLast('/')
    }

    // Tree of archive entries: leaves are Mach-O binaries, inner nodes are nested archives
    private class ScanNode(val isMacho: Boolean) {
        /**
         * Insertion order follows the scan order.
         */
        val children: MutableMap<String, ScanNode> = LinkedHashMap()
    }

    companion object {
        // "PK" signature at the start of a ZIP archive
        private const val ZIP_MAGIC: Short = 0x504b

        private fun isZipStream(stream: InputStream): Boolean {
            return try {
                // readShort is big-endian, so the bytes 'P' then 'K' give 0x504b; a stream that is
                // too short throws, which yields false.
                DataInputStream(stream).readShort() == ZIP_MAGIC
            } catch (e: Exception) {
                false
            }
        }

        @Throws(IOException::class)
        fun isZipFile(file: File): Boolean {
            // A file shorter than two bytes cannot hold the signature, and this check stops
            // readShort from hitting end of file.
            if (file.length() < 2L) {
                return false
            }
            return DataInputStream(FileInputStream(file)).use { it.readShort() == ZIP_MAGIC }
        }
    }
}
