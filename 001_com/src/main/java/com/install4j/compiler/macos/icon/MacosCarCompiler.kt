/*
 * Compiles a macOS .icon bundle into an Assets.car and an .icns file by running Apple's
 * command-line tools. It can be called as a library through compile, or from the command line
 * through main. A private instance holds the input and output paths. compileIcon first checks the
 * Xcode installation, then copies the bundle into a temporary directory and runs actool there. It
 * copies the two results to the requested files and turns any failure into a returned message.
 */
package com.install4j.compiler.macos.icon

import com.welneria.internal.e.q
import com.install4j.runtime.installer.helper.InstallerUtil
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.system.exitProcess

/**
 * Converts a .icon bundle into a macOS Assets.car and an .icns file with actool.
 * Requires XCode 26 or later.
 */
class MacosCarCompiler private constructor(
    val iconBundle: File,
    val carFile: File,
    val icnsFile: File
) {
    /**
     * Stays null unless checkXcode has to fall back to the default Xcode location. Once it is set,
     * runProcess passes it as DEVELOPER_DIR to every later child process, so actool uses the same
     * Xcode that passed the checks.
     */
    private var developerDir: String?


    private fun compileIcon(): String? {
        try {
            checkXcode()

            // Everything actool writes goes here, and the finally block deletes the directory
            // whether the compile succeeds or fails.
            val tempDir = Files.createTempDirectory("i4j_convert_icon.").toFile()
            try {
                // The bundle is copied under the fixed name so that --app-icon ICON_NAME matches
                // it and the outputs are AppIcon.icns and Assets.car, whatever the input bundle is
                // called.
                val tempIcon = tempDir.resolve("$ICON_NAME.icon")
                if (runProcess(
                        "/usr/bin/ditto",
                        iconBundle.absolutePath,
                        tempIcon.absolutePath
                    ).code != 0
                ) {
                    throw CompileException("Could not copy $iconBundle to $tempIcon")
                }

                val carResult = runProcess(
                    XCRUN_PATH,
                    ACTOOL,
                    tempIcon.absolutePath,
                    "--compile", tempDir.absolutePath,
                    "--platform", "macosx",
                    "--target-device", "mac",
                    "--app-icon", ICON_NAME,
                    "--minimum-deployment-target", minimumDeploymentTarget,
                    "--output-partial-info-plist", tempDir.resolve("partial-info.plist").absolutePath
                )
                if (carResult.code != 0) {
                    throw CompileException("actool failed: " + carResult.error)
                }
                // A zero exit code alone is not treated as success; both expected files must
                // exist, and the error includes actool's error and output text.
                val tempCar = tempDir.resolve("Assets.car")
                if (!tempCar.isFile) {
                    throw CompileException(tempCar.toString() + " was not created by actool\n" + carResult.error + "\n" + carResult.output)
                }
                val tempIcns = tempDir.resolve("$ICON_NAME.icns")
                if (!tempIcns.isFile) {
                    throw CompileException(tempIcns.toString() + " was not created by actool\n" + carResult.error + "\n" + carResult.output)
                }

                copyFile(tempCar, carFile)
                copyFile(tempIcns, icnsFile)

                // Returns null for success; callers treat any non-null string as a failure
                // message.
                return null
            } finally {
                tempDir.deleteRecursively()
            }
        } catch (e: CompileException) {
            return e.message
        } catch (e: Exception) {
            e.printStackTrace()
            return e.toString()
        }
    }

    @Throws(CompileException::class)
    private fun copyFile(fromFile: File, toFile: File) {
        try {
            Files.copy(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        } catch (e: IOException) {
            throw CompileException("Could not copy $fromFile to $toFile: ${e.message}")
        }
    }

    init {
        developerDir = null
    }

    private fun checkXcode() {
        if (!InstallerUtil.isMacOS()) {
            throw CompileException("This operation can only be performed on macOS")
        }

        // The first attempt uses the inherited environment, because developerDir is still null
        // here.
        var result = runProcess(XCRUN_PATH, "xcodebuild", "-version")
        if (result.code != 0) {
            // Retry with the default XCode location as DEVELOPER_DIR to find a full XCode installation
            developerDir = DEFAULT_DEVELOPER_DIR
            result = runProcess(XCRUN_PATH, "xcodebuild", "-version")

            if (result.code != 0) {
                throw CompileException("Could not find XCode installation.")
            }
        }

        val xCodeVersionPattern = Regex("Xcode\\s+([0-9.]+)", RegexOption.MULTILINE)
        // The version is read from the tool's output. For example, "Xcode 26.0.1" gives major 26,
        // which passes, while "Xcode 15.4" gives 15 and fails. If no version is found, the empty
        // string yields a null major and the version check is skipped.
        val xcodeVersion = xCodeVersionPattern.find(result.output)?.groupValues?.get(1) ?: ""
        val majorVersionPart = xcodeVersion.substringBefore(".")
        val majorVersion = majorVersionPart.toIntOrNull()
        if (majorVersion != null && majorVersion < MIN_XCODE_VERSION) {
            throw CompileException("At least XCode $MIN_XCODE_VERSION required, found $xcodeVersion.")
        }

        // This runs with DEVELOPER_DIR if the fallback above set it, so actool is looked up in the
        // same installation.
        result = runProcess("/usr/bin/xcrun", "-f", "actool")
        if (result.code != 0) {
            throw CompileException("Did not find actool. A full XCode installation is required.")
        }
    }


    /**
     * IOException from starting the process becomes a CompileException that includes the full
     * command line. The exit code is read only after the two buffers have been passed to
     * q.collect.
     */
    private fun runProcess(vararg argv: String): Result {
        try {
            val builder = ProcessBuilder(*argv)
            if (developerDir != null) {
                builder.environment()["DEVELOPER_DIR"] = developerDir
            }
            val process = builder.start()
            val err = StringBuffer()
            val out = StringBuffer()
            q.collect(process, out, err, true)
            val exitCode = process.waitFor()
            return Result(exitCode, err.toString(), out.toString())
        } catch (e: IOException) {
            throw CompileException("Failed to execute '" + argv.joinToString(" ") + "': " + e.message)
        }
    }

    /**
     * The error text comes before the output text, matching the argument order used in runProcess.
     */
    private data class Result(val code: Int, val error: String, val output: String)

    private class CompileException(msg: String) : Exception(msg)

    companion object {
        private const val ICON_NAME = "AppIcon"
        private const val ACTOOL = "actool"
        private const val MIN_XCODE_VERSION = 26
        private const val XCRUN_PATH = "/usr/bin/xcrun"
        private const val DEFAULT_DEVELOPER_DIR = "/Applications/Xcode.app/Contents/Developer"
        /**
         * Can be overridden with the install4j.carMinimumDeploymentTarget system property; the
         * default is 10.15.
         */
        private val minimumDeploymentTarget =
            System.getProperty("install4j.carMinimumDeploymentTarget", "10.15")

        @JvmStatic
        fun compile(iconFile: File, carFile: File, icnsFile: File): String? {
            return MacosCarCompiler(iconFile, carFile, icnsFile).compileIcon()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // For ["--force", "Foo.icon"] the path is taken from index 1, and for ["Foo.icon"]
            // from index 0. Empty arguments reach printUsage before args[0] is read, because the
            // || short-circuits.
            val force = (args.size == 2 && args[0] == "--force")
            if ((!force && args.size != 1) || args[0] == "--help") {
                printUsage()
            }
            val iconFile = File(args[if (force) 1 else 0])
            if (!iconFile.isDirectory || !iconFile.name.endsWith(".icon")) {
                printUsage(iconFile.absolutePath + " is not a .icon bundle")
            }

            // Outputs are placed next to the bundle, so Foo.icon yields Foo.car and Foo.icns.
            val carFile = iconFile.resolveSibling(iconFile.nameWithoutExtension + ".car")
            checkOutputFile(carFile, force)

            val icnsFile = iconFile.resolveSibling(iconFile.nameWithoutExtension + ".icns")
            checkOutputFile(icnsFile, force)

            val errorMessage = compile(iconFile, carFile, icnsFile)
            if (errorMessage != null) {
                System.err.println(errorMessage)
                exitProcess(1)
            } else {
                println("Created " + carFile.absolutePath)
                println("Created " + icnsFile.absolutePath)
                exitProcess(0)
            }
        }

        /**
         * A directory at the output path is always rejected, while an existing file is rejected
         * only without --force.
         */
        private fun checkOutputFile(outputFile: File, force: Boolean) {
            if (outputFile.isDirectory) {
                printUsage(outputFile.absolutePath + " is a directory.")
            }
            if (outputFile.exists() && !force) {
                printUsage(outputFile.absolutePath + " already exists.")
            }
        }

        /**
         * Declared Nothing because exitProcess never returns, so callers can continue on the
         * assumption that their checks passed.
         */
        private fun printUsage(msg: String? = null): Nothing {
            if (msg != null) {
                println(msg)
                println()
            }
            println("Usage: iconcompiler [--force] filename.icon")
            println()
            println("Create filename.car and filename.icns from a filename.icon bundle.")
            println("If the output files exist, they won't be overwritten unless --force is specified.")
            println("Requires XCode $MIN_XCODE_VERSION or newer.")
            exitProcess(1)
        }
    }
}
