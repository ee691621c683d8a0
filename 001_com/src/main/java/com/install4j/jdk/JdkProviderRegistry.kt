/*
 * Discovers JDK providers once through `ServiceLoader` when the object is first used. It sorts
 * them by display name and configures the `BaseJdkProvider` ones with the app version, JDK cache
 * directory and product name. Two lists are kept: all providers, and the usable ones, which leave
 * out offline-only base providers. Lookups by ID give `BaseJdkProvider` results a logger, and
 * other providers are returned as found.
 */
package com.install4j.jdk

import com.melmedor.AppConstants
import com.melmedor.PathUtil
import com.melmedor.core.NameCheckException
import com.install4j.Install4JApplication
import com.install4j.jdk.spi.JdkProvider
import com.install4j.jdk.spi.impl.BaseJdkProvider
import java.util.ServiceLoader
import java.util.function.Consumer

object JdkProviderRegistry {
    private val providerList: List<JdkProvider>
    private val usableProviderList: List<JdkProvider>

    init {
        val providers = ServiceLoader.load(JdkProvider::class.java).toList().sortedBy { it.displayName }
        providers.filterIsInstance<BaseJdkProvider>().forEach {
            it.configure(Install4JApplication.getVersion(), Install4JApplication.getInstance().getJdkCacheDir(), AppConstants.PRODUCT_NAME)
        }

        providerList = providers
        // A provider that is offline-only stays in `allProviders` and can still be found with
        // `requireProvider`.
        usableProviderList = providers.filterNot { it is BaseJdkProvider && it.isOfflineOnly() }
    }

    val allProviders: List<JdkProvider>
        get() = providerList

    val usableProviders: List<JdkProvider>
        get() = usableProviderList

    fun findUsableProvider(id: String, service: Consumer<String>): JdkProvider? {
        return findProvider(id, service, usableProviderList)
    }

    /**
     * Searches every provider, not just the usable ones, and throws `NameCheckException` when none
     * has the ID.
     */
    fun requireProvider(id: String, logger: Consumer<String>): JdkProvider {
        return findProvider(id, logger, providerList)
            ?: throw NameCheckException("JDK provider with id $id not found")
    }

    fun requireProviderWithStatus(id: String, progress: JdkProgress): JdkProvider {
        // Logger messages become progress status text after passing through
        // `PathUtil.toDisplayPath`.
        val listener = { message: String -> progress.setStatusMessage(PathUtil.toDisplayPath(message)) }
        return requireProvider(id, Consumer { listener(it) })
    }

    private fun findProvider(id: String, logger: Consumer<String>, providers: List<JdkProvider>): JdkProvider? {
        // If IDs repeat, the first provider in display-name order wins.
        val provider = providers.find { it.id == id }
        return if (provider is BaseJdkProvider) provider.withLogger(logger) else provider
    }
}
