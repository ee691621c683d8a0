/*
 * Builds the i18n message tree for the project's principal language. It adds a "Custom messages"
 * branch from the language's custom bundle and, when the tree is not editable, a "System messages"
 * branch from the bundle cached for the language id. Each leaf is a VariableNode holding the key
 * and its message text, and keys are added in sorted order. In editable mode only custom messages
 * appear.
 */
package com.install4j.gui.i18n;

import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RootNode;
import com.melmedor.config.BundleCache;
import com.melmedor.b.settings.Language;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.editor.variables.VariableNode;
import com.install4j.editor.variables.VariableTreeModel;
import com.install4j.runtime.util.FileResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

public class MessageTreeModel extends VariableTreeModel {
    public MessageTreeModel(I18nMessageDialog variableSelectorDialog) {
        super(variableSelectorDialog);
    }

    @Override
    protected void populate() {
        Language language = getProject().getApplicationSettings().getLanguageSettings().getPrincipalLanguage();

        FileResourceBundle cachedBundle = BundleCache.getInstance().getBundle(language.getId());
        ResourceBundle bundle = language.loadCustomBundle(null);

        RootNode rootNode = (RootNode) root;
        if (bundle != null) {
            RegistryNode customLeaf = getOrAddLeaf("Custom messages", rootNode);
            // When the tree is not editable, custom keys that the cached bundle also contains are
            // left out here so that each key is listed once, under System messages. In editable
            // mode no filter is passed and every custom key is listed.
            addMessages(bundle, customLeaf, isEditable() ? null : cachedBundle);
            // A custom bundle whose keys were all filtered out would leave an empty folder, so the
            // branch is removed again.
            if (customLeaf.getChildCount() == 0) {
                rootNode.remove(customLeaf);
            }
        }

        if (!isEditable()) {
            RegistryNode systemLeaf = getOrAddLeaf("System messages", rootNode);
            addMessages(cachedBundle, systemLeaf, null);
        }
    }

    private void addMessages(ResourceBundle bundle, RegistryNode parentNode, ResourceBundle filterBundle) {
        List<String> keys = sortedKeys(bundle);
        for (String s : keys) {
            // A null filter bundle means no key is skipped.
            if (filterBundle == null || !filterBundle.containsKey(s)) {
                parentNode.add(new VariableNode(new VariableDefinition(s, bundle.getString(s))));
            }
        }
    }

    /**
     * Keys are sorted by String's natural order, which is case-sensitive: "Zeta" sorts before
     * "alpha".
     */
    private List<String> sortedKeys(ResourceBundle bundle) {
        List<String> names = new ArrayList<>();
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            names.add(keys.nextElement());
        }
        Collections.sort(names);
        return names;
    }

}
