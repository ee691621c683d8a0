package com.install4j.jdk

/**
 * Keys of the JDK cache: one directory per provider, release key and platform, named by the SHA-1
 * of the three.
 */
object CacheKeys {
    fun keyFor(jdkSourceConfig: JdkSourceConfig, platform: String): String = sha1Of {
        updateWithString(jdkSourceConfig.providerUrl)
        updateWithString(jdkSourceConfig.jdkKey)
        updateWithString(platform)
    }
}
