/*
 * Connects a search-sequence list panel to undo recording. Each add, remove, move-up, move-down
 * and rename hook from the panel is forwarded to a single ElementChangeRecorder. The panel's
 * undo-label getters supply the text shown for those recorded steps. The recorder is built in the
 * constructor, with this editor as its source and an activator provider tied to the given view
 * item, so it exists before any hook can fire.
 */
package com.install4j.searchsequence;

import com.welneria.internal.gui.view.View2;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.RootedConfig;
import com.melmedor.ui.config.DirectoryChooserFactory;
import com.melmedor.d.c.searchsequence.SearchSequencePanel;
import com.melmedor.undo.ElementChangeRecorder;
import com.melmedor.undo.ViewItemAction;
import com.install4j.ui.MainFrame;

import java.awt.Component;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchSequenceEditor extends SearchSequencePanel {
    /**
     * Created once in the constructor and used by every hook; it receives the index arrays and
     * element lists exactly as the panel passes them.
     */
    private ElementChangeRecorder<RootedConfig> adapter;

    public SearchSequenceEditor(Component component, View2 view2, MainFrame mainFrame, ConfigProvider configProvider, DirectoryChooserFactory searchSequenceProvider) {
        super(component, mainFrame, configProvider, searchSequenceProvider);
        // view2 is used only here, to build the activator provider for recorded steps;
        // searchSequenceProvider goes only to the superclass.
        adapter = new ElementChangeRecorder<>(this, mainFrame, ViewItemAction.providerForViewSelectorItem(view2, mainFrame));
    }

    protected void addEntry(RootedConfig element) {
        adapter.recordAdd(element);
    }

    @Override
    protected void elementsRemoved(int[] ints, List<RootedConfig> removedElements) {
        adapter.recordRemove(ints, removedElements);
    }

    @Override
    protected void elementsMovedUp(int[] ints, List<RootedConfig> movedElements) {
        adapter.recordMoveUp(ints, movedElements);
    }

    @Override
    protected void elementsMovedDown(int[] ints, List<RootedConfig> movedElements) {
        adapter.recordMoveDown(ints, movedElements);
    }

    @Override
    protected void onElementRenamed(@NotNull RootedConfig element, @NotNull String name) {
        adapter.recordElementChange(element, name);
    }

    @NotNull
    public String addedText(RootedConfig element) {
        return "Added search sequence entry";
    }

    @Override
    @NotNull
    public String getUndoRemovedText(int count, List<RootedConfig> elements) {
        // Plural wording is used only when count is above one: count 3 gives "Removed 3 search
        // sequence entries", while count 1 or 0 gives the singular text; elements is not read.
        return count > 1 ? "Removed " + count + " search sequence entries" : "Removed search sequence entry";
    }

    @Override
    @NotNull
    public String getUndoMovedUpText(int count, List<RootedConfig> elements) {
        // Follows the same count rule as the remove text, so count 2 gives "Moved up 2 search
        // sequence entries".
        return count > 1 ? "Moved up " + count + " search sequence entries" : "Moved up search sequence entry";
    }

    @Override
    @NotNull
    public String getUndoMovedDownText(int count, List<RootedConfig> elements) {
        return count > 1 ? "Moved down " + count + " search sequence entries" : "Moved down search sequence entry";
    }

    @NotNull
    public String editedText(RootedConfig element) {
        return "Edited search sequence entry";
    }

    @Override
    protected void elementAdded(RootedConfig element) {
        // Routes the panel's add hook through addEntry, so both paths record an add the same way.
        this.addEntry(element);
    }

    @Override
    @NotNull
    public String getUndoEditedText(RootedConfig element) {
        // Delegates to editedText, which ignores the element and returns fixed text;
        // getUndoAddedText below works the same way with addedText.
        return this.editedText(element);
    }

    @Override
    @NotNull
    public String getUndoAddedText(RootedConfig element) {
        return this.addedText(element);
    }
}
