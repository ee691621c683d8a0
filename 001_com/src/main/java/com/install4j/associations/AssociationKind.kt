/*
 * Lists the kinds of association the editor offers, each tying a display label to the config class
 * that stores it and the panel class that edits it, exposed through the EntryAction methods.
 */
package com.install4j.associations

import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryPanel
import com.install4j.config.associations.FileAssociation
import com.install4j.config.associations.UrlHandler

enum class AssociationKind(
    private val displayName: String,
    private val configComponentClass: Class<out RootedConfig>,
    private val entryPanelClass: Class<out EntryPanel>
) : EntryAction {
    FILE_ASSOCIATION("File Association", FileAssociation::class.java, FileAssociationPanel::class.java),
    URL_HANDLER("URL Handler", UrlHandler::class.java, UrlHandlerPanel::class.java);

    /**
     * The key is the constant name, so renaming a constant changes the key.
     */
    override fun getKey(): String {
        return name
    }

    override fun getConfigClass(): Class<out RootedConfig> {
        return configComponentClass;
    }

    override fun getPanelClass(): Class<out EntryPanel> {
        return entryPanelClass;
    }

    /**
     * Returns the label, such as "URL Handler", for anything that shows the kind by toString.
     */
    override fun toString(): String {
        return displayName
    }
}
