/*
 * Merges two gzip-compressed tar bundles, one per CPU architecture, into a single gzip tar in
 * which each Mach-O file present in both becomes a fat binary holding an ARM64 and an X86_64
 * slice. The secondary bundle is read first, and its Mach-O files are saved to temp files keyed by
 * entry name. The primary bundle is then streamed entry by entry into the target, merging matched
 * files, and secondary Mach-O files with no primary match are appended at the end. All temp files
 * share one temp directory that is removed afterwards, and a failed run deletes the partial
 * target.
 */
package com.install4j.compiler.jlink

import com.install4j.codesign.apple.macho.CpuArchitecture
import com.install4j.codesign.apple.macho.MachOWriter
import com.install4j.codesign.apple.macho.MachoFile
import com.install4j.runtime.installer.platform.macos.MachoHelper
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarConstants
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * primaryAarch tells which architecture the primary bundle holds; the secondary bundle is taken to
 * hold the other one.
 */
class UniversalBinaryBuilder(baseTempDir: File, private val primaryBundle: File, private val secondaryBundle: File, private val primaryAarch: Boolean) {
    private val tempDir: File = Files.createTempDirectory(baseTempDir.toPath(), "universal").toFile()
    fun createUniversalArchive(targetFile: File) {
        try {
            tempDir.mkdirs()
            val secondaryFiles = readSecondaryMachoEntries()
            // For example, with primaryAarch true, primary slices are taken as ARM64 and secondary
            // slices as X86_64.
            val (bundledArch, additionalArch) = if (primaryAarch) CpuArchitecture.ARM64 to CpuArchitecture.X86_64 else CpuArchitecture.X86_64 to CpuArchitecture.ARM64

            TarArchiveOutputStream(GZIPOutputStream(targetFile.outputStream().buffered())).use { target ->
                TarArchiveInputStream(GZIPInputStream(primaryBundle.inputStream().buffered())).use { primary ->
                    var entry = primary.nextEntry
                    while (entry != null) {
                        if (isIncluded(entry)) {
                            val targetEntry = createTarEntry(entry)
                            if (entry.isFile) {
                                val entryName = validateArchiveName(entry.getName())
                                // Removing the match leaves the map holding only secondary Mach-O
                                // files that have no primary counterpart, which the loop after the
                                // primary pass appends.
                                val secondary = secondaryFiles.remove(entryName)
                                if (secondary != null) {
                                    val primaryFile = primary.saveEntryToTempFile()
                                    val fatFile = File.createTempFile("fat", ".dat", tempDir)
                                    // The secondary slice is added before the primary slice.
                                    MachoFile(fatFile, true, true).use { fat ->
                                        fat.addArchitecture(secondary.second.extractArchSlice(entryName, additionalArch))
                                        fat.addArchitecture(primaryFile.extractArchSlice(entryName, bundledArch))
                                        fat.save()
                                    }
                                    // The tar header is written by putArchiveEntry, so the size
                                    // copied from the primary entry must be replaced with the fat
                                    // file's length first.
                                    targetEntry.setSize(fatFile.length())
                                    target.putArchiveEntry(targetEntry)
                                    fatFile.inputStream().buffered().use {
                                        it.copyTo(target)
                                    }
                                    target.closeArchiveEntry()
                                } else {
                                    target.putArchiveEntry(targetEntry)
                                    // Copying from the tar input stream reads only the current
                                    // entry's data.
                                    primary.copyTo(target)
                                    target.closeArchiveEntry()
                                }
                            } else {
                                // Directories and symlinks carry no content, so only the header is
                                // written.
                                target.putArchiveEntry(targetEntry)
                                target.closeArchiveEntry()
                            }
                        }
                        entry = primary.nextEntry
                    }
                }
                // These entries take their size from the temp file and their mode, times and
                // owners from the secondary tar entry. Non-Mach-O secondary files never reach the
                // output.
                for ((name, secondary) in secondaryFiles) {
                    val targetEntry = TarArchiveEntry(secondary.second, name)
                    copyEntryAttributes(targetEntry, secondary.first)
                    target.putArchiveEntry(targetEntry)
                    secondary.second.inputStream().buffered().use { it.copyTo(target) }
                    target.closeArchiveEntry()
                }
            }
        } catch (e: Throwable) {
            // Removes the partial archive so no truncated target is left behind, then rethrows the
            // original error.
            targetFile.delete()
            throw e
        } finally {
            tempDir.deleteRecursively()
        }
    }

    private fun validateArchiveName(entryName: String): String {
        // Rejects any occurrence of "..", even one inside a file name rather than a whole path
        // segment.
        if (entryName.contains("..")) {
            throw IOException("$entryName is not a valid archive name")
        }
        return entryName
    }

    private fun isIncluded(entry: TarArchiveEntry): Boolean {
        // A substring match, so any path containing classes.jsa anywhere is dropped from the
        // primary bundle.
        return !entry.name.contains("classes.jsa")
    }

    private fun File.extractArchSlice(entryName: String, neededArch: CpuArchitecture): MachOWriter {
        try {
            // A thin Mach-O is used whole. Otherwise a fat file is searched for a slice of the
            // needed CPU type, and the error lists the types found.
            val arch = try {
                // the file may be a thin Mach-O or a fat binary containing the needed slice
                MachOWriter(ByteBuffer.wrap(this.readBytes()))
            } catch (e: MachOWriter.InvalidMachoException) {
                if (MachoHelper.isFatMacho(this.toPath())) {
                    val fat = MachoFile(this, false, false)
                    fat.architectures.find { it.cpuType == neededArch }?.data?.let { MachOWriter(it) }
                        ?: throw IOException("architecture ${neededArch.name} not found in ${fat.architectures.map { it.cpuType }}")
                } else {
                    throw e
                }
            }
            return arch
        } catch (e: Exception) {
            // Every failure, including a missing architecture, is wrapped with the entry name and
            // the architecture.
            throw IOException("error reading $entryName (${neededArch.name})", e)
        }
    }

    private fun createTarEntry(entry: TarArchiveEntry): TarArchiveEntry {
        // Any entry type other than symlink or directory, such as a hard link, is written as a
        // normal file.
        val linkFlag: Byte = when {
            entry.isSymbolicLink -> TarConstants.LF_SYMLINK
            entry.isDirectory -> TarConstants.LF_DIR
            else -> TarConstants.LF_NORMAL
        }
        val targetEntry = TarArchiveEntry(validateArchiveName(entry.name), linkFlag)
        copyEntryAttributes(targetEntry, entry)
        targetEntry.linkName = entry.linkName
        // This is the primary entry's size; the fat-binary path overwrites it later.
        targetEntry.size = entry.size
        return targetEntry
    }

    private fun copyEntryAttributes(targetEntry: TarArchiveEntry, sourceEntry: TarArchiveEntry) {
        targetEntry.mode = sourceEntry.mode
        targetEntry.modTime = sourceEntry.modTime
        targetEntry.setUserId(sourceEntry.longUserId)
        targetEntry.setGroupId(sourceEntry.longGroupId)
        targetEntry.userName = sourceEntry.userName
        targetEntry.groupName = sourceEntry.groupName
    }

    private fun readSecondaryMachoEntries(): MutableMap<String, Pair<TarArchiveEntry, File>> {
        val secondaryFiles = mutableMapOf<String, Pair<TarArchiveEntry, File>>()
        TarArchiveInputStream(GZIPInputStream(secondaryBundle.inputStream().buffered())).use { secondary ->
            var entry = secondary.nextEntry
            while (entry != null) {
                // Each file entry is written to a temp file so its header can be checked. Files
                // that are not Mach-O are deleted right away.
                if (!entry.isSymbolicLink && !entry.isDirectory) {
                    val f = secondary.saveEntryToTempFile()
                    if (MachoHelper.isAnyMacho(f.toPath())) {
                        // If a name repeats, the later entry replaces the earlier one in the map.
                        // The earlier temp file remains until the temp directory is deleted.
                        secondaryFiles[validateArchiveName(entry.name)] = entry to f
                    } else {
                        f.delete()
                    }
                }
                entry = secondary.nextEntry
            }
        }
        return secondaryFiles
    }

    private fun TarArchiveInputStream.saveEntryToTempFile(): File {
        // Creating the file in tempDir means the final deleteRecursively in createUniversalArchive
        // cleans it up.
        return File.createTempFile("cont", ".dat", tempDir).also {
            BufferedOutputStream(it.outputStream()).use { out ->
                this.copyTo(out)
            }
        }
    }
}
