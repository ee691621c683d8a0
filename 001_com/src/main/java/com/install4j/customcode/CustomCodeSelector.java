/*
 * Undoable list editor for the project's custom code entries. Adding or editing an entry opens a
 * CustomCodeEntryDialog. canAdd rejects locations inside the application's extensions directory
 * before deferring to the base check, and each modification applies the panel's changes and marks
 * the frame modified. Rows are drawn by CustomCodeCellRenderer, which shows each entry's kind with
 * its location in bold and turns the location red when the file is not found. Undo texts give a
 * count when more than one entry is affected.
 */
package com.install4j.customcode;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.RootedConfig;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.launcher.PathUtils;
import com.melmedor.d.c.versions.PathEntryEditor;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ListEditorBase;
import com.melmedor.undo.ViewItemAction;
import com.melmedor.undo.ViewItemProvider;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.ui.config.panels.CustomCodePanel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomCodeSelector extends ListEditorBase {

    /**
     * Plain file icon shared by file entries and resource entries.
     */
    private static final Icon entryIcon = Icons.FILE;

    /**
     * The custom code panel, which owns the entry dialogs, supplies the frame for rendering and
     * receives applyChanges.
     */
    private CustomCodePanel dialogOwner;

    public CustomCodeSelector(CustomCodePanel customCodePanel, UndoConfigHandler undoConfigHandler) {
        super(customCodePanel, undoConfigHandler);
        this.dialogOwner = customCodePanel;
        // isAutoInitSelector returns false, and the selector is set up here after dialogOwner is
        // assigned, since createDialog and createCellRenderer read that field.
        initSelector();
    }

    @Override
    protected EntryTypeDialog createDialog() {
        return new CustomCodeEntryDialog(dialogOwner);
    }

    protected FileLocation asEntry(RootedConfig rootedConfig) {
        // The cast is unchecked, so any RootedConfig that is not a FileLocation throws a
        // ClassCastException here.
        return (FileLocation) rootedConfig;
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        return new CustomCodeCellRenderer(dialogOwner.getFrame());
    }

    @Override
    protected boolean canAdd(RootedConfig entry) {
        // This is a string prefix test. For example, with an extensions directory of
        // /opt/app/extensions, an entry resolving to /opt/app/extensions/foo.jar is refused and an
        // error dialog is shown.
        if (entry instanceof FileLocation && new File(((FileLocation)entry).resolve(".")).getPath().startsWith(Install4JApplication.getInstance().getExtensionsDir().getPath())) {
            Dialogs.showInfoDialog(this, "Extensions cannot be added to custom code", "Elements from the install4j extensions directory cannot be added to the custom code.\n\nExtension JAR files are automatically available in custom code and they are added\nto a media file if a bean from the extension is used in an installer application.", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return super.canAdd(entry);
        }
    }

    @Override
    public void modified() {
        // Panel changes are applied first, and only then is the frame flagged as modified.
        dialogOwner.applyChanges();
        dialogOwner.getFrame().setModified(true);
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "custom code entries" : "custom code entry";
    }

    @Nls
    @NotNull
    public String getAddedText(FileLocation rootedConfig) {
        return "Added custom code entry";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoRemovedText(int size, List itemsToRemove) {
        // For example, size 3 gives "Removed 3 custom code entries", while size 1 gives the
        // singular text.
        return size > 1 ? "Removed " + size + " custom code entries" : "Removed custom code entry";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoMovedUpText(int size, List itemsToMove) {
        return size > 1 ? "Moved up " + size + " custom code entries" : "Moved custom code entry up";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoMovedDownText(int size, List itemsToMove) {
        // Same pattern as above: a count above one names the number moved, and otherwise the fixed
        // singular text is used.
        return size > 1 ? "Moved down " + size + " custom code entries" : "Moved down custom code entry";
    }

    @Nls
    @NotNull
    public String getEditedText(FileLocation rootedConfig) {
        return "Edited custom code entry";
    }

    @Override
    @Nullable
    protected ViewItemProvider activatorProvider(UndoConfigHandler undoConfigHandler) {
        // The provider comes from ViewItemAction for this panel and may be null, as the annotation
        // allows.
        return ViewItemAction.providerForViewSelectorItem(dialogOwner, undoConfigHandler);
    }

    @Override
    protected RootedConfig toElement(RootedConfig rootedConfig) {
        // Elements are the same objects, typed as FileLocation through asEntry.
        return asEntry(rootedConfig);
    }

    @Override
    @Nls
    @NotNull
    public String getUndoEditedText(Object selectedItem) {
        // The item is cast to FileLocation, but the resulting text is fixed and does not depend on
        // it.
        return getEditedText((FileLocation)selectedItem);
    }

    @Override
    @Nls
    @NotNull
    public String getUndoAddedText(Object selectedItem) {
        return getAddedText((FileLocation)selectedItem);
    }

    /**
     * Cell renderer for custom code entries that checks each entry's existence against the base
     * config of the ConfigProvider it is given.
     */
    public static class CustomCodeCellRenderer extends QuickSearchListCellRenderer {
        /**
         * Supplies the base config against which displayed paths are checked with
         * PathUtils.exists.
         */
        private ConfigProvider config;

        public CustomCodeCellRenderer(ConfigProvider config) {
            this.config = config;
        }

        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The cell is opaque only when selected, so the selection background is painted only
            // on selected rows.
            setOpaque(isSelected);
            Icon icon = BorderUtils.EMPTY_ICON;
            String entryType = null;
            String displayedName = null;
            String directlyResolvedName = null;

            // The instanceof chain picks the icon, displayed location and kind label; an unmatched
            // value keeps the empty icon and a null kind.
            if (value instanceof CustomCodeConfig.FileEntry) {
                icon = entryIcon;
                displayedName = ((CustomCodeConfig.FileEntry)value).getLocation(false);
                // This check ignores case, so Foo.CLASS is labelled a class file, and any other
                // name is labelled a resource file.
                if (displayedName.toLowerCase().endsWith(".class")) {
                    entryType = "Class file";
                } else {
                    entryType = "Resource file";
                }
            } else if (value instanceof CustomCodeConfig.DirectoryEntry2) {
                icon = PathEntryEditor.directoryIcon;
                displayedName = ((CustomCodeConfig.DirectoryEntry2)value).getLocation(false);
                entryType = "Directory";
            } else if (value instanceof CustomCodeConfig.ScanDirectoryEntry) {
                icon = PathEntryEditor.folderIcon;
                displayedName = ((CustomCodeConfig.ScanDirectoryEntry)value).getLocation(false);
                entryType = "Scan directory";
            } else if (value instanceof CustomCodeConfig.ArchiveEntry) {
                icon = PathEntryEditor.archiveIcon;
                displayedName = ((CustomCodeConfig.ArchiveEntry)value).getLocation(false);
                // Archive entries are the only ones whose existence is tested against resolve(".")
                // rather than against the displayed location.
                directlyResolvedName = ((CustomCodeConfig.ArchiveEntry)value).resolve(".");
                entryType = "Archive";
            } else if (value instanceof CustomCodeConfig.ResourceEntry) {
                icon = entryIcon;
                displayedName = ((CustomCodeConfig.ResourceEntry)value).getLocation(false);
                entryType = "Resource file";
            }

            StringBuilder styledString = new StringBuilder();
            if (entryType != null) {
                boolean exists = PathUtils.exists(directlyResolvedName != null ? directlyResolvedName : displayedName, config.getBaseConfig());
                // Builds the styled-label markup, for example "Archive
                // {lib/a.jar:bold,f:(255,0,0)}" for a missing archive. The location is escaped so
                // that characters in paths cannot break the markup.
                styledString.append(entryType).append(" {").append(StyledLabelUtil.escape(displayedName)).append(":bold");
                if (!exists) {
                    styledString.append(",f:(255,0,0)");
                }
                styledString.append("}");
            } else {
                // An unknown entry kind is shown as red text, with no existence check.
                styledString.append("{unknown entry:f:(255,0,0)}");
            }

            setIcon(icon);
            // The renderer component is reused for every row, so style ranges from the previous
            // cell are cleared before the new text is set.
            clearStyleRanges();
            StyledLabelBuilder.setStyledText(this, styledString.toString());
        }
    }

}
