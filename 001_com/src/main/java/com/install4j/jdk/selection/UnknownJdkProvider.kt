/*
 * Placeholder provider for an ID that could not be resolved. It reports that ID, has no releases,
 * finds nothing by key or category, and returns files unchanged.
 */
package com.install4j.jdk.selection

import com.install4j.jdk.spi.JdkNode
import com.install4j.jdk.spi.JdkProvider
import com.install4j.jdk.spi.JdkReleaseNode
import java.io.File

/**
 * The combo box reads jdkProviderId to match placeholders, and the renderer reads it to display
 * the ID.
 */
class UnknownJdkProvider(val jdkProviderId: String) : JdkProvider {
    override fun getId() = jdkProviderId
    override fun getReleases(): Collection<JdkNode> = emptyList<JdkNode>()
    override fun getByConfigKey(configKey: String): JdkReleaseNode? = null
    override fun getLatestByCategoryKey(categoryKey: String, requiredPlatforms: Collection<String>): JdkReleaseNode? =
        null

    override fun getPlatformsByCategoryKey(categoryKey: String): List<String>? = null
    override fun removeArchivePrefix(relativeFile: File, release: String, platform: String) = relativeFile
}
