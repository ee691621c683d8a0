package com.welneria.ssh.match;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ErrorHandler;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.SummaryField;
import com.welneria.ssh.config.HostConfig;
import com.welneria.ssh.config.TunnelConfig;
import com.welneria.ssh.config.TunnelEntry;
import com.welneria.ssh.config.TunnelMode;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Editor for the part of a {@code TunnelEntry} that belongs to one remote type.
 */
public abstract class TunnelEditorPanel extends JPanel {
    /**
     * The component name of the edit button, so it can be looked up by name.
     */
    public static final String EDIT_BUTTON_NAME = "editButton";

    /**
     * Applies the given state of the {@code TunnelEntry} to the UI.
     *
     * @param tunnel the model to load from
     */
    public abstract void loadFrom(TunnelEntry tunnel);

    /**
     * Reports the changes in the UI to the {@code tunnel}.
     *
     * @param tunnel the model to save to
     */
    public abstract void applyTo(TunnelEntry tunnel);

    /**
     * Reports the validation state of the UI.
     *
     * @return {@code true} if the setup of the UI matches the expected inputs of the {@code TunnelEntry}
     */
    public abstract boolean isInputValid();

    /**
     * The summary of the configuration, such as the host name.
     *
     * @return the summary
     */
    public abstract String getSummary();

    /**
     * Focus a field.
     */
    public abstract void focus();

    /**
     * Editor that shows a summary of the SSH tunnel and a button that opens the SSH configuration.
     */
    public static abstract class EditorPanel extends TunnelEditorPanel {
        /** A summary of the configuration. */
        private SummaryField summaryField;
        /** Button to open SSH editor panel. */
        private JButton editButton;
        /** The local model. */
        private TunnelConfig entry = getEntry();
        /** The dialog we open to edit the tunnel. */
        private SshTunnelWizard editor;

        /**
         * The entry field is initialised from getEntry before this body runs, while the subclass's
         * own fields are still unset. Overrides must not depend on them.
         */
        public EditorPanel() {
            summaryField = new SummaryField();
            editButton = new JButton(Messages2.message("edit.action"));
            editButton.setName(EDIT_BUTTON_NAME);
            editButton.addActionListener(e -> openEditor());

            setLayout(new MigLayout("insets 0", "[grow][]"));
            add(summaryField, "growx, split");
            add(editButton);
        }

        /**
         * Provides the initial model.
         *
         * @return the tunnel setup
         */
        protected abstract TunnelConfig getEntry();

        /**
         * Creates the editor/wizard for the SSH setup.
         *
         * @return the configurator
         */
        protected abstract SshTunnelWizard createEditor();

        /**
         * Reports validation issues.
         */
        protected abstract ErrorHandler getErrorHandler();

        @Override
        public void setEnabled(boolean enabled) {
            // Swing does not pass the enabled state on to child components, so both children are
            // set explicitly.
            super.setEnabled(enabled);
            summaryField.setEnabled(enabled);
            editButton.setEnabled(enabled);
        }

        /**
         * Opens the wizard/editor that configures all the SSH details, then displays the summary again.
         */
        private void openEditor() {
            // The wizard is created on the first edit and reused for every later one.
            if (editor == null) {
                editor = createEditor();
            }
            // Captures the edit value before the wizard sees the entry, so that a cancel can put
            // it back.
            String oldValue = entry.getEditValue();
            editor.loadConfig(entry);
            editor.showModal(BaseFrame.getCurrentFrame());
            if (editor.isCancelled()) {
                entry.setEditValue(oldValue);
            } else {
                // The summary is rebuilt only after an edit that was not cancelled.
                refreshSummary();
            }
        }

        @Override
        public void loadFrom(TunnelEntry tunnel) {
            // The panel edits the result of copy() and hands it back only in applyTo.
            entry = tunnel.getTunnel().copyConfig();
            refreshSummary();
        }

        /**
         * Updates the summary field in the GUI again. Call this after leaving the SSH editor.
         */
        private void refreshSummary() {
            summaryField.setText(entry.describe());
        }

        @Override
        public void applyTo(TunnelEntry tunnel) {
            tunnel.setTunnel(entry);
        }

        @Override
        public boolean isInputValid() {
            // Only OPENSSH mode may have no hosts; every other mode needs at least one host entry.
            if (entry.getTunnelMode() != TunnelMode.OPENSSH && entry.getEntries().isEmpty()) {
                getErrorHandler().invalidData(SshBundle.message("configure.ssh.tunnel.alert"), editButton);
                return false;
            }
            return true;
        }

        @Override
        public String getSummary() {
            final List<HostConfig> hosts = entry.getEntries();
            // With no hosts the summary is empty; otherwise it is the name of the last host in the
            // list.
            if (hosts.isEmpty()) {
                return "";
            }
            return hosts.getLast().getHostName();
        }

        @Override
        public void focus() {
            editButton.requestFocus();
        }
    }

}
