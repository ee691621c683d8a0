/*
 * Builds a runtime image by running jlink from a JDK over the configured modules, and for Windows
 * targets copies signed executables from the JDK into the result. runJlink runs the work inside
 * the download cache's progress scope. runJlinkWithFallback calls linkJre. If jlink fails and both
 * a distribution and the fallback flag are present, it shows a warning and extracts the
 * distribution archive into the output directory instead. linkJre resolves a usable Java home and
 * builds the module path from the configured JMOD files and directories, followed by the JDK's
 * jmods directory. It then launches jlink and throws JlinkException on a non-zero exit.
 */
@file:JvmName("JlinkRunner")

package com.install4j.compiler.jlink

import com.welneria.internal.process.ProcessOutputCollector
import com.melmedor.config.RootedConfig
import com.install4j.api.Util
import com.install4j.api.context.ProgressInterface
import com.install4j.api.context.UserCanceledException
import com.install4j.api.unix.UnixFileSystem
import com.install4j.config.advanced.ModuleList as ModuleEntries
import com.install4j.jdk.ArchiveHandlers
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.JdkLayout
import com.install4j.jdk.JdkLocation
import com.install4j.jdk.baseNameOf
import com.install4j.jdk.fileNameOf
import com.install4j.jdk.resolveModuleNames
import com.melmedor.launcher.PathUtils
import java.io.File

fun runJlink(jdkHome: File, outputDir: File, distribution: JdkLocation?, config: JlinkConfig, modulesDir: File) {
    JdkDownloadCache.withProgress(config.progress() as ProgressInterface) {
        runJlinkWithFallback(jdkHome, outputDir, config, modulesDir, distribution)
    }
}

private fun linkJre(jdkHome: File, outputDir: File, config: JlinkConfig, modulesDir: File) {
    config.progress().setStatusMessage("Linking JRE")
    val javaHome = resolveJavaHome(jdkHome, config)

    val modules = config.modules()
    val publicModules = resolveModuleNames(jdkHome, modules)

    // A platform id containing aix or s390x selects big-endian output, so an s390x target gets
    // --endian big and every other platform gets little.
    val bigEndian = config.platform().let { it.contains("aix") || it.contains("s390x") }
    val modulePath: List<String> = modules.mapNotNull { modulePathEntry(it, modulesDir) }
    val jmodsPath = JdkLayout.jmodsDir(jdkHome)

    val jlinkPath = resolveJlinkTool(javaHome, config)
    if (!Util.isWindows()) {
        UnixFileSystem.setMode("u+x", jlinkPath)
    }
    // Configured module path entries come first and the JDK jmods directory last; distinct drops
    // repeated entries and keeps the first occurrence of each.
    val command = listOf(jlinkPath.path, "--module-path", (modulePath + jmodsPath)
        .distinct().joinToString(File.pathSeparator))
    val addModules = listOf("--add-modules", publicModules.joinToString(","))
    val endian = listOf("--endian", if (bigEndian) "big" else "little")
    val output = listOf("--output", outputDir.path)
    val builder = ProcessBuilder(command + addModules + endian + output)
    // Standard error is merged into standard output so the collected text, which is quoted in the
    // exception, holds every message jlink printed.
    builder.redirectErrorStream(true)
    val process: Process = builder.start()
    val out = StringBuffer()
    ProcessOutputCollector.collect(process, out, false)
    // Waiting is needed before exitValue, which throws while the process is still running.
    process.waitFor()
    if (process.exitValue() != 0) {
        throw JlinkErrors.JlinkException("There was an error when executing jlink. The output was:\n\n$out")
    }

    copySignedFiles(config, jdkHome, outputDir)
}

private fun copySignedFiles(config: JlinkConfig, jdkHome: File, outputDir: File) {
    // With signed files configured, replacements come from the i4j_signed_files subdirectory of
    // the JDK; otherwise they come from the JDK home itself.
    val signedFilesDir = if (config.hasSignedFiles()) File(jdkHome, "i4j_signed_files") else jdkHome
    if (config.platform().startsWith("windows") && signedFilesDir.isDirectory) {
        // Adding one skips the separator, so with output at /out the file /out/bin/java.exe maps
        // to bin/java.exe under the signed files directory.
        val prefixLength = outputDir.canonicalPath.length + 1
        // Walks every file jlink produced that the cache treats as a Windows executable, and keeps
        // only those with an existing counterpart at the same relative path in the signed files
        // directory.
        val pairs = outputDir.walkTopDown()
            .filter { it.isFile && JdkDownloadCache.isWindowsExecutable(it.name) }
            .map { Pair(File(signedFilesDir, it.canonicalPath.substring(prefixLength)), it) }
            .filter { it.first.isFile }
            .toList()
        pairs.forEach { (source, target) -> source.copyTo(target, overwrite = true) }
    }
}

/** Resolves the jlink binary, obtaining a JDK if the given Java home does not contain one */
private fun resolveJlinkTool(javaHome: File, config: JlinkConfig): File {
    val candidate = findJlinkBinary(javaHome)
    if (candidate.exists()) {
        return candidate
    }
    // A null result from the cache is treated as the user cancelling.
    val selectedJdk = JdkDownloadCache.resolveJdkFile(config.jdkConfig(), fallbackJdkSource(config), config.progress(), true)
        ?: throw UserCanceledException()
    return findJlinkBinary(selectedJdk)
}

/** Finds the jlink binary in a JDK or JRE */
private fun findJlinkBinary(javaHome: File): File {
    return JdkLayout.javaExecutable("jlink", javaHome)
}

private fun modulePathEntry(rootedConfig: RootedConfig, modulesDir: File): String? {
    if (rootedConfig is ModuleEntries.JModFile) {
        // Each JMOD file gets its own directory, named from its base name plus .dir; mkdir simply
        // returns false if that directory already exists.
        val directoryUnderModulesDir = modulesDir.resolve(baseNameOf(rootedConfig) + ".dir")
        directoryUnderModulesDir.mkdir()
        val jmodSourceFile = PathUtils.resolveFile(rootedConfig.getPath(true), rootedConfig)
        if (!jmodSourceFile.exists()) {
            throw JlinkErrors.JlinkException("The JMOD file $jmodSourceFile does not exist")
        }
        // With overwrite false, copyTo throws FileAlreadyExistsException if the target file is
        // already present in that directory.
        jmodSourceFile.copyTo(File(directoryUnderModulesDir, fileNameOf(rootedConfig)), overwrite = false)
        return directoryUnderModulesDir.path
    } else if (rootedConfig is ModuleEntries.JModDirectory) {
        return PathUtils.resolveFile(rootedConfig.getPath(true), rootedConfig).path
    }
    // Other entry types return null and are dropped by mapNotNull when the module path is built.
    return null
}

private fun checkJmodsPath(path: String, name: String?): String? {
    // Passed to the extractor as a name filter: a null name or one starting with jmods yields
    // null, and any other name is returned unchanged.
    return if (name == null || name.startsWith("jmods")) null else name
}

private fun runJlinkWithFallback(
    jdkHome: File,
    outputDir: File,
    config: JlinkConfig,
    modulesDir: File,
    distribution: JdkLocation?
) {
    try {
        linkJre(jdkHome, outputDir, config, modulesDir)
    } catch (ex: JlinkErrors.JlinkException) {
        // Without a distribution, or with fallback disabled, the jlink error propagates unchanged.
        if (distribution == null || !config.isFallbackForJlink) {
            throw ex
        }
        config.progress().showWarning(ex.message, "jlinkError")
        val jdkInstaller = ArchiveHandlers.findHandler(distribution.file)
            ?: throw JlinkErrors.JlinkException("The JDK distribution type cannot be determined.")
        // The archive is extracted into the same output directory jlink targeted, using
        // checkJmodsPath as the name filter.
        jdkInstaller.extract(
            distribution.file, outputDir, distribution.usedSourceConfig,
            config.platform(), distribution.usedSourceConfig.jdkKey, config.progress(), ::checkJmodsPath
        )
    }
}
