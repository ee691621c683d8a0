package com.install4j.jdk

import com.welneria.internal.io.ZipUtil
import com.install4j.api.context.DefaultUnattendedProgressInterface
import com.install4j.runtime.beans.actions.files.ExtractTarFileAction
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

object JmodsExtractor {
    const val archiveDirName = "jmods_archive"

    /**
     * Unpacks `.jmod` files from the `jmods_archive` file next to the jmods location into the
     * target directory. A gzip magic number selects tar extraction, and anything else is treated
     * as zip. In both paths only `.jmod` entries are kept, flattened to their base names, and the
     * skip callbacks do nothing.
     */
    fun extractJmods(jmodsLocation: File, targetDir: File) {
        val archiveDir = getArchiveDir(jmodsLocation)

        // A missing file, or one of two bytes or fewer, is ignored, which also ensures
        // `readUnsignedShort` has two bytes to read.
        if (!archiveDir.isFile || archiveDir.length() <= 2) return

        // a gzip stream starts with the bytes 0x1f 0x8b
        val isTarArchive = DataInputStream(FileInputStream(archiveDir)).use {
            // `readUnsignedShort` reads the first two bytes big-endian, so bytes `0x1f 0x8b` give
            // `0x1F8B`.
            it.readUnsignedShort() == 0x1F8B
        }

        if (isTarArchive) {
            ExtractTarFileAction.extractTarFile(
                archiveDir,
                targetDir,
                DefaultUnattendedProgressInterface(),
                false,
                false,
                JmodsExtractor::jmodNameFromTarEntry,
                JmodsExtractor::onJmodSkipped,
                true
            )
        } else {
            ZipUtil.extract(
                archiveDir,
                targetDir,
                true,
                JmodsExtractor::jmodNameFromPath,
                JmodsExtractor::onJmodIgnored,
                false
            )
        }
    }

    /**
     * Resolves as a sibling, so `/jdk/jmods` gives `/jdk/jmods_archive`.
     */
    fun getArchiveDir(jmodsLocation: File) = jmodsLocation.resolveSibling(archiveDirName)

    /**
     * Returns null for directories and for names not ending in `.jmod`.
     */
    private fun jmodNameFromTarEntry(entry: TarArchiveEntry): String? {
        if (entry.isFile) {
            val nameFromEntry = entry.name
            if (nameFromEntry.endsWith(".jmod")) {
                // Both separators are stripped, so `jdk/jmods/java.base.jmod` gives
                // `java.base.jmod`.
                return nameFromEntry.substringAfterLast("/").substringAfterLast("\\")
            }
        }

        return null
    }

    private fun onJmodSkipped(name: String, targetFile: File) {
    }

    private fun jmodNameFromPath(path: String): String? {
        // Same name rule as for tar entries, for zip paths.
        return if (path.endsWith(".jmod")) path.substringAfterLast("/").substringAfterLast("\\") else null
    }

    private fun onJmodIgnored(name: String, targetFile: File) {
    }
}
