package com.install4j.jdk

/**
 * Finds the home folder of the JDK a selector names: a JDK folder of this machine as it is, any
 * other JDK from the JDK cache, downloaded and extracted if needed.
 */
object JdkResolver {
    fun resolve(jdkSelector: JdkSelector, progress: JdkProgress): JdkInfo? {
        if (jdkSelector is JdkDirectorySelector) {
            return JdkInfo(jdkSelector.jdkDirectory)
        }
        return JdkDownloadCache.resolveJdkFile(jdkSelector, null, progress, true)?.let { JdkInfo(it) }
    }
}
