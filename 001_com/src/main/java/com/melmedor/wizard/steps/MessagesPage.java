/*
 * Hosts an OverriddenMessagesPanel that edits the project's message set and reports each edit back
 * to this page. As the panel's ModificationListener, the page flags the wizard as modified. The
 * page does not override saveSettings, and the panel is handed the message set object itself on
 * every load.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.d.c.messages.OverriddenMessagesPanel;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The messages the launcher shows (for example when no JRE is found); each can be overridden.
 * Every change marks the project modified.
 */
public class MessagesPage extends StepPanel implements ModificationListener {
    private static final String PAGE_ID = MessagesPage.class.getName();

    private OverriddenMessagesPanel messagesPanel;

    public MessagesPage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure messages";
    }

    @Override
    public void modified() {
        // Runs for each change the panel reports, not only the first, and each time it sets the
        // flag to true.
        getWizard().setModified(true);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // Passing this makes the page the panel's listener, so the panel's edits reach modified().
        messagesPanel = new OverriddenMessagesPanel(getWizard(), this);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // The store is set again on every load, so after a reload the panel shows the message set
        // of the current config.
        messagesPanel.setStore(getConfig().getSettings().getMessageSet());
        messagesPanel.hasOverriddenRows();
    }

    @Override
    protected JPanel buildContent() {
        // A single growing column. The second row grows, so the messages panel fills the height
        // that the label leaves free.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        panel.add(new MultiLineLabel("The launcher shows these messages to the user. Edit a value to override the default text."), "growx, wrap para");
        panel.add(messagesPanel, "grow");
        return panel;
    }
}
