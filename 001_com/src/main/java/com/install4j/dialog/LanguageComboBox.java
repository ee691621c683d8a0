/*
 * A plain combo box filled with the bundle cache's languages, drawn with the language list
 * renderer and named with the LANGUAGE_DROP_DOWN constant.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.EnhancedComboBox;
import com.melmedor.config.BundleCache;
import com.install4j.searchsequence.language.LanguageListRenderer;

import javax.swing.JComboBox;

public class LanguageComboBox extends JComboBox<BundleCache.LanguageInfo> {
    public static final String LANGUAGE_DROP_DOWN = "languageDropDown";

    public LanguageComboBox() {
        super(BundleCache.getInstance().getLanguages());
        EnhancedComboBox.applyRenderer(this, new LanguageListRenderer());
        setName(LANGUAGE_DROP_DOWN);
    }

    public BundleCache.LanguageInfo getSelectedLanguage() {
        // Returns null when nothing is selected.
        return (BundleCache.LanguageInfo) getSelectedItem();
    }
}
