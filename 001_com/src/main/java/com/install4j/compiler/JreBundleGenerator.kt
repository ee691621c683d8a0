package com.install4j.compiler

import com.melmedor.base.NameCheckException
import com.install4j.config.advanced.ModuleList.ModuleEntry
import com.install4j.BundleResult
import com.install4j.Install4JApplication
import com.install4j.api.context.UserCanceledException
import com.install4j.compiler.jre.ArchiveCombiner
import com.install4j.compiler.jre.JreBundler
import com.install4j.compiler.macos.MacosArchiveCompiler
import com.install4j.compiler.support.ModuleAdapter
import com.install4j.config.general.ModuleSettings
import com.install4j.config.jre.JreBundleConfig
import com.install4j.jdk.CompilerJdkProgress
import com.install4j.jdk.JdkConfigRef
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.JdkHashing
import com.install4j.jdk.JdkLocation
import com.install4j.jdk.JdkProviderRegistry
import com.install4j.jdk.JdkSourceConfig
import com.install4j.jdk.ModuleResolver
import com.install4j.api.context.ProgressInterface
import com.install4j.jdk.SourceConfigDigest
import com.install4j.jdk.spi.CommonPlatforms
import java.io.File
import java.security.MessageDigest

fun createBundle(task: BaseMediaSetCompiler, verifyChecksums: Boolean, allowFallback: Boolean = false): BundleResult {
    return JdkDownloadCache.withCompilerLog(task) {
        resolveBundle(task, verifyChecksums, allowFallback)
    }
}

private fun resolveBundle(task: BaseMediaSetCompiler, verifyChecksums: Boolean, allowFallback: Boolean = false): BundleResult {
    val jreBundleConfig = task.config.jreBundleConfig
    val jreSettings = task.projectConfig.generalSettings.jreSettings
    val release = jreSettings.getRelease(true)
    if (release.isEmpty()) {
        throw NameCheckException("No release has been configured on the General Settings->JRE Bundles step. This is required for generated JRE bundles.")
    }
    val primary: JdkSourceConfig = if (jreBundleConfig.isOverrideJdkRelease) jreBundleConfig else jreSettings
    val fallback = if (jreBundleConfig.isOverrideJdkRelease) jreSettings else null
    val platform = normalizePlatform(task.platform)
    CompilerJdkProgress(task.progressListener, task.context).use { progress ->
        if (platform == CommonPlatforms.MACOS_UNIVERSAL) {
            val pair = if (primary.url.endsWith("/latest")) {
                val provider = JdkProviderRegistry.findUsableProvider(primary.host, progress)
                val aarch64 = JdkDownloadCache.resolveRelease(provider, primary.url, listOf(CommonPlatforms.MACOS_AARCH64))
                val amd64 = JdkDownloadCache.resolveRelease(provider, primary.url, listOf(CommonPlatforms.MACOS_AMD64))
                if (aarch64.javaVersion == amd64.javaVersion) {
                    Pair(JdkConfigRef(primary.host, aarch64.configKey), JdkConfigRef(primary.host, amd64.configKey))
                } else {
                    val node = JdkDownloadCache.resolveRelease(provider, primary.url, listOf(CommonPlatforms.MACOS_AMD64, CommonPlatforms.MACOS_AARCH64))
                    val ref = JdkConfigRef(primary.host, node.configKey)
                    Pair(ref, ref)
                }
            } else {
                val ref = JdkConfigRef(primary.host, task.context.resolveKey("", primary.url))
                Pair(primary, ref)
            }
            val (primaryConfig, secondConfig) = pair
            val armResult = resolveJdkForPlatform(primaryConfig, progress, CommonPlatforms.MACOS_AARCH64, jreBundleConfig, fallback, task, true, verifyChecksums, allowFallback)
            val armBundle = armResult.first
            val armLocation = armResult.second
            val file = if (verifyChecksums) {
                val amdResult = resolveJdkForPlatform(secondConfig, progress, CommonPlatforms.MACOS_AMD64, jreBundleConfig, fallback, task, true, true, allowFallback)
                val amdBundle = amdResult.first
                val amdLocation = amdResult.second
                val builder = { _: Boolean, _: JdkSourceConfig, _: JdkSourceConfig?, _: BaseMediaSetCompiler, _: List<ModuleEntry>, _: CompilerJdkProgress, _: String, dir: File ->
                    val combined = File(dir, CommonPlatforms.MACOS_UNIVERSAL + "-" + armBundle.version + "")
                    progress.setStatusMessage("Combining JRE architectures")
                    val jreRoot = task.jreRoot
                    val armDir = armBundle.file
                    val amdDir = amdBundle.file
                    ArchiveCombiner(jreRoot, armDir, amdDir, true).combine(combined)
                    combined
                }
                createCombinedFile(jreBundleConfig, primaryConfig, fallback, task, progress, platform, true,
                    armLocation.source.configKey + "" + amdLocation.source.configKey, builder)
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
    task: BaseMediaSetCompiler,
    macRoot: Boolean,
    verifyChecksums: Boolean,
    allowFallback: Boolean = false
): Pair<BundleResult, JdkLocation> {
    val location = JdkDownloadCache.resolveJdk(config, progress as ProgressInterface, platform, allowFallback)
        ?: throw UserCanceledException()
    val file = if (verifyChecksums) {
        createCombinedFile(bundleConfig, location.usedSourceConfig, fallback, task, progress, platform, macRoot,
            location.source.configKey, ::createFromOriginal)
    } else {
        BundleResult.NO_FILE
    }
    return Pair(BundleResult(file, platform, JdkHashing.bundleVersion(location.release)), location)
}

private fun createCombinedFile(
    bundleConfig: JreBundleConfig,
    sourceConfig: JdkSourceConfig,
    fallback: JdkSourceConfig?,
    task: BaseMediaSetCompiler,
    progress: CompilerJdkProgress,
    platform: String,
    macRoot: Boolean,
    key: String,
    builder: (Boolean, JdkSourceConfig, JdkSourceConfig?, BaseMediaSetCompiler, List<ModuleEntry>, CompilerJdkProgress, String, File) -> File
): File {
    val entries = ModuleResolver.resolveModules(bundleConfig, task.projectConfig)
    val adapter = ModuleAdapter(task)
    val projectEntries = task.config.modules.filter { !it.isDisabled }
    val resolved = ModuleResolver.resolveModuleEntries(entries, projectEntries, task.projectConfig) { adapter }
    val isCustom = bundleConfig.isCustomBundle && task !is MacosArchiveCompiler
    // the cache directory is named after a digest of all inputs of the generated bundle
    val cacheDir = getGeneratedDir(JdkHashing.hash { digest ->
        JdkHashing.update(digest, isCustom)
        SourceConfigDigest.update(digest, sourceConfig)
        JdkHashing.update(digest, platform)
        updateModules(digest, resolved)
        JdkHashing.update(digest, key)
    })
    val cached = cacheDir
    if (cached.isDirectory) {
        val files = cached.listFiles()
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
    out.resolveSibling("").createNewFile()
    return out
}

private fun getGeneratedDir(name: String): File {
    return File(Install4JApplication.getInstance().getCacheDir(), "generated/" + name)
}

private fun updateModules(digest: MessageDigest, modules: List<ModuleEntry>) {
    for (module in modules) {
        JdkHashing.update(digest, (module as ModuleSettings.Entry).id)
    }
}

private fun createFromOriginal(
    isCustom: Boolean,
    sourceConfig: JdkSourceConfig,
    fallback: JdkSourceConfig?,
    task: BaseMediaSetCompiler,
    modules: List<ModuleEntry>,
    progress: CompilerJdkProgress,
    platform: String,
    dir: File
): File {
    val context = BundleCompilerContext(isCustom, dir, sourceConfig, fallback, modules, progress, platform,
        task.context.getBoolean("fallbackForJlink", true))
    val bundler = JreBundler(context)
    progress.setCancelHandler { bundler.cancel() }
    bundler.run()
    val result = context.resultFile
    if (!context.failed && result != null) {
        return result
    }
    val failure = context.failure
    val message = context.message
    throw when {
        message != null -> NameCheckException(message, failure)
        failure is UserCanceledException || failure is InterruptedException -> failure
        failure != null -> NameCheckException(failure)
        progress.isCanceled() -> UserCanceledException()
        else -> NameCheckException("Bundle generation failed")
    }
}
