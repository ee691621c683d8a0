/*
 * Adapts one bundle-generation request to the JreBundleSpec interface and collects the outcome of
 * the run. The getters return the constructor values unchanged. The callback methods record the
 * produced file, an error or a message into public mutable fields, which the caller reads after
 * the bundler finishes.
 */
package com.install4j.compiler

import com.install4j.config.advanced.ModuleList.ModuleEntry
import com.install4j.compiler.jre.JreBundleSpec
import com.install4j.jdk.CompilerJdkProgress
import com.install4j.jdk.JdkProgress
import com.install4j.jdk.JdkSourceConfig
import java.io.File

internal class BundleCompilerContext(
    private val custom: Boolean,
    private val targetDir: File,
    private val jdkSourceConfig: JdkSourceConfig,
    private val fallbackJdkSourceConfig: JdkSourceConfig?,
    private val modules: List<ModuleEntry>,
    private val progress: CompilerJdkProgress,
    private val platform: String,
    private val fallbackForJlink: Boolean
) : JreBundleSpec {
    /**
     * Set only by onSuccess; stays null if the bundler never reports a file.
     */
    var resultFile: File? = null
    var failure: Throwable? = null
    /**
     * Raised by each of the three error callbacks and never cleared, so a later onSuccess does not
     * undo a reported failure.
     */
    var failed: Boolean = false
    var message: String? = null

    override fun getJdkSourceConfig(): JdkSourceConfig = jdkSourceConfig

    override fun getFallbackJdkSourceConfig(): JdkSourceConfig? = fallbackJdkSourceConfig

    override fun getModules(): List<ModuleEntry> = modules

    fun getProgress(): CompilerJdkProgress = progress

    override fun getPlatform(): String = platform

    override fun isFallbackForJlink(): Boolean = fallbackForJlink

    override fun getVersion(): String? = null

    override fun getVendor(): String? = null

    override fun getTargetDir(): File = targetDir

    override fun isCustom(): Boolean = custom

    /**
     * The platform string doubles as the name.
     */
    override fun getName(): String = getPlatform()

    override fun isEnabled(): Boolean = true

    override fun accept(file: File): Boolean = true

    override fun onSuccess(file: File) { resultFile = file }

    override fun onFileError(t: Throwable, file: File) { failure = t; failed = true }

    override fun onErrorMessage(message: String) { this.message = message; failed = true }

    override fun onError(t: Throwable) { failure = t; failed = true }

    override fun getProgressInterface(): JdkProgress = progress
}
