/*
 * Finds and inspects Java runtimes on disk and works out which platform they target. The host
 * platform comes from lazy OS and CPU checks, and a given JDK's platform comes from the header of
 * its java binary. Version and platform are read from JdkMetadata first and otherwise from the
 * release file through readReleaseLines and releaseValue. For macOS bundles with no release file,
 * release lines are built from the binary's architectures and Info.plist. The file also builds
 * versioned SHA-1 hex strings, runs an external pack200 tool, and exposes the main functions as
 * statics on JdkLayout.
 */
package com.install4j.jdk

import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.dd.plist.PropertyListParser
import com.welneria.internal.process.ProcessOutputCollector
import com.welneria.internal.util.Version
import com.install4j.api.Util
import com.install4j.api.unix.UnixFileSystem
import com.install4j.codesign.apple.macho.CpuArchitecture
import com.install4j.jdk.spi.CommonPlatforms
import com.install4j.runtime.installer.helper.InstallerUtil
import com.install4j.runtime.installer.platform.macos.MachoHelper
import com.install4j.runtime.installer.platform.win32.Misc
import com.install4j.runtime.installer.platform.win32.PE32Handler
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.GZIPInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

const val latestPath = "/latest"

// macOS bundle layout
const val contentsDir = "Contents"
const val homeDir = "Contents/Home"
const val macOsDir = "Contents/MacOS"
const val libJliPath = "Contents/MacOS/libjli.dylib"
const val infoPlistPath = "Contents/Info.plist"
const val jreDirName = "jre"
/**
 * Path of a runtime nested under the bundle home; macBundleHome prefers it when it exists, which
 * is what isJreLayout detects.
 */
const val bundledJrePath = "Contents/Home/jre"

const val releaseFileName = "release"
const val jmodsDirName = "jmods"
const val unknownValue = "unknown"
const val macosPrefix = "macos-"
const val pack200Name = "pack200"

/**
 * Becomes fourBytes, the single byte 0x04 that every sha1Of digest starts with, so changing it
 * changes every hash produced.
 */
private const val hashVersion = 4L

/**
 * Fixed by the host OS, not by the JDK inspected, so javaExecutable gives bin/java.exe on Windows
 * and bin/java elsewhere.
 */
private val executableSuffix: String = if (Util.isWindows()) ".exe" else ""

/**
 * Computed once per process and false off macOS without spawning anything. If the JVM reports
 * neither aarch64 nor arm64, it runs uname -mv and checks the lowercased output for arm64.
 */
val isArmMac: Boolean by lazy {
  if (Util.isMacOS()) {
    Version.arch == "aarch64" || Version.arch == "arm64" || run {
      val builder = ProcessBuilder(listOf("uname", "-mv")).apply { redirectErrorStream() }
      val process = builder.start()
      val output = StringBuffer()
      ProcessOutputCollector.collect(process, output, false)
      process.waitFor()
      output.toString().lowercase(Locale.getDefault()).contains("arm64")
    }
  } else false
}

private fun isAlpineLinux(): Boolean = File("/etc/alpine-release").isFile

private fun machineToPlatform(m: PE32Handler.Machine): String = when (m) {
  PE32Handler.Machine.I386 -> CommonPlatforms.WINDOWS_X86
  PE32Handler.Machine.X64 -> CommonPlatforms.WINDOWS_AMD64
  PE32Handler.Machine.ARM64 -> CommonPlatforms.WINDOWS_AARCH64
  PE32Handler.Machine.UNKNOWN -> CommonPlatforms.WINDOWS_AMD64
}

/**
 * Order matters: the ARM Mac check must come before the plain macOS branch, and any host no branch
 * matches falls to LINUX_AMD64.
 */
val platform: String by lazy {
  when {
    Util.isWindows() -> machineToPlatform(Misc.getMachine())
    isArmMac -> CommonPlatforms.MACOS_AARCH64
    Util.isMacOS() -> CommonPlatforms.MACOS_AMD64
    Util.isLinux() && isAlpineLinux() -> CommonPlatforms.ALPINE_LINUX_AMD64
    Util.isLinux() && (Version.arch == "aarch64" || Version.arch == "arm64") -> CommonPlatforms.LINUX_AARCH64
    else -> CommonPlatforms.LINUX_AMD64
  }
}

/**
 * Returns null for a missing path so callers can chain fallbacks with the elvis operator.
 */
private fun File.resolveExisting(relativePath: String): File? {
  val resolved = File(this, relativePath)
  return resolved.takeIf { it.exists() }
}

/**
 * Reads the architecture from the JDK's java binary using the host OS's format. On Windows a
 * missing bin/java.exe is treated as UNKNOWN, giving windows-amd64. On macOS it tries bin/java,
 * then Contents/Home/bin/java, then the nested jre path without checking that it exists. Any
 * exception is printed and gives the amd64 platform. Other OSes get a bare OS name with no
 * architecture.
 */
fun detectPlatform(source: File): String {
  return when {
    Util.isWindows() -> {
      val javaExe = File(source, "bin/java.exe")
      try {
        val machine = if (javaExe.isFile) PE32Handler.getMachine(javaExe) else PE32Handler.Machine.UNKNOWN
        machineToPlatform(machine)
      } catch (e: Exception) {
        e.printStackTrace()
        CommonPlatforms.WINDOWS_AMD64
      }
    }

    Util.isMacOS() -> {
      val javaExe = source.resolveExisting("bin/java")
        ?: source.resolveExisting("$homeDir/bin/java")
        ?: File(source, "$bundledJrePath/bin/java")
      try {
        // An empty detection result counts as x86_64, so a binary with no recognised slice reports
        // macos-amd64.
        val architectures = CpuArchitecture.detect(javaExe).ifEmpty { listOf(CpuArchitecture.X86_64) }
        normalizePlatform("$macosPrefix${architectures.joinToString().lowercase(Locale.getDefault())}")
      } catch (e: Exception) {
        e.printStackTrace()
        CommonPlatforms.MACOS_AMD64
      }
    }

    Util.isLinux() -> "linux"
    Util.isSolaris() -> "solaris"
    Util.isAix() -> "aix"
    else -> "unix"
  }
}

/**
 * Without metadata, joins OS_NAME and OS_ARCH with a dash; a missing key becomes unknown. For
 * example, Darwin and x86_64 give darwin-x86_64, which normalizes to macos-amd64, while
 * linux-x86_64 becomes linux-amd64. With no release lines at all the result is unknown.
 */
fun readPlatformId(source: File): String {
  JdkMetadata.platformOf(source)?.let { return normalizePlatform(it) }
  val release = readReleaseLines(source)
  return if (release != null) {
    normalizePlatform(releaseValues(release, "OS_NAME", "OS_ARCH").joinToString("-") { it.lowerOrUnknown() })
  } else unknownValue
}

/**
 * Spaces become commas, so a joined list like "macos-x86_64, arm64" becomes x86_64,,arm64. Blanks
 * are dropped, the names map to amd64 and aarch64, and sorting gives aarch64_amd64, which turns
 * into macos-universal. A leading darwin-anything- is replaced by macos- first.
 */
private fun normalizePlatform(platform: String): String {
  return platform.trim()
    .replace("unknown-unknown", "unknown")
    .replace(" ", ",")
    .replace(Regex("darwin.*?-"), macosPrefix)
    .let { platformString ->
      if (platformString.startsWith(macosPrefix)) {
        platformString.substringAfter(macosPrefix).split(",").filter { it.isNotBlank() }.map {
          when (it) {
            "x86_64" -> "amd64"
            "i586", "i686" -> "x86"
            "arm64" -> "aarch64"
            else -> it
          }
        }.sorted().joinToString("_").replace("aarch64_amd64", "universal").let {
          "$macosPrefix$it"
        }
      } else platformString
    }
    .replace("-x86_64", "-amd64")
    .replace("-i586", "-x86")
    .replace("-i686", "-x86")
}

/**
 * Metadata wins, then the quoted JAVA_VERSION value; anything else yields unknown.
 */
fun readVersion(source: File): String {
  JdkMetadata.versionOf(source)?.let { return it }
  val release = readReleaseLines(source)
  if (release != null) {
    releaseValue(release, "JAVA_VERSION")?.let { return it }
  }
  return unknownValue
}

/**
 * For a directory, a folder named jre with no release file of its own uses its parent's release
 * file. Otherwise Contents/Home/release is tried before source/release. If neither is a file,
 * macOS bundle lines are built instead. For a file, a sibling release file is read, or a tar.gz is
 * scanned for an entry named exactly release. Other archives give null.
 */
private fun readReleaseLines(source: File): List<String>? {
  return when {
    source.isDirectory -> {
      val releaseFile = source.resolve(releaseFileName)
      val parentRelease = source.absoluteFile.parentFile?.resolve(releaseFileName)
      val resolvedReleaseFile = when {
        source.name == jreDirName && !releaseFile.exists() && parentRelease != null && parentRelease.exists() -> parentRelease
        else -> source.resolve("$homeDir/$releaseFileName").takeIf { it.exists() } ?: releaseFile
      }
      when {
        resolvedReleaseFile.isFile -> resolvedReleaseFile.readLines()
        source.resolve(homeDir).isDirectory -> source.macReleaseLines()
        // A source that is itself .../Contents/Home is walked up two levels to the bundle root
        // before lines are built.
        source.isDirectory && source.canonicalPath.endsWith("/$homeDir") -> source.canonicalFile.parentFile.parentFile.macReleaseLines()
        else -> null
      }
    }
    else -> {
      val siblingRelease = source.resolveSibling(releaseFileName)
      when {
        siblingRelease.exists() -> siblingRelease.readLines()
        detectArchiveType(source) == ArchiveType.TAR_GZ -> {
          FileInputStream(source).use { fis ->
            val tis = TarArchiveInputStream(GZIPInputStream(fis.buffered()))
            // The entry stream ends at the first null, and firstOrNull stops at the match with the
            // tar stream positioned at that entry's data, so readFully reads only its bytes.
            val entries = generateSequence { nextTarEntry(tis) }
            val releaseEntry = entries.firstOrNull { it.name == releaseFileName }
            releaseEntry?.let {
              val data = ByteArray(it.size.toInt())
              DataInputStream(tis).readFully(data)
              String(data, Charsets.UTF_8).lines()
            }
          }
        }
        else -> null
      }
    }
  }
}

/**
 * True only when Contents/Home/jre exists and is a directory, because macBundleHome returns a
 * directory named jre only in that case.
 */
fun isJreLayout(source: File): Boolean {
  val home = source.macBundleHome()
  return home.name == jreDirName && home.isDirectory
}

/**
 * On macOS it switches to the bundle home only when that home has bin and lib directories;
 * otherwise source is returned unchanged.
 */
fun resolveHome(source: File, isMac: Boolean): File {
  return if (!isMac || !source.macBundleHome().hasBinAndLib) source else source.macBundleHome()
}

private val File.hasBinAndLib: Boolean
  get() {
    val bin = File(this, "bin")
    val lib = File(this, "lib")
    return bin.exists() && bin.isDirectory && lib.exists() && lib.isDirectory
  }

/**
 * Off macOS only the directory itself counts; on macOS a bundle root whose home has bin and lib
 * also counts.
 */
fun File.isJavaHome(): Boolean = hasBinAndLib || (Util.isMacOS() && macBundleHome().hasBinAndLib)

/**
 * Unlike macBundleHome, this never descends into the nested jre.
 */
fun File.resolveJavaHome(): File =
  resolveExisting(homeDir) ?: this

fun File.resolveJmodsDir(): File =
  resolveExisting(jmodsDirName) ?: File(resolveJavaHome(), jmodsDirName)

/**
 * When the jmods directory is missing or unreadable, listFiles returns null and this yields an
 * empty list.
 */
fun File.listModules(): List<String> =
  resolveJmodsDir().listFiles()?.asSequence()?.jmodNames() ?: emptyList()

/**
 * MODULES is space-separated; the result is null when there are no release lines or no MODULES
 * key.
 */
fun File.readModulesList(): List<String>? {
  val release = readReleaseLines(this)
  return if (release != null) {
    releaseValue(release, "MODULES")?.split(" ")
  } else null
}

fun releaseValues(release: List<String>, vararg keys: String): List<String?> =
  keys.map { key -> releaseValue(release, key) }

/**
 * The prefix includes the equals sign, so JAVA_VERSION does not match JAVA_VERSION_DATE. The
 * greedy regex takes the text between the first and last quote, so JAVA_VERSION="17.0.2" gives
 * 17.0.2 and an unquoted value gives null.
 */
fun releaseValue(release: List<String>, key: String): String? =
  release.firstOrNull { it.startsWith("$key=") }?.let {
    Regex("\"(.*)\"").find(it)?.groupValues?.get(1)
  }

fun javaExecutable(binaryName: String, javaHome: File): File {
  return File(javaHome.resolveJavaHome(), "bin/$binaryName$executableSuffix")
}

/**
 * Checks whether the JDK's java can run on this host. ARM Macs accept any Mach-O, and Intel Macs
 * need an x86_64 slice. Windows follows a machine table, and other systems reject Mach-O binaries.
 */
fun isValidJava(source: File): Boolean {
  val resolvedHome = resolveHome(source, Util.isMacOS())
  val javaExe = File(resolvedHome, "bin/java$executableSuffix")
  return javaExe.isFile && when {
    isArmMac -> MachoHelper.isAnyMacho(javaExe.toPath())
    Util.isMacOS() -> MachoHelper.isAnyMacho(javaExe.toPath()) && CpuArchitecture.X86_64 in CpuArchitecture.detect(javaExe)
    Util.isWindows() -> {
      val exeMachine = PE32Handler.getMachine(javaExe)
      val hostMachine = Misc.getMachine()
      when (hostMachine) {
        PE32Handler.Machine.I386 -> exeMachine == PE32Handler.Machine.I386
        PE32Handler.Machine.X64 -> exeMachine == PE32Handler.Machine.I386 || exeMachine == PE32Handler.Machine.X64
        // On an ARM64 host, an x64 binary is accepted only on Windows 11; every other machine type
        // is accepted.
        PE32Handler.Machine.ARM64 -> if (exeMachine == PE32Handler.Machine.X64) InstallerUtil.isWindows11() else true
        PE32Handler.Machine.UNKNOWN -> true
      }
    }
    else -> !MachoHelper.isAnyMacho(javaExe.toPath())
  }
}

fun File.hasModulesImage(): Boolean = File(resolveJavaHome(), "lib/modules").exists()

/**
 * Callers add their data in the lambda after the version byte. Padding keeps the result at 40 hex
 * digits, because BigInteger drops leading zero bytes.
 */
fun sha1Of(action: MessageDigest.() -> Unit): String {
  val digest = MessageDigest.getInstance("SHA1")
  // every hash starts with the fixed version bytes
  digest.update(fourBytes)
  digest.action()
  return BigInteger(1, digest.digest()).toString(16).padStart(40, '0')
}

fun MessageDigest.updateWithString(value: String) {
  update(value.toByteArray())
}

/**
 * True feeds byte 1 and false feeds byte 2, so changing either mapping changes existing hashes.
 */
fun MessageDigest.updateWithBoolean(value: Boolean) {
  update((if (value) 1 else 2).toByte())
}

/**
 * Falls back to Contents/Home even when it does not exist; callers check the result themselves.
 */
private fun File.macBundleHome(): File =
  File(this, "$bundledJrePath").takeIf { it.exists() }
    ?: File(this, homeDir)

private fun String?.lowerOrUnknown(): String = this?.lowercase(Locale.getDefault()) ?: unknownValue

fun Sequence<File>.jmodNames(): List<String> =
  filter { it.extension == "jmod" }.map { it.nameWithoutExtension }.sorted().toList()

private fun nextTarEntry(tis: TarArchiveInputStream): TarArchiveEntry? = tis.nextEntry

/**
 * Produces quoted KEY="value" lines so releaseValue can parse them. OS_ARCH lists the sorted
 * architectures of the home's java binary, or those of the nested jre's binary, defaulting to
 * x86_64 when none are found. JAVA_VERSION comes from Info.plist.
 */
private fun File.macReleaseLines(): List<String> {
  val releaseLines = mutableListOf("OS_NAME=\"Darwin\"")
  val architectures = CpuArchitecture.detect(
    if (resolve("$homeDir/bin/java").isFile) {
      resolve("$homeDir/bin/java")
    } else resolve("$homeDir/$jreDirName/bin/java")
  )
  if (architectures.isEmpty()) {
    releaseLines.add("OS_ARCH=\"x86_64\"")
  } else {
    releaseLines.add("OS_ARCH=\"${architectures.sorted().joinToString().lowercase(Locale.getDefault())}\"")
  }
  val infoPlist = resolve(infoPlistPath)
  if (infoPlist.isFile) {
    // A plist whose root is not a dictionary throws here. The JavaVM entry is used only if it is a
    // map, and its JVMVersion only if it is a string.
    val property = (PropertyListParser.parse(infoPlist) as NSDictionary).get("JavaVM")
    if (property is Map<*, *>) {
      (property["JVMVersion"] as? NSString)?.let { version -> releaseLines.add("JAVA_VERSION=\"$version\"") }
    }
  }
  return releaseLines
}

@JvmField
val requiredModules: Set<String> = setOf("java.desktop", "jdk.pack", "jdk.crypto.ec")

private val fourBytes = BigInteger.valueOf(hashVersion).toByteArray()

/**
 * Returns quietly when the input jar is missing but throws when the tool is missing. The tool's
 * stderr is merged into the captured output, which becomes part of the exception message on a
 * nonzero exit.
 */
@Throws(IOException::class)
fun packFile(inputFile: File, outputFile: File, packExecutable: File, extraArguments: List<String> = emptyList()) {
  val inputJar = inputFile
  val packFile = outputFile
  val pack200File = packExecutable
  if (!inputJar.exists()) return
  if (!pack200File.exists()) throw IOException("Pack executable $pack200File does not exist.")
  if (!Util.isWindows()) {
    // Marks the tool as executable for its owner, since unpacked files may lack the execute bit.
    UnixFileSystem.setMode("u+x", pack200File)
  }
  // Extra arguments go before --no-gzip, and the output path comes before the input jar;
  // -J-Xmx750m caps the heap of the tool's JVM.
  val arguments = buildList {
    add(pack200File.path)
    add("-J-Xmx750m")
    addAll(extraArguments)
    add("--no-gzip")
    add(packFile.path)
    add(inputJar.path)
  }
  val process = ProcessBuilder(arguments).redirectErrorStream(true).start()
  val consoleOut = StringBuffer()
  ProcessOutputCollector.collect(process, consoleOut, false)
  val exitValue = process.waitFor()
  process.destroy()
  if (exitValue != 0) {
    var message = "File $inputJar was not packed successfully."
    if (consoleOut.isNotEmpty()) {
      message += "\n\n$consoleOut"
    }
    throw IOException(message)
  }
}

/**
 * The layout functions under one name, for Java callers and qualified Kotlin calls.
 */
object JdkLayout {
  /**
   * Reads the lazy top-level value on every call, so it is computed only once per process.
   */
  @JvmStatic
  val platform: String
    get() = com.install4j.jdk.platform

  @JvmStatic
  fun detectPlatform(source: File): String = com.install4j.jdk.detectPlatform(source)

  @JvmStatic
  fun readPlatformId(source: File): String = com.install4j.jdk.readPlatformId(source)

  @JvmStatic
  fun readVersion(source: File): String = com.install4j.jdk.readVersion(source)

  @JvmStatic
  fun isJavaHome(file: File): Boolean = file.isJavaHome()

  @JvmStatic
  fun listModules(file: File): List<String> = file.listModules()

  @JvmStatic
  fun jmodsDir(javaHome: File): File = javaHome.resolveJmodsDir()

  @JvmStatic
  fun javaExecutable(binaryName: String, javaHome: File): File = com.install4j.jdk.javaExecutable(binaryName, javaHome)

  @JvmStatic
  fun hasModulesImage(javaHome: File): Boolean = javaHome.hasModulesImage()

  @JvmStatic
  fun isValidJava(javaHome: File): Boolean = com.install4j.jdk.isValidJava(javaHome)
}
