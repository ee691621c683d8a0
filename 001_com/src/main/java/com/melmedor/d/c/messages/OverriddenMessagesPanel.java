/*
 * Lists every message of a message set as an editable override row, with an ID column and a
 * Message column. The rows are built from the set given to setStore. Each row's display name and
 * each change it writes go to the set read from the owner's configuration at the moment of the
 * call, so setStore must come before hasOverriddenRows.
 */
package com.melmedor.d.c.messages;

import com.welneria.internal.gui.property.PropertyTablePanel;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.b.settings.Message;
import com.melmedor.b.settings.MessageSet;
import com.melmedor.wizard.WizardFrame;

import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class OverriddenMessagesPanel extends PropertyTablePanel<OverriddenMessageRow> {

    private MessageSet store;

    private WizardFrame owner;

    public OverriddenMessagesPanel(WizardFrame owner, ModificationListener sink) {
        super(owner,sink);
        this.owner = owner;
        // Selector setup runs here, after owner is assigned, because isAutoInitSelector returns
        // false to stop the base class doing it.
        initSelector();
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    public void hasOverriddenRows() {
        // Throws NullPointerException if setStore has not been called yet.
        setElements(store.getItems().stream()
                .map(this::createRow)
                .collect(Collectors.toList()));
    }

    private OverriddenMessageRow createRow(Message e) {
        // The panel passes itself as the modification listener for each row.
        return new OverriddenMessageRow(e,translate(e.getName()), resolveStore(), this);
    }

    private String translate(String key) {
        return resolveStore().getItemValue(key);
    }

    private MessageSet resolveStore() {
        // Resolved afresh on each call rather than cached, so it follows whatever settings the
        // owner currently holds.
        return owner.getConfig().getSettings().getMessageSet();
    }

    public void setStore(MessageSet store) {
        this.store = store;
    }

    @NotNull
    @Nls
    @Override
    protected String getConfirmText() {
        return "Really reset all overridden messages to their default?";
    }

    @Override
    protected String getNameColumnName() {
        return "ID";
    }

    @Override
    protected String getValueColumnName() {
        return "Message";
    }
}
