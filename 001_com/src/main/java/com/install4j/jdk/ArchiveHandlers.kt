/*
 * Extracts downloaded JDK archives into a target folder. detectArchiveType reads the first two
 * bytes of a file, and findHandler picks the tar.gz or zip handler from them. Each handler checks
 * the progress for cancellation before each entry. It then runs the entry through targetFile,
 * which strips the top-level folder, derives the Java-home-relative name, asks the caller's
 * mapping for a target and rejects targets outside the folder.
 */
package com.install4j.jdk

import com.melmedor.core.NameCheckException
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile

/**
 * The type of a JDK archive, detected by its first bytes (gzip 0x1f 0x8b, zip "PK").
 */
enum class ArchiveType {
    ZIP, TAR_GZ
}

fun detectArchiveType(file: File): ArchiveType? {
    // Directories, missing files and files shorter than four bytes yield null, so findHandler
    // finds no handler for them.
    if (!file.isFile || file.length() < 4) return null
    // The two bytes are read big-endian, so a gzip file starting with 0x1f 0x8b gives 0x1F8B and a
    // zip starting with "PK" gives 0x504B.
    val magic = DataInputStream(FileInputStream(file)).use { it.readUnsignedShort() }
    return when (magic) {
        0x1F8B -> ArchiveType.TAR_GZ
        0x504B -> ArchiveType.ZIP
        else -> null
    }
}

/**
 * Extracts a JDK archive. Each entry is offered to the name mapping with its path below the
 * top-level directory of the archive and its name relative to the Java home (null for files of a
 * macOS bundle outside Contents/Home); the mapping gives the target path or null to skip it.
 */
interface ArchiveHandler {
    fun extract(
        archiveFile: File,
        targetDir: File,
        jdkSourceConfig: JdkSourceConfig,
        platform: String,
        cacheKey: String,
        progress: JdkProgress,
        nameMapping: (path: String, name: String?) -> String?
    )
}

object ArchiveHandlers {
    private const val macHome = "Contents/Home/"

    fun findHandler(file: File): ArchiveHandler? = when (detectArchiveType(file)) {
        ArchiveType.TAR_GZ -> tarGzHandler
        ArchiveType.ZIP -> zipHandler
        null -> null
    }

    private val tarGzHandler = object : ArchiveHandler {
        override fun extract(archiveFile: File, targetDir: File, jdkSourceConfig: JdkSourceConfig, platform: String, cacheKey: String, progress: JdkProgress, nameMapping: (path: String, name: String?) -> String?) {
            TarArchiveInputStream(GZIPInputStream(FileInputStream(archiveFile).buffered())).use { tis ->
                while (true) {
                    val entry = tis.nextEntry ?: break
                    checkCanceled(progress, jdkSourceConfig, cacheKey)
                    val target = targetFile(targetDir, entry.name, platform, nameMapping) ?: continue
                    when {
                        entry.isDirectory -> target.mkdirs()
                        entry.isSymbolicLink -> {
                            target.parentFile.mkdirs()
                            // An existing file in the link's place is removed first, since
                            // createSymbolicLink fails when the target path already exists.
                            Files.deleteIfExists(target.toPath())
                            Files.createSymbolicLink(target.toPath(), Paths.get(entry.linkName))
                        }
                        else -> {
                            writeFile(tis, target)
                            // The mask tests the execute bits of owner, group and others: mode
                            // 0755 (0b111_101_101) matches and 0644 does not. A match makes the
                            // file executable for every user.
                            if (entry.mode and 0b001_001_001 != 0) {
                                target.setExecutable(true, false)
                            }
                        }
                    }
                }
            }
        }
    }

    private val zipHandler = object : ArchiveHandler {
        override fun extract(archiveFile: File, targetDir: File, jdkSourceConfig: JdkSourceConfig, platform: String, cacheKey: String, progress: JdkProgress, nameMapping: (path: String, name: String?) -> String?) {
            ZipFile(archiveFile).use { zipFile ->
                for (entry in zipFile.entries()) {
                    checkCanceled(progress, jdkSourceConfig, cacheKey)
                    val target = targetFile(targetDir, entry.name, platform, nameMapping) ?: continue
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        zipFile.getInputStream(entry).use { writeFile(it, target) }
                    }
                }
            }
        }
    }

    private fun targetFile(targetDir: File, entryName: String, platform: String, nameMapping: (path: String, name: String?) -> String?): File? {
        // For "./jdk-17/bin/java", the "./" goes, then everything up to the first slash, giving
        // "bin/java". Both "jdk-17/" and a bare "README" become empty and are skipped.
        val path = entryName.replace('\\', '/').removePrefix("./").substringAfter('/', "").trimEnd('/')
        if (path.isEmpty()) return null
        val name = when {
            path.startsWith(macHome) -> path.substring(macHome.length)
            // On a macOS platform, "Contents/Info.plist" gets a null name, while
            // "Contents/Home/bin/java" above gets "bin/java". The mapping still receives the full
            // path.
            platform.startsWith("macos-") && path.startsWith("Contents/") -> null
            else -> path
        }
        val mapped = nameMapping(path, name) ?: return null
        val target = File(targetDir, mapped)
        // Comparing canonical paths rejects mapped names such as "../x" that resolve outside the
        // target folder, and the exception ends the whole extraction.
        if (!target.canonicalFile.toPath().startsWith(targetDir.canonicalFile.toPath())) {
            throw IOException("Archive entry $entryName lies outside of $targetDir")
        }
        return target
    }

    private fun writeFile(input: InputStream, target: File) {
        target.parentFile.mkdirs()
        target.outputStream().use { input.copyTo(it) }
    }

    private fun checkCanceled(progress: JdkProgress, jdkSourceConfig: JdkSourceConfig, cacheKey: String) {
        // Cancellation throws, so the loop stops before the next entry and the files written so
        // far stay on disk.
        if (progress.isCanceled) {
            throw NameCheckException("Extraction of JDK ${jdkSourceConfig.jdkKey} ($cacheKey) was canceled")
        }
    }
}
