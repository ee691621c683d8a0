/*
 * Lists the top-level entries of an additional-files configuration, with an icon for each kind of
 * entry. Edits open an AdditionalFilesDialog tied to the host page, and each change is passed to
 * the host's modified(). The constructor sets the host and only then starts the selector, because
 * several overrides read the host field.
 */
package com.install4j.macos.ui;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.melmedor.AppUi;
import com.melmedor.config.RootedConfig;
import com.melmedor.ui.variables.editor.ConfigListEditor;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.install4j.Dialogs;
import com.install4j.config.entries.ExtractedArchiveEntry;
import com.install4j.config.entries.FileEntry;
import com.install4j.config.entries.IconLocationEntry;
import com.install4j.config.entries.SymlinkEntry;
import com.install4j.config.entries.ConfigEntry;
import com.install4j.launchd.AdditionalFilesPage;
import com.jidesoft.swing.StyledLabelBuilder;

import javax.swing.Icon;
import javax.swing.JList;

public class TopLevelEntryTree extends ConfigListEditor {

    private AdditionalFilesPage host;

    /**
     * The super constructor runs before host is assigned, and createDialog and modified both read
     * host. The superclass's own selector setup is turned off through isAutoInitSelector, and
     * initSelector is called here once host is set.
     */
    public TopLevelEntryTree(AdditionalFilesPage host) {
        super(host.getDialogOwner());
        this.host = host;
        initSelector();
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    protected EntryTypeDialog createDialog() {
        return new AdditionalFilesDialog(host);
    }

    /**
     * This is an unchecked cast. An element that is not a ConfigEntry throws ClassCastException.
     */
    protected ConfigEntry asEntry(RootedConfig element) {
        return (ConfigEntry)element;
    }

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        return new EntryCellRenderer();
    }

    @Override
    public void modified() {
        host.modified();
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "top level entries" : "top level entry";
    }

    /**
     * Every element passes through the unchecked cast in asEntry, so a non-ConfigEntry element
     * fails here with ClassCastException.
     */
    @Override
    protected RootedConfig toElement(RootedConfig config) {
        return asEntry(config);
    }

    /**
     * Picks one icon per entry kind and shows the entry's toString text as a styled label.
     */
    public static class EntryCellRenderer extends QuickSearchListCellRenderer {

        /**
         * The icons are static, so they are loaded once when the class is initialized and shared
         * by all renderer instances.
         */
        private static final Icon folderIcon = Icons.FOLDER;
        private static final Icon linkIcon = Dialogs.loadIcon("link.svg");
        private static final Icon archiveIcon = AppUi.loadIcon("archive.svg");
        private static final Icon coordinatesIcon = Dialogs.loadIcon("coordinates.svg");

        /**
         * The instanceof checks run in order and the first match wins. A SymlinkEntry gets the
         * link icon, and an object of none of the four types, null included, gets
         * BorderUtils.DEFAULT_ICON.
         */
        protected Icon iconFor(Object value) {
            if (value instanceof FileEntry) {
                return folderIcon;
            }
            if (value instanceof SymlinkEntry) {
                return linkIcon;
            }
            if (value instanceof ExtractedArchiveEntry) {
                return archiveIcon;
            }
            if (value instanceof IconLocationEntry) {
                return coordinatesIcon;
            }
            return BorderUtils.DEFAULT_ICON;
        }

        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean selected, boolean cellHasFocus) {
            // One renderer paints every cell, so the style ranges left by the previous cell are
            // cleared before the new text is set. The value must not be null, because toString is
            // called on it.
            clearStyleRanges();
            StyledLabelBuilder.setStyledText(this, value.toString());
            setIcon(iconFor(value));
        }
    }
}
