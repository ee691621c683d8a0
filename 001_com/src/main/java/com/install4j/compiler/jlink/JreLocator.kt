/*
 * Chooses which Java home supplies jlink: the given JDK when its platform can run on the build
 * machine, otherwise a JDK resolved through the download cache. It also builds the fallback source
 * used for both that lookup and the jlink lookup in JlinkRunner.
 */
@file:JvmName("JreLocator")

package com.install4j.compiler.jlink

import com.install4j.api.context.UserCanceledException
import com.install4j.jdk.JdkLayout
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.JdkSourceConfig
import com.install4j.jdk.SimpleJdkSourceConfig
import com.install4j.jdk.LocalJdk
import com.install4j.jdk.spi.CommonPlatforms
import com.install4j.runtime.installer.helper.InstallerUtil
import java.io.File

// Possible locations of the JavaNativeFoundation framework in a macOS JDK
val macFrameworkPaths = listOf(
    "Contents/Home/lib/JavaNativeFoundation.framework",
    "Contents/Frameworks/JavaNativeFoundation.framework",
)

/**
 * @return the Java home that should be used to create a JRE
 */
fun resolveJavaHome(javaHome: File, config: JlinkConfig): File {
    val javaHomePlatform = JdkLayout.readPlatformId(javaHome)
    // The given Java home is used directly if its platform can run on the current platform
    val shareWithCurrentPlatform = javaHomePlatform.let {
        // For example, a Windows x86 JDK is accepted on a Windows amd64 host, and a Windows amd64
        // JDK on a Windows aarch64 host only under Windows 11. On a macOS aarch64 host, any id
        // starting with macos- is accepted.
        JdkLayout.platform.let { currentPlatform ->
            currentPlatform == javaHomePlatform ||
                    (currentPlatform == CommonPlatforms.WINDOWS_AMD64 && it == CommonPlatforms.WINDOWS_X86) ||
                    (currentPlatform == CommonPlatforms.WINDOWS_AARCH64 && (
                            it == CommonPlatforms.WINDOWS_X86 ||
                                    (InstallerUtil.isWindows11() && it == CommonPlatforms.WINDOWS_AMD64))) ||
                    (currentPlatform == CommonPlatforms.LINUX_AMD64 && it == CommonPlatforms.LINUX_X86) ||
                    (currentPlatform == CommonPlatforms.LINUX_AARCH64 && it == CommonPlatforms.LINUX_AARCH64) ||
                    (currentPlatform == CommonPlatforms.MACOS_AARCH64 && it.startsWith("macos-")) ||
                    (currentPlatform == CommonPlatforms.MACOS_AMD64 && it == CommonPlatforms.MACOS_UNIVERSAL)
        }
    }
    if (shareWithCurrentPlatform) {
        return javaHome
    }
    // The parent of the resolved file is returned as the Java home; a null file raises
    // UserCanceledException.
    return JdkDownloadCache.resolveJdkWithFallback(config.jdkConfig(), fallbackJdkSource(config), config.progress()).file?.let { it.parentFile } ?: throw UserCanceledException()
}

fun fallbackJdkSource(config: JlinkConfig): JdkSourceConfig? {
    // An explicit fallback source wins. Otherwise, a non-local JDK whose release contains a slash
    // and whose provider id is non-empty falls back to the same provider's latest release of that
    // line, so release 21/abc becomes 21/latest. In every other case the result is null.
    return if (config.fallbackJdkSourceConfig != null) {
        config.fallbackJdkSourceConfig
    } else if (config.jdkConfig() !is LocalJdk && (config.jdkConfig().release().contains("/") && config.jdkConfig().providerId().isNotEmpty())
    ) SimpleJdkSourceConfig(config.jdkConfig().providerId(), config.jdkConfig().release().substringBefore("/") + "/latest") else null
}
