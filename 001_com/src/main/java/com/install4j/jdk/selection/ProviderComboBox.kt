/*
 * Combo box of JDK providers that starts with the registry's usable providers and can also show
 * providers missing from that list. resolveProvider maps a stored provider ID to an entry. A
 * usable provider is returned as is. A provider that is known but not usable is added to a rebuilt
 * model and selected. Any exception from the lookups produces an UnknownJdkProvider placeholder,
 * which is kept in customProvider and added to the list.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.view.View2
import com.melmedor.undo.UndoConfigHandler
import com.melmedor.undo.UndoableComboBox
import com.install4j.jdk.JdkProviderRegistry
import com.install4j.jdk.spi.JdkProvider
import javax.swing.DefaultComboBoxModel

class ProviderComboBox(view: View2?, configHandler: UndoConfigHandler) : UndoableComboBox<JdkProvider>(
    JdkProviderRegistry.usableProviders.toTypedArray(),
    view,
    configHandler
) {
    /**
     * Placeholder for the last ID that could not be resolved; it is reused when the same ID comes
     * in again.
     */
    var customProvider: UnknownJdkProvider? = null

    companion object {
        const val SELECTOR_NAME = "jdkProviderSelector"
    }

    init {
        renderer = ProviderListCellRenderer()
        name = SELECTOR_NAME
    }

    /**
     * The non-null assertion throws when nothing is selected, for example when the model is empty.
     */
    val selectedProvider: JdkProvider
        get() = super.getSelectedItem()!! as JdkProvider

    /**
     * Overridden so that Swing callers also get the provider through selectedProvider, under the
     * same non-null rule.
     */
    override fun getSelectedItem(): Any {
        return selectedProvider
    }

    fun resolveProvider(providerId: String, messageHandler: (String) -> Unit): JdkProvider {
        // Any exception from either registry lookup falls through to the catch below and yields a
        // placeholder.
        return try {
            val usableProvider = JdkProviderRegistry.findUsableProvider(providerId) { message: String -> messageHandler(message) }
            if (usableProvider != null) usableProvider else {
                val loadedProvider = JdkProviderRegistry.requireProvider(providerId) { message: String -> messageHandler(message) }
                // not in the list: rebuild the model with the matching provider from all providers
                if (!containsItem(loadedProvider)) {
                    val matchingProvider = JdkProviderRegistry.allProviders.firstOrNull { it.id == loadedProvider.id }
                    // The new model holds only the usable list plus this one provider, so any
                    // earlier extra provider or placeholder is no longer shown.
                    val collection = JdkProviderRegistry.usableProviders + matchingProvider
                    val model = DefaultComboBoxModel<JdkProvider>(collection.toTypedArray())
                    model.selectedItem = loadedProvider
                    this.model = model
                }
                loadedProvider
            }
        } catch (e: Exception) {
            createCustomProvider(providerId)
        }
    }

    private fun createCustomProvider(providerId: String): JdkProvider {
        val existing = customProvider
        // If the ID matches the current placeholder, that placeholder is reused so the list gains
        // no duplicate entry.
        if (existing != null && existing.jdkProviderId == providerId) {
            return existing
        }

        val provider = UnknownJdkProvider(providerId)

        addItem(provider)
        customProvider = provider
        // Selecting the new placeholder makes selectedProvider return it.
        selectedItem = provider

        // remove other unknown providers
        for (index in 0..itemCount) {
            val itemAt = getItemAt(index)
            if (itemAt is UnknownJdkProvider && itemAt != provider) {
                removeItem(itemAt)
            }
        }

        return provider
    }
}
