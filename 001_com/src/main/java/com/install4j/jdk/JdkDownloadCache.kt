/*
 * Keeps a disk cache of downloaded JDK archives under the application's JDK cache directory and
 * resolves JDK source configurations to cached or newly downloaded archives. The public entry
 * points run under a directory lock on that cache. They look for a completed cache entry for the
 * configuration and platform. If none is found, they ask the progress object whether to download,
 * fetch the release from its provider, move it into the cache, extract selected parts and write
 * marker and info files beside it. Keys ending in "/latest" are resolved to concrete releases and
 * remembered both in a session set and in mapping files under a "latest" directory. A failed
 * resolution can fall back to another platform on ARM machines, or to a fallback configuration
 * that is then remembered for the session.
 */
package com.install4j.jdk

import com.welneria.internal.io.DirectoryLock
import com.welneria.internal.io.FileUtil
import com.welneria.internal.gui.BaseFrame
import com.welneria.internal.gui.DialogOption
import com.melmedor.PathUtil
import com.melmedor.core.NameCheckException
import com.install4j.Install4JApplication
import com.install4j.Dialogs
import com.install4j.api.context.ProgressInterface
import com.install4j.compiler.CompilerTask
import com.install4j.jdk.spi.CommonPlatforms
import com.install4j.jdk.spi.JdkProvider
import com.install4j.jdk.spi.JdkReleaseNode
import com.install4j.jdk.spi.impl.JdkRelease
import com.install4j.runtime.installer.helper.InstallerUtil
import com.install4j.runtime.installer.helper.content.Downloader
import org.gjt.jclasslib.io.ClassFileReader
import java.awt.Component
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.net.UnknownHostException
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile
import kotlin.math.max
import javax.swing.JOptionPane

/**
 * Each cache entry is a directory original/<key> below the JDK cache directory. It holds the
 * archive, an install4j_completed marker that is created only after processing succeeds, info
 * files for platform, download URL and Java version, and possibly a modules file, a jmods
 * directory and extracted or extractedJre directories.
 */
object JdkDownloadCache {
    /**
     * Maximum age in seconds of the last download URL check before findCachedJdk asks the provider
     * again. A missing or non-numeric property gives one day, that is 86400 seconds. Any value of
     * -1 or below turns the check off, and 0 makes every lookup re-check.
     */
    private val cacheValiditySeconds: Long =
        System.getProperty("install4j.jdkUrlCacheValiditySeconds")?.toLongOrNull() ?: Duration.ofDays(1).seconds

    // Configuration keys resolved to the "latest" version in this session
    private val latestConfigKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Configurations where a fallback to the project configuration was needed; the fallback is used directly for these
    private val fallbackMementos: MutableSet<FallbackMemento> = mutableSetOf()

    /**
     * file is null when the user declines the download or the download is cancelled;
     * usedSourceConfig is the configuration actually resolved, which may be a concrete release for
     * a "/latest" key or the fallback configuration.
     */
    data class ExecutionJreDownload(val file: File?, val usedSourceConfig: JdkSourceConfig)

    /**
     * Set membership compares all three fields, so a fallback recorded for one platform does not
     * apply to the same configurations on another platform.
     */
    private data class FallbackMemento(
        val jdkSourceConfig: JdkSourceConfig,
        val fallbackJdkSourceConfig: JdkSourceConfig?,
        val platform: String
    )

    /**
     * Resets only the in-memory session state; mapping files already written under the "latest"
     * directory stay on disk and are still read when a lookup passes firstSeen as true.
     */
    @JvmStatic
    fun clearCaches() {
        latestConfigKeys.clear()
        fallbackMementos.clear()
    }

    /**
     * Runs the function under the cache directory lock and shows lock wait messages as the
     * progress status message.
     */
    fun <T> withProgress(pi: ProgressInterface, function: () -> T): T {
        return withCacheLock({ pi.setStatusMessage(it) }, function)
    }

    /**
     * Same as withProgress but sends lock wait messages to the compiler task's logger.
     */
    fun <T> withCompilerLog(task: CompilerTask, function: () -> T): T {
        return withCacheLock({ task.getLogger().info(it) }, function)
    }

    private fun <T> withCacheLock(messageHandler: (String) -> Unit, function: () -> T): T {
        // Every public resolving path goes through this lock, so concurrent processes do not
        // download into or delete the same cache entry at once.
        return DirectoryLock.runLocked(Install4JApplication.getInstance().getJdkCacheDir(), "Waiting for cache directory lock ...", { messageHandler(it) }, function)
    }

    /**
     * Accepts either a cache entry directory or a file inside it, such as the archive or an
     * extracted directory, by trying the file itself first and then its parent; returns null for
     * anything outside the cache.
     */
    fun findPlatformInfo(file: File): String? {
        if (!isInCacheDir(file)) {
            return null
        }
        return readPlatformInfo(file) ?: readPlatformInfo(file.parentFile)
    }

    fun findVersionInfo(file: File): String? {
        if (!isInCacheDir(file)) {
            return null
        }
        return readVersionInfo(file) ?: readVersionInfo(file.parentFile)
    }

    /**
     * Compares canonical paths as plain string prefixes, so symbolic links or relative forms of
     * the cache path still match.
     */
    private fun isInCacheDir(file: File): Boolean =
        FileUtil.canonicalize(file).startsWith(FileUtil.canonicalize(Install4JApplication.getInstance().getJdkCacheDir()).absolutePath)

    private fun readPlatformInfo(file: File): String? {
        return readTrimmedFile(file.resolve("install4j_platform_info"))
    }

    private fun readVersionInfo(file: File): String? {
        return readTrimmedFile(file.resolve("install4j_version_info"))
    }

    /**
     * The info file's modification time serves as the time of the last URL check; without the
     * file, the URL is empty and the time is now, and the empty URL makes findCachedJdk run a
     * check.
     */
    private fun readUrlInfo(file: File): UrlInfo {
        val infoFile = file.resolve("install4j_url_info")
        val url = readTrimmedFile(infoFile)
        return if (url != null) UrlInfo(url, Instant.ofEpochMilli(infoFile.lastModified()))
        else UrlInfo("", Instant.now())
    }

    private fun readTrimmedFile(file: File): String? {
        // Only spaces, line feeds and carriage returns are trimmed from both ends; a missing file
        // or a directory gives null.
        return if (file.isFile) file.readText().trim(' ', '\n', '\r')
        else null
    }

    /**
     * Unlike getExtractedDir, this does not check whether the file is in the cache; it returns the
     * extractedJre child only when it exists, otherwise the file itself.
     */
    fun getExtractedJreDir(file: File): File = resolveIfExists(file, "extractedJre")

    /**
     * Files outside the cache are returned unchanged; for cache entries, the extracted child is
     * returned only if it already exists.
     */
    fun getExtractedDir(file: File): File {
        return if (isInCacheDir(file)) resolveIfExists(file, "extracted") else file
    }

    private fun resolveIfExists(file: File, childName: String) = file.resolve(childName).let { if (it.exists()) it else file }

    /**
     * Runs resolution under the cache lock; returns null when no archive is available, for example
     * after a declined download.
     */
    fun resolveJdkFile(jdkSourceConfig: JdkSourceConfig, fallbackJdkSourceConfig: JdkSourceConfig?, progress: JdkProgress, extracted: Boolean = false): File? {
        return withProgress(progress) {
            resolveJdkWithExtraction(jdkSourceConfig, fallbackJdkSourceConfig, progress)
        }
    }

    private fun resolveJdkWithExtraction(jdkSourceConfig: JdkSourceConfig, fallbackJdkSourceConfig: JdkSourceConfig?, progress: JdkProgress): File? {
        // Platform retries and configuration fallback happen here, before extraction.
        val download = resolveJdkWithFallback(jdkSourceConfig, fallbackJdkSourceConfig, progress)
        if (download.file == null) {
            return null
        }
        // macOS archives are laid out as bundles, so extracted entries are placed under
        // Contents/Home/ to keep that layout; entries the mapping gets as null are passed on as
        // null.
        val destPrefix = if (JdkLayout.platform.startsWith("macos-")) "Contents/Home/" else ""
        // Extraction is keyed by the jdkKey of the configuration actually used, and extractToDir
        // skips the work when the extracted directory already exists.
        return extractToDir(download.file, "extracted", jdkSourceConfig, JdkLayout.platform, download.usedSourceConfig.jdkKey, progress) { _, name ->
            if (name != null) destPrefix + name else null
        }
    }

    fun resolveJdkByVersion(jdkType: String, versionRange: String, numericVersion: Int, progress: JdkProgress): File? {
        // A blank range turns into a "/latest" key, for example numericVersion 17 gives
        // "17/latest", which findRelease resolves through the provider category "17".
        val key = versionRange.ifBlank { "$numericVersion/latest" }
        return resolveJdkFile(SimpleJdkSourceConfig(jdkType, key), null, progress, true)
    }

    /**
     * The "latest" directory holds small text files that map configuration keys to the key of the
     * release they were resolved to.
     */
    private fun getLatestDir(create: Boolean): File {
        val cacheDir = Install4JApplication.getInstance().getJdkCacheDir()
        val latestDir = cacheDir.resolve("latest")
        if (create) {
            latestDir.mkdirs()
        }
        return latestDir
    }

    fun resolveJdkWithFallback(
        jdkSourceConfig: JdkSourceConfig,
        fallbackJdkSourceConfig: JdkSourceConfig?,
        progress: JdkProgress,
        firstSeen: Boolean = false
    ): ExecutionJreDownload {
        // A NameCheckException from the native platform is retried once on an emulated platform.
        // If that retry also fails, the first exception is thrown, and other platforms are not
        // retried.
        try {
            return resolveWithFallback(jdkSourceConfig, fallbackJdkSourceConfig, progress, JdkLayout.platform, firstSeen)
        } catch (e: NameCheckException) {
            when (JdkLayout.platform) {
                // Apple silicon machines can run x64 JDKs, so the macOS amd64 build is tried next.
                CommonPlatforms.MACOS_AARCH64 -> try {
                    return resolveWithFallback(jdkSourceConfig, fallbackJdkSourceConfig, progress, CommonPlatforms.MACOS_AMD64, firstSeen)
                } catch (ignored: NameCheckException) {
                }
                CommonPlatforms.WINDOWS_AARCH64 -> try {
                    return resolveWithFallback(jdkSourceConfig, fallbackJdkSourceConfig, progress, getDefaultWindowsPlatform(), firstSeen)
                } catch (ignored: NameCheckException) {
                }
            }
            throw e
        }
    }

    /**
     * Windows on ARM retries with the amd64 build on Windows 11 and with the x86 build on earlier
     * versions.
     */
    private fun getDefaultWindowsPlatform() =
        if (InstallerUtil.isWindows11()) CommonPlatforms.WINDOWS_AMD64 else CommonPlatforms.WINDOWS_X86

    private fun resolveWithFallback(jdkSourceConfig: JdkSourceConfig, fallbackJdkSourceConfig: JdkSourceConfig?, progress: JdkProgress, platform: String, firstSeen: Boolean): ExecutionJreDownload {
        val memento = FallbackMemento(jdkSourceConfig, fallbackJdkSourceConfig, platform)
        return try {
            // If this same configuration, fallback and platform needed the fallback earlier in the
            // session, the primary configuration is skipped and the fallback is used directly.
            val sourceConfig = if (fallbackJdkSourceConfig != null && fallbackMementos.contains(memento)) {
                fallbackJdkSourceConfig
            } else {
                jdkSourceConfig
            }
            val jdkLocation = resolveJdkForPlatform(sourceConfig, progress, platform, firstSeen)
            ExecutionJreDownload(jdkLocation?.file, jdkLocation?.usedSourceConfig ?: sourceConfig)
        } catch (e: JdkCacheException) {
            if (fallbackJdkSourceConfig == null) {
                throw e
            }
            progress.setStatusMessage(e.message + ", trying project configuration as fallback")
            val jdkLocation = resolveJdkForPlatform(fallbackJdkSourceConfig, progress, platform, firstSeen)
            // The memento is recorded only after the fallback resolution returned without an
            // exception.
            fallbackMementos.add(memento)
            ExecutionJreDownload(jdkLocation?.file, jdkLocation?.usedSourceConfig ?: fallbackJdkSourceConfig)
        }
    }

    /**
     * Same native-then-emulated platform retry as resolveJdkWithFallback, but without a fallback
     * configuration, and it returns the JdkLocation directly.
     */
    fun resolveJdk(jdkSourceConfig: JdkSourceConfig, progress: JdkProgress, firstSeen: Boolean = false): JdkLocation? {
        try {
            return resolveJdkForPlatform(jdkSourceConfig, progress, JdkLayout.platform, firstSeen)
        } catch (e: NameCheckException) {
            when (JdkLayout.platform) {
                CommonPlatforms.MACOS_AARCH64 -> try {
                    return resolveJdkForPlatform(jdkSourceConfig, progress, CommonPlatforms.MACOS_AMD64, firstSeen)
                } catch (ignored: NameCheckException) {
                }
                CommonPlatforms.WINDOWS_AARCH64 -> try {
                    return resolveJdkForPlatform(jdkSourceConfig, progress, getDefaultWindowsPlatform(), firstSeen)
                } catch (ignored: NameCheckException) {
                }
            }
            throw e
        }
    }

    /**
     * Tries the cache first. If nothing is cached, it downloads only when
     * progress.askForDownload() agrees, and otherwise returns null.
     */
    fun resolveJdkForPlatform(jdkSourceConfig: JdkSourceConfig, progress: JdkProgress, platform: String, firstSeen: Boolean = false): JdkLocation? {
        val file = findCachedJdk(jdkSourceConfig, platform, progress, firstSeen)
        if (file != null) {
            // For "/latest" keys, the reported configuration is the concrete release recorded for
            // the cache directory rather than the "/latest" key.
            val usedSourceConfig = getSourceConfigForDir(jdkSourceConfig, file.parentFile)
            return JdkLocation(file, usedSourceConfig, readUrlInfo(file.parentFile))
        }
        return if (progress.askForDownload()) {
            try {
                downloadJdkRelease(jdkSourceConfig, progress, platform)
            } catch (e: UnknownHostException) {
                // When the provider host cannot be resolved, a "/latest" key can still be served
                // offline: the lookup is repeated with firstSeen as true so that the on-disk
                // latest mapping is used even if it was not resolved in this session.
                if (jdkSourceConfig.jdkKey.endsWith("/latest") && !firstSeen) {
                    val latestableFile = findCachedJdk(jdkSourceConfig, platform, progress, true)
                    if (latestableFile != null) {
                        progress.showWarning("JDK provider ${e.message} not reachable, resolved latest release from cache", "resolvedLatestFromCache")
                        // The name of the cache entry directory is used as the key for reading the
                        // concrete release from the latest mapping.
                        val version = latestableFile.parentFile.name
                        val usedSourceConfig = getLatestSourceConfig(jdkSourceConfig, version)
                        return JdkLocation(latestableFile, usedSourceConfig, readUrlInfo(latestableFile.parentFile))
                    }
                }
                throw e
            }
        } else {
            null
        }
    }

    /**
     * Only "/latest" keys are translated, using the directory name; other configurations are
     * returned unchanged.
     */
    private fun getSourceConfigForDir(jdkSourceConfig: JdkSourceConfig, dir: File): JdkSourceConfig =
        if (jdkSourceConfig.jdkKey.endsWith("/latest"))
            getLatestSourceConfig(jdkSourceConfig, dir.name)
        else
            jdkSourceConfig

    /**
     * Reads the concrete config key recorded by recordLatestRelease for this directory name;
     * without such a file, the given configuration is returned unchanged.
     */
    private fun getLatestSourceConfig(jdkSourceConfig: JdkSourceConfig, version: String): JdkSourceConfig {
        val file = getLatestDir(false).resolve(version)
        return if (file.exists()) SimpleJdkSourceConfig(jdkSourceConfig.providerUrl, file.readText()) else jdkSourceConfig
    }

    /**
     * Reads the modules file written by processArchive next to the archive; each line has the form
     * name=dep1,dep2. For example, "java.sql=java.base,java.logging" maps java.sql to two names,
     * and "java.base=" maps to an empty list. The map keeps the file order.
     */
    fun readModulesMap(file: File): Map<String, List<String>>? {
        val modulesFile = file.resolveSibling("modules")
        if (!modulesFile.exists()) {
            return null
        }
        val lines = modulesFile.readLines()
        val mutableMap: MutableMap<String, List<String>> = LinkedHashMap(max(lines.size, 16))
        lines.forEach { line ->
            val key = line.substringBefore("=")
            val value = line.substringAfter("=").takeIf { it.isNotBlank() }
            val listOfNamesOrEmpty = value?.split(",") ?: emptyList()
            mutableMap[key] = listOfNamesOrEmpty
        }
        return mutableMap
    }

    /**
     * Returns the module names in file order, or null when the cache entry has no modules file.
     */
    fun listModuleNames(file: File): List<String>? {
        val modulesMap = readModulesMap(file)
        return modulesMap?.keys?.toList()
    }

    private fun findCachedJdk(jdkSourceConfig: JdkSourceConfig, platform: String, progress: JdkProgress, firstSeen: Boolean): File? {
        // For a "/latest" key, the directory of a previously resolved release may be used
        val specificVersionDir = getCacheDirForConfig(jdkSourceConfig, platform, false, firstSeen)
        if ("true" == System.getProperty("install4j.printCacheDir")) {
            progress.setStatusMessage("Cache directory: $specificVersionDir")
        }
        if (specificVersionDir.isDirectory) {
            // Only files that some archive handler accepts count as the cached archive; if there
            // are several, the first one listed is used.
            val files = specificVersionDir.listFiles(FileFilter { file -> ArchiveHandlers.findHandler(file) != null })
            val file = files?.firstOrNull()
            if (file != null) {
                // A missing install4j_completed marker means a download or processing step did not
                // finish. In GUI mode the user may delete the entry so that it is downloaded
                // again, which returns null. Cancelling, or running outside GUI mode, throws a
                // NameCheckException, which can set off the platform retry in the callers.
                if (!specificVersionDir.resolve("install4j_completed").isFile) {
                    if (Install4JApplication.getInstance().isGuiMode() && Dialogs.showEnumDialog(BaseFrame.getActiveWindow(), "Corrupted JDK", "The directory\n\n${specificVersionDir}\n\ncontains an invalid JDK download, it needs to be deleted and re-downloaded.\nIf you cancel, the JDK that is used to run the install4j IDE will be used.", DialogOption.PROCEED, DialogOption.CANCEL, JOptionPane.ERROR_MESSAGE).isProceed) {
                        specificVersionDir.deleteRecursively()
                        return null
                    }
                    throw NameCheckException("The directory $specificVersionDir contains an invalid JDK download. Delete it and run the task again.")
                }
                if (cacheValiditySeconds > -1) {
                    val urlInfo = readUrlInfo(specificVersionDir)
                    // For example, with the default validity of 86400 seconds, a URL info file
                    // last modified 30 hours ago triggers a provider query, while one modified 2
                    // hours ago does not.
                    if (urlInfo.url.isEmpty() || urlInfo.lastCheck.isBefore(Instant.now().minusSeconds(cacheValiditySeconds))) {
                        try {
                            val jdkProvider = JdkProviderRegistry.requireProviderWithStatus(jdkSourceConfig.providerUrl, progress)
                            // The release is looked up with the concrete key for this directory,
                            // so a "/latest" entry is compared against the release it was created
                            // from.
                            val remoteUrl = findRelease(jdkProvider,getSourceConfigForDir(jdkSourceConfig, specificVersionDir).jdkKey, listOf(platform)).getDownloadUrl(platform)
                            // A different download URL means the release was replaced at the
                            // provider. The entry is deleted and null is returned, so the caller
                            // downloads it again.
                            if (remoteUrl != urlInfo.url) {
                                progress.setDetailMessage("Changed download URL for JDK.")
                                specificVersionDir.deleteRecursively()
                                return null
                            }
                        } catch (e: Exception) {
                            // Provider errors during the refresh are only reported, and the cached
                            // archive is still used.
                            progress.setDetailMessage("Could not refresh JDK download URL: $e")
                        }
                        // Touching the info file records the time of this check, so the next query
                        // waits another full validity period, even when the check failed.
                        specificVersionDir.resolve("install4j_url_info").setLastModified(Instant.now().toEpochMilli())
                    }
                }
                return file
            }
        }
        return null
    }

    private fun getCacheDirForConfig(jdkSourceConfig: JdkSourceConfig, platform: String, create: Boolean, firstSeen: Boolean): File {
        val key = CacheKeys.keyFor(jdkSourceConfig, platform)
        // A "/latest" key is redirected through latest/<key> only on first use or after it was
        // resolved in this session; otherwise the entry named by its own key is used.
        if (jdkSourceConfig.jdkKey.endsWith("/latest") && (firstSeen || (latestConfigKeys.contains(key)))) {
            val originalKey = getLatestDir(false).resolve(key)
            if (originalKey.exists()) {
                return getOriginalDir(originalKey.readText())
            }
        }
        val originalDir = getOriginalDir(key)
        // The directory is created only when create is true; a failed mkdirs throws IOException.
        if (!originalDir.exists() && create && !originalDir.mkdirs()) {
            throw IOException("JRE cache directory $originalDir cannot be created")
        }
        return originalDir
    }

    private fun getOriginalDir(key: String): File {
        return File(Install4JApplication.getInstance().getJdkCacheDir(), "original/" + key)
    }

    private fun downloadJdkRelease(jdkSourceConfig: JdkSourceConfig, progress: JdkProgress, platform: String): JdkLocation? {
        return progress.executeWithProgress("Finding JDK release ${jdkSourceConfig.jdkKey} [$platform]") {
            fetchJdkRelease(jdkSourceConfig, progress, platform)
        }
    }

    /**
     * Data flow: provider lookup, optional reuse of an already cached concrete release, download
     * to temporary files, move into the cache entry, processing, completed marker, then recording
     * of the latest mapping.
     */
    private fun fetchJdkRelease(jdkSourceConfig: JdkSourceConfig, progress: JdkProgress, platform: String): JdkLocation? {
        val requestedJdkKey = jdkSourceConfig.jdkKey
        val jdkProvider = JdkProviderRegistry.requireProviderWithStatus(jdkSourceConfig.providerUrl, progress)
        val release = findRelease(jdkProvider, requestedJdkKey, listOf(platform))

        // A cancel during the provider lookup ends the download without an error, and the caller
        // receives null.
        if (progress.isCanceled) return null

        val configToUse = updateLatestConfig(requestedJdkKey, jdkSourceConfig, release)
        // The "latest" key has been resolved to a concrete release which may already be cached
        if (requestedJdkKey.endsWith("/latest")) {
            // The concrete release for a "/latest" key may already be cached from an earlier run,
            // in which case no download is needed, and only the mapping is recorded again.
            val latestFile = findCachedJdk(configToUse, platform, progress, false)
            if (latestFile != null) {
                recordLatestRelease(jdkSourceConfig, configToUse, platform, release)
                return JdkLocation(latestFile, configToUse, readUrlInfo(latestFile.parentFile))
            }
        }

        // Start actual download
        val downloadUrl = release.getDownloadUrl(platform) ?: throwPlatformNotFound(platform, getCacheDirForConfig(configToUse, platform, false, false))
        val fileName = release.getFileName(platform) ?: throw NameCheckException("File name for $downloadUrl cannot be determined")
        // Downloads go to temporary files first, so a failed or partial download never appears
        // inside a cache entry directory.
        val tempFile = File.createTempFile("install4j_jdk", "")
        try {
            downloadFile(downloadUrl, tempFile, fileName, progress)
        } catch (e: Exception) {
            tempFile.delete()
            throw e
        }
        val jmodsArchiveUrl = release.getJmodsUrl(platform)
        val tempJmodsArchiveFile = if (jmodsArchiveUrl != null) {
            // The file name is the last path segment of the URL without its query, for example
            // ".../x/jmods.zip?t=1" gives "jmods.zip".
            val jmodsArchiveFileName = jmodsArchiveUrl.substringAfterLast("/").substringBefore("?")
            val tempJmodsArchiveFile = File.createTempFile("install4j_jmods", "")
            try {
                downloadFile(jmodsArchiveUrl, tempJmodsArchiveFile, jmodsArchiveFileName, progress)
            } catch (e: Exception) {
                tempJmodsArchiveFile.delete()
                // Both temporary files are removed when the second download fails.
                tempFile.delete()
                throw e
            }
            tempJmodsArchiveFile
        } else {
            null
        }
        // The cache entry directory is created only after both downloads succeeded.
        val cacheDir = getCacheDirForConfig(configToUse, platform, true, false)
        val archiveFile = File(cacheDir, fileName)
        moveFile(tempFile, archiveFile)
        if (tempJmodsArchiveFile != null) {
            // The jmods archive is placed where JmodsExtractor.getArchiveDir expects it for this
            // archive.
            moveFile(tempJmodsArchiveFile, JmodsExtractor.getArchiveDir(archiveFile))
        }

        // Now the artifact is downloaded and is processed in the cache directory
        progress.setDetailMessage("")
        progress.setStatusMessage("Processing downloaded JDK archive")
        try {
            processArchive(archiveFile, configToUse, platform, requestedJdkKey, downloadUrl, release as? JdkRelease, progress)
            // The marker is created only after processing succeeds; findCachedJdk treats an entry
            // without it as invalid.
            archiveFile.resolveSibling("install4j_completed").createNewFile()
        } catch (e: Exception) {
            // On a processing error, the whole entry directory is deleted unless the
            // install4j.keepCacheDirOnError system property is true.
            if (!java.lang.Boolean.getBoolean("install4j.keepCacheDirOnError")) {
                cacheDir.deleteRecursively()
            }
            throw e
        }

        // Recording happens only after a successful download, so a failed download leaves no
        // latest mapping pointing to an incomplete entry.
        if (requestedJdkKey.endsWith("/latest")) {
            recordLatestRelease(jdkSourceConfig, configToUse, platform, release)
        }
        return JdkLocation(archiveFile, configToUse, readUrlInfo(cacheDir))
    }

    private fun moveFile(source: File, target: File) {
        // renameTo can fail, for example when the temporary directory is on a different file
        // system, so the file is copied with overwrite and the source deleted instead.
        if (!source.renameTo(target)) {
            source.copyTo(target, true)
            source.delete()
        }
    }

    private fun throwPlatformNotFound(platform: String, cacheDir: File): Nothing =
        throw JdkCacheException("Platform $platform not found in JDK release", cacheDir)

    /**
     * Writes two mapping files: latest/<requested key> contains the key of the concrete cache
     * entry, and latest/<concrete key> contains the release's config key. The first file is used
     * by getCacheDirForConfig, and the second by getLatestSourceConfig. The requested key is also
     * added to the session set.
     */
    private fun recordLatestRelease(jdkSourceConfig: JdkSourceConfig, usedSourceConfig: JdkSourceConfig, platform: String, release: JdkReleaseNode) {
        val latestMappingKey = CacheKeys.keyFor(jdkSourceConfig, platform)
        latestConfigKeys.add(latestMappingKey)
        val usedConfigKey = CacheKeys.keyFor(usedSourceConfig, platform)
        val latestDir = getLatestDir(true)
        latestDir.resolve(latestMappingKey).writeText(usedConfigKey)
        latestDir.resolve(usedConfigKey).writeText(release.configKey)
    }

    private fun updateLatestConfig(jdkKey: String, jdkSourceConfig: JdkSourceConfig, release: JdkReleaseNode): JdkSourceConfig =
        if (jdkKey.endsWith("/latest")) SimpleJdkSourceConfig(jdkSourceConfig.providerUrl, release.configKey)
        else jdkSourceConfig

    /**
     * A key ending in "/latest" is treated as a category, for example "17/latest" asks for the
     * latest release in category "17" for the given platforms; any other string is looked up as an
     * exact config key. Both cases throw NameCheckException when nothing is found.
     */
    fun findRelease(provider: JdkProvider, jdkKeyOrConfig: String, platforms: List<String>): JdkReleaseNode {
        return if (jdkKeyOrConfig.endsWith("/latest")) {
            provider.getLatestByCategoryKey(jdkKeyOrConfig.removeSuffix("/latest"), platforms)
                ?: throw NameCheckException("No JDK release in $jdkKeyOrConfig found for platforms $platforms")
        } else {
            provider.getByConfigKey(jdkKeyOrConfig)
                ?: throw NameCheckException("JDK release with key $jdkKeyOrConfig not found")
        }
    }

    /**
     * Only archives accepted by an archive handler are processed; for any other file, nothing is
     * extracted or written.
     */
    private fun processArchive(archiveFile: File, jdkSourceConfig: JdkSourceConfig, platform: String, cacheKey: String, downloadUrl: String, release: JdkRelease?, progress: JdkProgress) {
        val archiveHandler = ArchiveHandlers.findHandler(archiveFile)
        if (archiveHandler != null) {
            // Selected entries are extracted next to the archive before the info files are
            // written, and the info files are written before the version check reads from the
            // archive.
            extractArchive(archiveFile, archiveHandler, jdkSourceConfig, platform, cacheKey, progress)
            archiveFile.resolveSibling("install4j_platform_info").writeText(platform)

            archiveFile.resolveSibling("install4j_url_info").also {
                it.writeText(downloadUrl)
                it.setLastModified(Instant.now().toEpochMilli())
            }
            release?.javaVersion?.let {
                archiveFile.resolveSibling("install4j_version_info").writeText(it)
            }

            // A version starting with "1." marks a JDK 8 style bundle with a jre/ subdirectory,
            // from which a JRE is extracted into extractedJre.
            if (JdkLayout.readVersion(archiveFile).startsWith("1.")) {
                extractJreFromBundle(archiveFile, jdkSourceConfig, platform, cacheKey, progress)
            } else {
                val modulesDir = archiveFile.resolveSibling("jmods")
                if (modulesDir.isDirectory) {
                    // Each jmod file maps from its name without extension to the modules required
                    // by its module-info. The map is sorted by name, and jmods that cannot be read
                    // give empty lists.
                    val nameToModules = modulesDir.listFiles()
                        ?.associateWith { readModuleNames(it) }
                        ?.mapKeys { (file, _) -> file.nameWithoutExtension }
                        ?.toSortedMap()
                        ?: emptyMap()
                    // No modules file is written for an empty jmods directory, so readModulesMap
                    // returns null in that case.
                    if (nameToModules.isNotEmpty()) {
                        archiveFile.resolveSibling("modules").writeText(
                            nameToModules.entries.joinToString("\n") { formatModuleEntry(it) }
                        )
                    }
                } else {
                    // Without a jmods directory, the full archive is extracted into extracted,
                    // keeping every path unchanged.
                    extractToDir(archiveFile, "extracted", jdkSourceConfig, platform, cacheKey, progress) { p, _ -> p }
                }
            }
        }
    }

    private fun formatModuleEntry(entry: Map.Entry<String, List<String>>) =
        entry.key + "=" + entry.value.joinToString(",")

    private fun extractArchive(archiveFile: File, archiveHandler: ArchiveHandler, jdkSourceConfig: JdkSourceConfig, platform: String, cacheKey: String, progress: JdkProgress) {
        // Mapping rules are checked in order. The release file and jmods entries keep their name.
        // On Windows, DLL and EXE files go under i4j_signed_files. Top-level plist files keep
        // their path. JavaNativeFoundation framework files, except their _CodeSignature parts, go
        // under i4j_additional_files. All other entries map to null.
        archiveHandler.extract(archiveFile, archiveFile.parentFile, jdkSourceConfig, platform, cacheKey, progress) { path, name ->
            when {
                name == "release" || name?.startsWith("jmods") == true -> name
                platform.startsWith("windows") && isWindowsExecutable(path) -> "i4j_signed_files/$path"
                isTopLevelPlist(path) -> path
                // JavaNativeFoundation framework files are kept as additional files
                path.startsWith("Contents/Frameworks/JavaNativeFoundation.framework") && !path.contains("_CodeSignature") ->
                    "i4j_additional_files/" + path
                name?.startsWith("lib/JavaNativeFoundation.framework") == true && !path.contains("_CodeSignature") ->
                    "i4j_additional_files/Contents/Home/" + name
                else -> null
            }
        }
        // jmods from the separately downloaded archive, if any, are extracted into the jmods
        // directory beside the archive.
        JmodsExtractor.extractJmods(archiveFile, archiveFile.resolveSibling("jmods"))
    }

    /**
     * The check is case-insensitive, so "bin/JAVA.EXE" also counts.
     */
    fun isWindowsExecutable(path: String): Boolean {
        val lcPath = path.lowercase()
        return lcPath.endsWith(".dll") || lcPath.endsWith(".exe")
    }

    private fun extractJreFromBundle(archiveFile: File, jdkSourceConfig: JdkSourceConfig, platform: String, cacheKey: String, progress: JdkProgress) {
        val srcPrefix = "jre/"
        val destPrefix = if (platform.startsWith("macos-")) "Contents/Home/" else ""
        extractToDir(archiveFile, "extractedJre", jdkSourceConfig, platform, cacheKey, progress, "Extracting JRE") { path, name ->
            srcPrefix.mapSrcToDestIfMatch(destPrefix, path, name)
        }
    }

    /**
     * The receiver is the source prefix. For example, with "jre/", the name "jre/lib/rt.jar" maps
     * to "Contents/Home/lib/rt.jar" on macOS and to "lib/rt.jar" elsewhere. The release file is
     * kept under the destination prefix, and top-level plist files keep their path.
     */
    private fun String.mapSrcToDestIfMatch(destPrefix: String, path: String, name: String?): String? = when {
        name?.startsWith(this) == true -> destPrefix + name.substringAfter(this)
        name == "release" -> destPrefix + "release"
        isTopLevelPlist(path) -> path
        else -> null
    }

    /**
     * Exactly one slash is allowed, so "Contents/Info.plist" matches while "Contents/Home/x.plist"
     * does not.
     */
    private fun isTopLevelPlist(path: String): Boolean = path.startsWith("Contents") && path.endsWith(".plist") && path.count { it == '/' } == 1

    private fun extractToDir(archiveFile: File, extractedDirName: String, jdkSourceConfig: JdkSourceConfig, platform: String, cacheKey: String, progress: JdkProgress, statusMessage: String = "Extracting JDK", nameMapping: (path: String, name: String?) -> String?): File {
        val extractedDir = archiveFile.resolveSibling(extractedDirName)
        // An existing directory is returned as is, so repeated calls do not extract again.
        if (!extractedDir.exists()) {
            progress.setStatusMessage(statusMessage)
            val archiveHandler = ArchiveHandlers.findHandler(archiveFile) ?: throw NameCheckException("Bundle file $archiveFile is not a JDK archive")
            archiveHandler.extract(archiveFile, extractedDir, jdkSourceConfig, platform, cacheKey, progress, nameMapping)
            // On macOS the jmods go inside Contents/Home when the extraction produced that bundle
            // layout.
            val modulesDir = if (platform.startsWith("macos-") && extractedDir.resolve("Contents/Home").isDirectory) "Contents/Home/jmods" else "jmods"
            JmodsExtractor.extractJmods(archiveFile, extractedDir.resolve(modulesDir))
        }
        return extractedDir
    }

    /**
     * Reads classes/module-info.class from the jmod as a zip and lists its required modules; any
     * error is printed and gives an empty list.
     */
    private fun readModuleNames(jmods: File): List<String> {
        try {
            ZipFile(jmods).use {
                val moduleInfoClass = it.entries().asSequence().firstOrNull { entry -> entry.name == "classes/module-info.class" }
                if (moduleInfoClass != null) {
                    val classFileReader = ClassFileReader.readFromInputStream(it.getInputStream(moduleInfoClass))
                    return ModuleResolver.listRequiredModules(classFileReader)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    private fun downloadFile(url: String, file: File, fileName: String, progress: JdkProgress) {
        progress.setStatusMessage("Downloading $fileName")
        // The first constructor argument is 1 in GUI mode and 3 otherwise.
        Downloader((if (Install4JApplication.getInstance().isGuiMode()) 1 else 3),progress).use {
            // Registers cancellation of this download with the progress object.
            progress.addDeferredAction {
                it.cancel()
            }
            try {
                it.connect(url).download(file, -1, false)
            } catch (e: Exception) {
                // The status line shows the last URL requested before the error is passed on.
                if (it.lastUrl != null) {
                    progress.setStatusMessage(PathUtil.toDisplayText("Error downloading " + it.lastUrl))
                }
                throw e
            }
        }
    }

}
