/*
 * Builds a gzip-compressed tar archive of a Java runtime taken from a local JDK or a downloaded
 * JDK in the cache, so it can be shipped with installers. run drives the steps in order: locate
 * the JDK, read its version and platform, prepare a runtime directory by linking modules or using
 * an extracted directory, run the copier's pack step, then write the tar. On macOS targets the
 * archive is shaped as a bundle, adding Contents/Home, a libjli.dylib symlink and an Info.plist
 * when the runtime lacks them. A volatile canceled flag is shared between the caller, the tar
 * writer (through EntrySink.Cancelable) and the tree walk. Errors and results go back through
 * callbacks on the JreBundleSpec.
 */
package com.install4j.compiler.jre

import com.welneria.internal.io.StreamUtil
import com.welneria.internal.util.ProgressCalculator
import com.melmedor.MessageEvent
import com.melmedor.ProgressListener
import com.install4j.Install4JApplication
import com.install4j.api.Util
import com.install4j.api.context.ProgressInterface
import com.install4j.api.context.UserCanceledException
import com.install4j.api.unix.UnixFileSystem
import com.install4j.compiler.build.FileTreeUtil
import com.install4j.compiler.macos.MacInstallerBase
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.JdkInfo
import com.install4j.jdk.JdkLocation
import com.install4j.jdk.LocalJdk
import com.install4j.jdk.spi.CommonPlatforms
import com.install4j.runtime.installer.platform.macos.MachoHelper
import com.install4j.stream.CanceledException
import com.install4j.stream.EntrySink
import com.install4j.stream.FileArchiveEntry
import com.install4j.stream.SymlinkArchiveEntry
import com.install4j.stream.tar.TarArchiveWriter
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.zip.GZIPOutputStream

/**
 * Each instance creates its own temp directory when constructed, and run deletes it in its finally
 * block.
 */
class JreBundler(
    val config: JreBundleSpec
) : EntrySink.Cancelable, Runnable {
    /**
     * Volatile because cancel may be called from a thread other than the one executing run; both
     * addTree and the tar writer poll it through isCanceled.
     */
    @Volatile
    private var canceled = false
    override fun isCanceled(): Boolean {
        return canceled
    }

    fun cancel() {
        canceled = true
    }

    /**
     * A target directory with an empty path counts as unset, and the application's default output
     * directory is used instead.
     */
    private val outputDir: File
        get() {
            val d: File? = config.getTargetDir()
            if (d != null && d.path.isNotEmpty()) {
                return d
            }
            return Install4JApplication.getInstance().getDefaultOutputDirectory()
        }
    /**
     * Holds the linked runtime for modular JDKs.
     */
    val tempDir: File = Files.createTempDirectory("i4j_jre").toFile()

    /**
     * Receives this bundler so it can share the cancel state; its pack step must run before
     * writeArchive, which asks it for packed files.
     */
    private val copier = JarPacker(this)

    /**
     * Every failure is reported through config instead of being thrown, and the temp directory is
     * removed on every path, including early returns.
     */
    override fun run() {
        try {
            val (jdkHome, jdkLocation) = findJdk()
            // findJdk returns a null home when a non-local JDK cannot be resolved, and run stops
            // without any message here.
            if (jdkHome == null) return
            var version = JdkInfo.getVersion(jdkHome)
            if (version == "unknown") {
                config.onErrorMessage("The version of the JDK cannot be determined. Consider using the generated bundle feature instead.")
                return
            }
            var jdkVersion = JdkVersion(version)
            val (jreHome, modular) = prepareJdk(jdkHome, jdkVersion, jdkLocation)
            var tag = JdkInfo.getPlatform(jdkHome)
            if (tag == "unknown") {
                tag = config.getPlatform()
            }
            // The version variable is reused for the archive file name, which has the form
            // tag-base+suffix.tar.gz. For example, tag "linux-amd64", version "17.0.2" and vendor
            // "x" give "linux-amd64-17.0.2_x.tar.gz".
            version = tag + "-" + archiveBaseName(jdkVersion) + archiveSuffix(jdkVersion) + ".tar.gz"
            outputDir.mkdirs()
            val archive = File(outputDir, version)
            // config.accept decides whether an existing archive may be overwritten; returning
            // false leaves the file untouched.
            if (archive.exists()) {
                if (!config.accept(archive)) return
            }
            try {
                FileOutputStream(archive).use { stream ->
                    copier.pack(jdkHome, JdkInfo.getJarFiles(jreHome, isMacOs), jdkVersion)
                    // Returning here still passes through the finally below, which deletes the
                    // partly written archive because canceled is set.
                    if (canceled) return
                    writeArchive(stream, jreHome, jdkVersion, jdkHome, tag, modular)
                    if (canceled) return
                    config.onSuccess(archive)
                }
            } catch (e: CanceledException) {
                canceled = true
            } catch (e: InterruptedException) {
                canceled = true
            } catch (e: Throwable) {
                archive.delete()
                e.printStackTrace()
                config.onFileError(e, archive)
            } finally {
                if (canceled) archive.delete()
            }
        } catch (e: InterruptedException) {
            config.onError(e)
        } catch (e: UserCanceledException) {
            config.onError(e)
        } catch (e: JreBundleException) {
            config.onErrorMessage(e.message)
        } catch (e: Throwable) {
            e.printStackTrace()
            config.onError(e)
        } finally {
            // Runs after every path, including cancellation and the early returns.
            StreamUtil.deleteRecursively(tempDir)
        }
    }

    /**
     * A LocalJdk is used as is and has no JdkLocation. For a resolved download, the home is the
     * parent of the location's file, and the location is passed on to JreLinker.
     */
    private fun findJdk(): Pair<File?, JdkLocation?> {
        val jdk = config.getJdkSourceConfig()
        if (jdk is LocalJdk) {
            return Pair(jdk.getFile(), null)
        }
        val location =
            JdkDownloadCache.resolveJdkForPlatform(jdk, config.getProgressInterface(), config.getPlatform())
        if (location != null) {
            return Pair(location.file.parentFile, location)
        }
        return Pair(null, null)
    }

    /**
     * Returns the directory to archive and whether it came from module linking, which later
     * enables addExtraFiles. A non-modular JDK uses its extracted JRE directory. A modular JDK
     * with jmod files is linked into the temp directory. A modular JDK without jmods must contain
     * the required modules and uses its extracted directory.
     */
    private fun prepareJdk(
        jdkHome: File, jdkVersion: JdkVersion,
        jdkLocation: JdkLocation?
    ): Pair<File, Boolean> {
        if (!jdkVersion.isModular()) {
            val extractedJreDir: File = JdkDownloadCache.getExtractedJreDir(jdkHome)
            return Pair(extractedJreDir, false)
        } else if (JdkInfo.getJmodFiles(jdkHome).isNotEmpty()) {
            val outputHome = tempDir.resolve(jdkHome.name)
            JreLinker.link(
                JdkInfo.getJmodsDirectory(jdkHome), prepareMacHome(outputHome, jdkHome),
                jdkLocation, config, tempDir
            )
            return Pair(outputHome, true)
        } else {
            val modules = JdkInfo.getModules(jdkHome)
            // jdk.pack is not required from major version 14 on, and jdk.crypto.ec is not required
            // from 22 on; for example, a JDK 21 still needs jdk.crypto.ec.
            val requiredModules = JdkInfo.REQUIRED_MODULES.filter { name ->
                !(jdkVersion.major() >= 14 && name == "jdk.pack" || jdkVersion.major() >= 22 && name == "jdk.crypto.ec")
            }
            // When the module list cannot be read (null), the check is skipped rather than
            // failing.
            if (modules != null && !modules.containsAll(requiredModules)) {
                throw JreBundleException(
                    "The selected JDK does not contain all modules that are required by the install4j runtime.\n\nThe missing modules are: " + requiredModules.minus(modules).joinToString()
                )
            }
            val extractedDir = JdkDownloadCache.getExtractedDir(jdkHome)
            return Pair(extractedDir, false)
        }
    }

    /**
     * Off macOS the output home is returned unchanged. On macOS, Contents/MacOS is created and
     * every .plist file directly in the JDK's Contents directory is copied into the new Contents.
     * copyTo throws if a target already exists.
     */
    private fun prepareMacHome(outputHome: File, jdkHome: File): File {
        if (!isMacOs) return outputHome
        outputHome.resolve("Contents").let { contents ->
            outputHome.resolve("Contents/MacOS").mkdirs()
            if (jdkHome.resolve("Contents").exists()) {
                jdkHome.resolve("Contents").listFiles()?.filter { it.isFile && it.extension == "plist" }
                    ?.forEach { file -> file.copyTo(contents.resolve(file.name)) }
            }
        }
        return outputHome.resolve("Contents/Home")
    }

    /**
     * Passed to the copier as the prefix used to look up packed files; a nested jre directory adds
     * "jre/" to the macOS prefix.
     */
    private fun homePrefix(jreHome: File): String {
        if (isMacOs) {
            if (JdkInfo.hasJreDirectory(jreHome)) {
                return "Contents/Home/jre/"
            } else {
                return "Contents/Home/"
            }
        } else {
            return ""
        }
    }

    /**
     * A non-empty configured version overrides the JDK version string in the file name.
     */
    private fun archiveBaseName(jdkVersion: JdkVersion): String {
        val outputFileName = config.getVersion()
        if (!outputFileName.isNullOrEmpty()) {
            return outputFileName
        }
        return jdkVersion.version()
    }

    /**
     * The underscore is added only for a non-empty vendor, so an empty vendor adds nothing. For
     * example, vendor "x" on a non-modular JDK with packing disabled gives "_x_unpacked".
     */
    private fun archiveSuffix(jdkVersion: JdkVersion): String {
        val sb = StringBuilder()
        config.getVendor()?.let { suffix ->
            if (suffix.isNotEmpty()) {
                sb.append("_")
            }
            sb.append(suffix)
        }
        if (!jdkVersion.isModular() && !copier.isPackingEnabled(jdkVersion)) {
            sb.append("_unpacked")
        }
        return sb.toString()
    }

    /**
     * The tar writer receives this bundler as its cancel source, and its progress goes to a
     * ProgressReporter built from the config's progress interface.
     */
    private fun writeArchive(
        stream: FileOutputStream,
        outputHome: File,
        jdkVersion: JdkVersion,
        jdkHome: File,
        tag: String,
        modular: Boolean
    ) {
        GZIPOutputStream(BufferedOutputStream(stream)).use { gzip ->
            val archive = TarArchiveWriter(
                gzip,
                ProgressCalculator(0.0f, 1.0f), this, ProgressReporter(config.getProgressInterface() as ProgressInterface), true
            )
            val currentArchivePrefix: String
            // When the macOS runtime has no Contents/Home directory, as with an extracted JDK
            // layout, directory entries for Contents/ and Contents/Home/ are written first, and
            // the whole tree is placed under Contents/Home.
            if (isMacOs) {
                if (!File(outputHome, "Contents/Home").isDirectory) {
                    archive.addEntry(
                        FileArchiveEntry(
                            "Contents/",
                            dirMode, outputHome
                        )
                    )
                    archive.addEntry(FileArchiveEntry("Contents/Home/", dirMode, outputHome))
                    currentArchivePrefix = "Contents/Home"
                } else {
                    currentArchivePrefix = ""
                }
            } else {
                currentArchivePrefix = ""
            }
            // A macOS runtime with a nested jre directory keeps only that jre subtree below
            // Contents/Home; all other cases only drop .DS_Store files.
            val homeFilterForRoot: (String, Boolean) -> Boolean
            if (isMacOs) {
                if (JdkInfo.hasJreDirectory(
                        outputHome
                    )
                ) {
                    homeFilterForRoot = homeFilter
                } else {
                    homeFilterForRoot = dsStoreFilter
                }
            } else {
                homeFilterForRoot = dsStoreFilter
            }

            addTree(
                archive, outputHome,
                currentArchivePrefix,
                homeFilterForRoot,
                homePrefix(outputHome)
            )

            var plistFile: File? = null
            if (isMacOs) {
                // The symlink and its Contents/MacOS/ directory entry are written only when the
                // runtime lacks libjli.dylib. The relative target points into Home and depends on
                // the major version: below 12 the library lives under lib/jli.
                if (!outputHome.resolve("Contents/MacOS/libjli.dylib").exists()) {
                    val target: String
                    if (jdkVersion.major() < 12) {
                        target = "../Home/lib/jli/libjli.dylib"
                    } else {
                        target = "../Home/lib/libjli.dylib"
                    }
                    archive.addEntry(FileArchiveEntry("Contents/MacOS/", dirMode, outputHome))
                    archive.addEntry(
                        SymlinkArchiveEntry(
                            "Contents/MacOS/libjli.dylib",
                            linkMode, target
                        )
                    )
                }
                // Generated from the template in writePlist only when the runtime has no
                // Info.plist; the temp file must stay until finish has written it.
                if (!outputHome.resolve("Contents/Info.plist").exists()) {
                    plistFile = File.createTempFile("i4jin", ".plist")
                    writePlist(plistFile, jdkVersion.version())
                    archive.addEntry(FileArchiveEntry("Contents/Info.plist", fileMode, plistFile))
                }
            }
            // The generated plist is deleted even when finish throws.
            try {
                addExtraFiles(modular, tag, jdkHome, archive)

                archive.finish()
            } finally {
                plistFile?.delete()
            }
        }
    }

    /**
     * Runs only for a linked (modular) runtime whose tag is macOS universal or aarch64. For each
     * name from MacAdditionalDirectories, the JDK home is searched first and then its
     * i4j_additional_files folder.
     */
    private fun addExtraFiles(
        modular: Boolean,
        tag: String,
        jdkHome: File,
        archive: TarArchiveWriter
    ) {
        if (modular && (tag == CommonPlatforms.MACOS_UNIVERSAL || tag == CommonPlatforms.MACOS_AARCH64)) {
            val roots = listOf(jdkHome, jdkHome.resolve("i4j_additional_files"))
            for (root in roots) {
                for (binary in MacAdditionalDirectories.getNames()) {
                    val binaryFile = File(root, binary)
                    if (binaryFile.isDirectory) {
                        val queue = archive.entries
                        // Because of this check, when both roots contain a directory of the same
                        // name, only the one found first is added.
                        val entryExists = queue.any { it.name == "$binary/" }
                        if (!entryExists) {
                            // The onEnter callback writes a directory's entries before its
                            // contents are visited; returning false for a linked directory stops
                            // the walk from entering it. Directories are then seen again by
                            // forEach, where addParentDirs skips names that already exist.
                            binaryFile.walkTopDown()
                                .onEnter { file -> addEntryFiltered(binaryFile, binary, archive, file) }
                                .forEach { file -> addEntry(binaryFile, binary, archive, file) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a 755 directory entry for each path level not yet in the archive. For example,
     * "MacOS/sub" adds "MacOS/" and then "MacOS/sub/", each with the root as the entry's source
     * file.
     */
    private fun addParentDirs(
        archive: TarArchiveWriter, relativePath: String,
        jreHome: File
    ) {
        var currentParent = ""
        for (part in relativePath.replace('\\', '/').split("/")) {
            currentParent = currentParent + part + "/"
            val pPar = currentParent
            val queue = archive.entries
            val entryExists = queue.any { it.name == pPar }
            if (!entryExists) {
                archive.addEntry(FileArchiveEntry(pPar, parseOctal("755"), jreHome))
            }
        }
    }

    // A link is either an .i4jlnk file holding the target or a symbolic link of the file system.
    private fun resolveLink(rawFile: File): Pair<File, String?> {
        if (rawFile.name.endsWith(".i4jlnk")) {
            val file = File(rawFile.absolutePath.substringBeforeLast(".i4jlnk"))
            return Pair(file, rawFile.readText())
        } else if (!Util.isWindows()) {
            val fileInformation = UnixFileSystem.getFileInformation(rawFile)
            if (fileInformation.isLink) {
                return Pair(rawFile, fileInformation.linkTarget)
            }
        }
        return Pair(rawFile, null)
    }

    /**
     * Writes a minimal bundle Info.plist in which the version appears in the info, name, version
     * and JVMVersion strings and, sanitized, in the bundle identifier.
     */
    private fun writePlist(plistFile: File, version: String) {
        plistFile.writeText(
            """
            |<?xml version="1.0" encoding="UTF-8"?>
            |<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
            |<plist version="1.0">
            |<dict>
            |        <key>CFBundleDevelopmentRegion</key>
            |        <string>English</string>
            |        <key>CFBundleExecutable</key>
            |        <string>libjli.dylib</string>
            |        <key>CFBundleGetInfoString</key>
            |        <string>OpenJDK $version</string>
            |        <key>CFBundleIdentifier</key>
            |        <string>net.java.openjdk.${
                MacInstallerBase.sanitizeBundleName(
                    version
                )
            }.jdk</string>
            |        <key>CFBundleInfoDictionaryVersion</key>
            |        <string>7.0</string>
            |        <key>CFBundleName</key>
            |        <string>OpenJDK $version</string>
            |        <key>CFBundlePackageType</key>
            |        <string>BNDL</string>
            |        <key>CFBundleShortVersionString</key>
            |        <string>1.0</string>
            |        <key>CFBundleSignature</key>
            |        <string>????</string>
            |        <key>CFBundleVersion</key>
            |        <string>$version</string>
            |        <key>JavaVM</key>
            |        <dict>
            |                <key>JVMCapabilities</key>
            |                <array>
            |                        <string>CommandLine</string>
            |                </array>
            |                <key>JVMVersion</key>
            |                <string>$version</string>
            |        </dict>
            |</dict>
            |</plist>
            |
            """.trimMargin()
        )
    }

    /**
     * Comes from the configured platform, not from the tag read from the JDK.
     */
    private val isMacOs: Boolean
        get() = config.getPlatform().startsWith("macos-")

    /**
     * Only onProgress acts. It sets the status message on the first call and then maps the
     * fraction to a whole percentage; for example, 0.375 becomes 37.
     */
    class ProgressReporter(val progress: ProgressInterface) : ProgressListener {
        private var statusShown = false
        override fun onComplete() {
        }

        override fun onInfo(text: String?) {
        }

        override fun onStep(value: Int) {
        }

        override fun onDetail(text: String?) {
        }

        override fun forwardEvent(event: MessageEvent) {
        }

        override fun onProgress(text: String?, fraction: Float) {
            if (!statusShown) {
                progress.setStatusMessage("Writing JRE bundle archive")
                statusShown = true
            }
            progress.setPercentCompleted((fraction * 100.0).toInt())
        }
    }

    /**
     * Recursively adds the children of file under archive path p. Entry names use the
     * link-resolved name, so "x.i4jlnk" is stored as "x". The checker sees each full entry path
     * and whether the raw file is a directory.
     */
    private fun addTree(
        archive: EntrySink, file: File, p: String,
        checker: (String, Boolean) -> Boolean, prefix: String
    ) {
        val files = file.listFiles()
        if (files != null) {
            for (f in files) {
                // Checked per file; the InterruptedException is caught in run and treated as a
                // cancel.
                if (canceled) {
                    throw InterruptedException()
                }
                val fileAndLink = resolveLink(f)
                val resolvedF = fileAndLink.first
                val link = fileAndLink.second
                val pn = FileTreeUtil.joinPath(p, resolvedF.name, '/')
                // Any file named classes.jsa is never archived, at any depth.
                if (f.name == "classes.jsa") {
                    continue
                }
                val isDirectory = f.isDirectory
                if (!checker(pn, isDirectory)) {
                    continue
                }
                // The mode is taken from the raw file, so a .i4jlnk file gets a file mode, not a
                // directory mode.
                val mode = entryMode(f)
                if (link != null) {
                    archive.addEntry(SymlinkArchiveEntry(pn, mode, link))
                } else if (f.isFile) {
                    // When the copier has a packed form of this file, that form is stored instead
                    // under the name with ".pack" added.
                    val packedFile = copier.getPackedFile(prefix, pn)
                    if (packedFile != null) {
                        archive.addEntry(FileArchiveEntry("$pn.pack", mode, packedFile))
                    } else {
                        archive.addEntry(FileArchiveEntry(pn, mode, f))
                    }
                } else if (isDirectory) {
                    archive.addEntry(FileArchiveEntry("$pn/", mode, f))
                    addTree(archive, f, pn, checker, prefix)
                }
            }
        }
    }

    /**
     * The checks apply in order: directories get 755; files in a bin directory or named
     * jspawnhelper or jexec (ignoring any extension) get 755. On macOS, any Mach-O file also gets
     * 755; everything else gets 644.
     */
    private fun entryMode(f: File): Int {
        when {
            f.isDirectory -> return dirMode
            f.parentFile.name == "bin" -> return execMode
            f.nameWithoutExtension in launcherNames -> return execMode
            isMacOs &&
                    MachoHelper.isAnyMacho(f.toPath()) -> return execMode

            else -> return fileMode
        }
    }

    /**
     * Adds one walked file under the name of its additional directory. The result tells the walker
     * whether to enter a directory: false only for links.
     */
    private fun addEntry(
        root: File,
        binary: String,
        archive: TarArchiveWriter,
        rawFile: File
    ): Boolean {
        val fileAndLink = resolveLink(rawFile)
        val file = fileAndLink.first
        val link = fileAndLink.second
        // .DS_Store files and names starting with "._" are skipped, but true is still returned, so
        // such a directory would still be entered.
        if (file.name == ".DS_Store" || file.name.startsWith("._")) {
            return true
        }
        val relPath = file.toRelativeString(root).replace('\\', '/')
        // For example, root Frameworks and file Frameworks/a/b give "Frameworks/a/b", while the
        // root itself gives just "Frameworks".
        val entryName = binary + (if (relPath.isNotBlank()) "/" else "") + relPath
        if (link != null) {
            // Links found here get mode 777, unlike the 755 linkMode used for the libjli.dylib
            // symlink.
            archive.addEntry(SymlinkArchiveEntry(entryName, parseOctal("777"), link))
            return false
        } else if (rawFile.isDirectory) {
            addParentDirs(archive, entryName, root)
        } else {
            val mode: Int
            // Mach-O files are made executable with 755; other files get 644.
            if (MachoHelper.isAnyMacho(rawFile.toPath())) {
                mode = parseOctal("755")
            } else {
                mode = parseOctal("644")
            }
            archive.addEntry(FileArchiveEntry(entryName, mode, rawFile))
        }
        return true
    }

    /**
     * Used as the walk's onEnter callback, so its result controls whether a directory's contents
     * are visited.
     */
    private fun addEntryFiltered(
        root: File,
        binary: String,
        archive: TarArchiveWriter,
        rawFile: File
    ): Boolean {
        return addEntry(root, binary, archive, rawFile)
    }

    /**
     * Carries a message that run reports through onErrorMessage instead of as an exception.
     */
    class JreBundleException(override val message: String) : RuntimeException(message)

    companion object {
        /**
         * Matches by suffix on the full entry path, so any path ending in .DS_Store is dropped.
         */
        private val dsStoreFilter: (String, Boolean) -> Boolean = { pn, isDirectory ->
            !pn.endsWith(".DS_Store")
        }

        // Below Contents/Home only the nested jre directory and the directories leading to it are kept.
        private val homeFilter: (String, Boolean) -> Boolean = { pn, isDirectory ->
            dsStoreFilter(
                pn,
                isDirectory
            ) && (!pn.startsWith("Contents/Home") || pn.startsWith("Contents/Home/jre") || isDirectory && "Contents/Home/jre".startsWith(
                pn
            ))
        }
        /**
         * The mode constants are written in octal: 644 is owner read/write with read for others,
         * and 755 adds execute for everyone.
         */
        private val fileMode: Int = parseOctal("644")
        private val dirMode: Int = parseOctal("755")
        private val linkMode: Int = parseOctal("755")
        private val execMode: Int = parseOctal("755")
        private val launcherNames = listOf("jspawnhelper", "jexec")

        /**
         * Parses the text in base 8; for example, "755" becomes 493.
         */
        private fun parseOctal(text: String): Int {
            return text.toInt(8)
        }
    }

}
