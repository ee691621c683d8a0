/*
 * Produces a JRE bundle for a compiler task by resolving a JDK for each platform, then building or
 * reusing a cached bundle directory. resolveBundle picks the primary and fallback source configs,
 * then either handles one platform or, for macOS universal, resolves the arm and amd JDKs
 * separately and merges them. Each build goes through createCombinedFile, which derives a cache
 * directory from a digest of its inputs and calls a builder only on a cache miss. The default
 * builder, createFromOriginal, drives JreBundler through a BundleCompilerContext and turns the
 * failure state it records into an exception.
 */
@file:JvmName("JreBundleCreator")

package com.install4j.compiler

import com.melmedor.core.NameCheckException
import com.install4j.config.advanced.ModuleList.ModuleEntry
import com.install4j.BundleResult
import com.install4j.Install4JApplication
import com.install4j.api.context.UserCanceledException
import com.install4j.compiler.jlink.UniversalBinaryBuilder
import com.install4j.compiler.jre.JreBundler
import com.install4j.compiler.macos.MacosArchiveCompiler
import com.install4j.compiler.support.ModuleAdapter
import com.install4j.config.jre.JreBundleConfig
import com.install4j.jdk.CompilerJdkProgress
import com.install4j.jdk.SimpleJdkSourceConfig
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.JdkLayout
import com.install4j.jdk.JdkLocation
import com.install4j.jdk.JdkProviderRegistry
import com.install4j.jdk.JdkSourceConfig
import com.install4j.jdk.buildEntries
import com.install4j.jdk.resolveModules
import com.install4j.jdk.sha1Of
import com.install4j.jdk.updateWithBoolean
import com.install4j.jdk.updateWithString
import com.install4j.jdk.spi.CommonPlatforms
import java.io.File
import java.security.MessageDigest

@JvmName("create")
fun createBundle(task: CompilerTask, verifyChecksums: Boolean, allowFallback: Boolean = false): BundleResult {
    return JdkDownloadCache.withCompilerLog(task) {
        resolveBundle(task, verifyChecksums, allowFallback)
    }
}

private fun resolveBundle(task: CompilerTask, verifyChecksums: Boolean, allowFallback: Boolean = false): BundleResult {
    val jreBundleConfig = task.mediaConfig.jreBundleConfig
    val jreSettings = task.projectConfig.generalSettings.jreBundles
    val release = jreSettings.getRelease(true)
    // An empty release is rejected before any download or progress setup takes place.
    if (release.isEmpty()) {
        throw NameCheckException("No release has been configured on the General Settings->JRE Bundles step. This is required for generated JRE bundles.")
    }
    // With the override enabled, the media's own config is primary and the project-wide settings
    // become the fallback; otherwise the project settings are used alone, with no fallback.
    val primary: JdkSourceConfig = if (jreBundleConfig.isOverrideJdkRelease) jreBundleConfig else jreSettings
    val fallback = if (jreBundleConfig.isOverrideJdkRelease) jreSettings else null
    val platform = normalizePlatform(task.platformSuffix)
    // The progress object is closed by use on both return paths and on any exception.
    CompilerJdkProgress(task.progressListener, task.context).use { progress ->
        if (platform == CommonPlatforms.MACOS_UNIVERSAL) {
            // For a latest key the two architectures may resolve to different Java versions; if
            // they match, each half keeps its own concrete key, otherwise one release is looked up
            // against both macOS platforms and its key serves both halves.
            val pair = if (primary.jdkKey.endsWith("/latest")) {
                val provider = JdkProviderRegistry.requireProviderWithStatus(primary.providerUrl, progress)
                val aarch64 = JdkDownloadCache.findRelease(provider, primary.jdkKey, listOf(CommonPlatforms.MACOS_AARCH64))
                val amd64 = JdkDownloadCache.findRelease(provider, primary.jdkKey, listOf(CommonPlatforms.MACOS_AMD64))
                if (aarch64.javaVersion == amd64.javaVersion) {
                    Pair(SimpleJdkSourceConfig(primary.providerUrl, aarch64.configKey), SimpleJdkSourceConfig(primary.providerUrl, amd64.configKey))
                } else {
                    val node = JdkDownloadCache.findRelease(provider, primary.jdkKey, listOf(CommonPlatforms.MACOS_AMD64, CommonPlatforms.MACOS_AARCH64))
                    val ref = SimpleJdkSourceConfig(primary.providerUrl, node.configKey)
                    Pair(ref, ref)
                }
            } else {
                // A fixed key is shared as is; the arm half keeps the full primary config, while
                // the amd half gets only its provider URL and key.
                val ref = SimpleJdkSourceConfig(primary.providerUrl, primary.jdkKey)
                Pair(primary, ref)
            }
            val (primaryConfig, secondConfig) = pair
            val armResult = resolveJdkForPlatform(primaryConfig, progress, CommonPlatforms.MACOS_AARCH64, jreBundleConfig, fallback, task, true, verifyChecksums, allowFallback)
            val armBundle = armResult.first
            val armLocation = armResult.second
            // Without verifyChecksums no bundle file is produced for the amd half or the combined
            // result, and the returned result carries BundleResult.NO_FILE.
            val file = if (verifyChecksums) {
                val amdResult = resolveJdkForPlatform(secondConfig, progress, CommonPlatforms.MACOS_AMD64, jreBundleConfig, fallback, task, true, true, allowFallback)
                val amdBundle = amdResult.first
                val amdLocation = amdResult.second
                // The builder ignores every argument except the cache directory and writes the
                // merged archive there, named after the universal platform and the arm version.
                val builder = { _: Boolean, _: JdkSourceConfig, _: JdkSourceConfig?, _: CompilerTask, _: List<ModuleEntry>, _: CompilerJdkProgress, _: String, dir: File ->
                    val combined = File(dir, CommonPlatforms.MACOS_UNIVERSAL + "-" + armBundle.version + "")
                    progress.setStatusMessage("Combining JRE architectures")
                    val jreRoot = task.tempDir
                    val armDir = armBundle.file
                    val amdDir = amdBundle.file
                    UniversalBinaryBuilder(jreRoot, armDir, amdDir, true).createUniversalArchive(combined)
                    combined
                }
                // The cache key joins both source URLs, so a change to either architecture's
                // download leads to a new cache directory.
                createCombinedFile(jreBundleConfig, primaryConfig, fallback, task, progress, platform, true,
                    armLocation.source.url + "" + amdLocation.source.url, builder)
            } else {
                BundleResult.NO_FILE
            }
            return BundleResult(file, CommonPlatforms.MACOS_UNIVERSAL, armBundle.version)
        } else {
            val result = resolveJdkForPlatform(primary, progress, platform, jreBundleConfig, fallback, task, false, verifyChecksums, allowFallback)
            return result.first
        }
    }
}

/**
 * Maps musl platform spellings onto Alpine constants; for example, linux-amd64-musl and
 * linux_musl-amd64 both become ALPINE_LINUX_AMD64, and any other value passes through unchanged.
 */
private fun normalizePlatform(platform: String): String {
    return when (platform) {
        "linux_musl-amd64" -> CommonPlatforms.ALPINE_LINUX_AMD64
        "linux-aarch64-musl" -> CommonPlatforms.ALPINE_LINUX_ARM
        "linux-amd64-musl" -> CommonPlatforms.ALPINE_LINUX_AMD64
        else -> platform
    }
}

private fun resolveJdkForPlatform(
    config: JdkSourceConfig,
    progress: CompilerJdkProgress,
    platform: String,
    bundleConfig: JreBundleConfig,
    fallback: JdkSourceConfig?,
    task: CompilerTask,
    macRoot: Boolean,
    verifyChecksums: Boolean,
    allowFallback: Boolean = false
): Pair<BundleResult, JdkLocation> {
    // A null location is treated as cancellation by the user.
    val location = JdkDownloadCache.resolveJdkForPlatform(config, progress, platform, allowFallback)
        ?: throw UserCanceledException()
    val file = if (verifyChecksums) {
        createCombinedFile(bundleConfig, location.usedSourceConfig, fallback, task, progress, platform, macRoot,
            location.source.url, ::createFromOriginal)
    } else {
        BundleResult.NO_FILE
    }
    // The version is read from the resolved JDK directory even when no bundle file was built.
    return Pair(BundleResult(file, platform, JdkLayout.readVersion(location.file)), location)
}

private fun createCombinedFile(
    bundleConfig: JreBundleConfig,
    sourceConfig: JdkSourceConfig,
    fallback: JdkSourceConfig?,
    task: CompilerTask,
    progress: CompilerJdkProgress,
    platform: String,
    macRoot: Boolean,
    key: String,
    builder: (Boolean, JdkSourceConfig, JdkSourceConfig?, CompilerTask, List<ModuleEntry>, CompilerJdkProgress, String, File) -> File
): File {
    val entries = buildEntries(bundleConfig, task.projectConfig)
    val adapter = ModuleAdapter(task)
    val projectEntries = task.mediaConfig.includedComponents.filter { !it.isExternal }
    val resolved = resolveModules(entries, projectEntries, task.projectConfig) { adapter }.map { it as ModuleEntry }
    // Custom means an explicit module selection exists, except for macOS archive tasks, which are
    // never treated as custom.
    val isCustom = bundleConfig.moduleSelection.modules.isNotEmpty() && task !is MacosArchiveCompiler
    // the cache directory is named after a digest of all inputs of the generated bundle
    val cacheDir = getGeneratedDir(sha1Of {
        // Inputs are fed in a fixed order, and modules contribute their describe() text in list
        // order, so reordering the resolved modules also yields a different directory.
        updateWithBoolean(isCustom)
        updateWithString(sourceConfig.providerUrl)
        updateWithString(sourceConfig.jdkKey)
        updateWithString(platform)
        updateModules(this, resolved)
        updateWithString(key)
    })
    val cached = cacheDir
    if (cached.isDirectory) {
        val files = cached.listFiles()
        // A directory counts as a cache hit only when it holds exactly two entries, one of them
        // the completion file written after a build; the other entry is returned.
        if (files != null && files.size == 2 && cached.resolve("").isFile) {
            if (macRoot) {
                progress.setStatusMessage("Cached JRE bundle was found for platform $platform")
            } else {
                progress.setStatusMessage("Cached JRE bundle was found")
            }
            return files.single { it.name != "" }
        } else if ((files?.size ?: 0) > 0) {
            throw NameCheckException("The directory $cached contains an invalid JDK. Delete it and run the task again.")
        }
    }
    cached.mkdirs()
    val out = builder(isCustom, sourceConfig, fallback, task, resolved, progress, platform, cached)
    // The completion file is created only after the builder returns, so a directory left by an
    // interrupted build is not taken as a cache hit.
    out.resolveSibling("").createNewFile()
    return out
}

private fun getGeneratedDir(name: String): File {
    return File(Install4JApplication.getInstance().getCacheDir(), "generated/" + name)
}

private fun updateModules(digest: MessageDigest, modules: List<ModuleEntry>) {
    for (module in modules) {
        digest.updateWithString(module.describe())
    }
}

private fun createFromOriginal(
    isCustom: Boolean,
    sourceConfig: JdkSourceConfig,
    fallback: JdkSourceConfig?,
    task: CompilerTask,
    modules: List<ModuleEntry>,
    progress: CompilerJdkProgress,
    platform: String,
    dir: File
): File {
    val context = BundleCompilerContext(isCustom, dir, sourceConfig, fallback, modules, progress, platform,
        task.context.getBooleanProperty("fallbackForJlink", true))
    val bundler = JreBundler(context)
    progress.setCancelHandler { bundler.cancel() }
    bundler.run()
    val result = context.resultFile
    // A reported error wins even if a result file was also recorded.
    if (!context.failed && result != null) {
        return result
    }
    val failure = context.failure
    val message = context.message
    // An error message takes precedence and wraps any throwable; cancellation and interruption are
    // rethrown unchanged; other throwables are wrapped; with nothing recorded, a canceled progress
    // becomes UserCanceledException and anything else a generic failure.
    throw when {
        message != null -> NameCheckException(message, failure)
        failure is UserCanceledException || failure is InterruptedException -> failure
        failure != null -> NameCheckException(failure)
        progress.isCanceled() -> UserCanceledException()
        else -> NameCheckException("Bundle generation failed")
    }
}
