package com.welneria.ssh.match;

import com.welneria.internal.AppServices;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ErrorHandler;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.KeyMappings;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.gui.PortField;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.ssh.config.RemoteType;
import com.welneria.ssh.config.TunnelConfig;
import com.welneria.ssh.config.TunnelEntry;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel for choosing the remote type and configuring the settings that belong to it. A card layout shows the
 * editor for the selected type.
 */
public abstract class RemoteTypePanel extends JPanel {
    /**
     * Component names, so the controls can be looked up by name.
     */
    public static final String REMOTE_TYPE_KEY = "remoteType";
    public static final String ADDRESS_KEY = "address";
    public static final String PORT_FIELD_KEY = "portTextField";
    public static final String DEFAULT_PORT_KEY = "defaultPortButton";

    /** Default error handling which shows the message and focuses the field. */
    public static final ErrorHandler DEFAULT_ERROR_HANDLER = (msg, field) -> {
        // The message is shown relative to the failing field, and then that field gets the focus.
        AppServices.getInstance().showMessage(field, msg, null, 2);
        field.requestFocus();
    };

    /** Where to decide on the fate of the tunnel. */
    private OptionComboBox<RemoteType> remoteTypeSelector;
    /** Map of different views on the tunnel. */
    private EnumMap<RemoteType, TunnelEditorPanel> editors;
    /** Holds the editors. */
    private JPanel cardPanel;
    /** Layout for editors. */
    private CardLayout cardLayout;
    /** Reports errors. */
    @NotNull
    private ErrorHandler errorHandler;
    /** Display additional information for the selected view. */
    private HintComponent hintLabel;
    /** Selects the preferred type of UI. */
    private LayoutMode layoutMode;
    /** Optional port field. */
    private boolean showPortEdit;

    /**
     * Creates a new {@code RemoteTypePanel} instance.
     *
     * @param errorHandler error handling
     * @param layoutMode   how to layout the component
     * @param showPort     whether the port field should be shown
     */
    public RemoteTypePanel(@Nullable ErrorHandler errorHandler, LayoutMode layoutMode, boolean showPort) {
        // A null handler is replaced with the default one, so errorHandler is never null, as
        // @NotNull declares.
        this.errorHandler = errorHandler != null ? errorHandler : DEFAULT_ERROR_HANDLER;
        this.layoutMode = layoutMode;
        this.showPortEdit = showPort;
        // Runs during construction, so shouldBuild and every abstract method called by buildLayout
        // run before the subclass's own fields are initialised. When shouldBuild returns false, no
        // controls are created and none of the other methods may be used.
        if (shouldBuild()) {
            buildLayout();
        }
    }

    /**
     * Flag when the derived class has additional conditions for the build.
     *
     * @return {@code true} to allow building this object, {@code false} to ignore completely
     */
    protected boolean shouldBuild() {
        return true;
    }

    /**
     * Assemble the display of tunnel types.
     */
    protected void buildLayout() {
        createControls();
        layoutPanel();
        // Only FULL puts the hint into the panel; updateHint skips only COMPACT.
        if (layoutMode == LayoutMode.FULL) {
            add(hintLabel, "newline para, spanx, growx");
        }
    }

    /**
     * Returns description for the "local" view.
     *
     * @return info
     */
    @Localizable
    @Nls
    protected abstract String getLocalDescription();

    /**
     * Returns description for the "unsecure" view.
     *
     * @return info
     */
    @Localizable
    @Nls
    protected abstract String getUnsecureDescription();

    /**
     * Returns description for the "ssh" view.
     *
     * @return info
     */
    @Localizable
    @Nls
    protected abstract String getSshDescription();

    /**
     * The label for the port field if there is one.
     *
     * @return label
     */
    @Nls
    protected abstract String getPortLabelText();

    /**
     * The predefined value of the port for the reset button.
     *
     * @return port
     */
    protected abstract int getDefaultPort();

    /**
     * Returns the model that's being used for the SSH view.
     *
     * @return the configuration
     */
    protected abstract TunnelConfig createEntry();

    /**
     * The quick configuration for the SSH view.
     *
     * @return wizard
     */
    protected abstract SshTunnelWizard getConfig();

    /**
     * Creates the components.
     */
    protected void createControls() {
        hintLabel = new HintComponent();
        hintLabel.addHyperlinkListener((HyperlinkEvent ev) -> {
            // Only clicks are forwarded; the hover enter and exit events are ignored.
            if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                onHyperlink(ev.getDescription());
            }
        });
        final EnumSet<RemoteType> remoteTypes = getAllowedTypes();
        remoteTypeSelector = new OptionComboBox<>(remoteTypes);
        remoteTypeSelector.setName(REMOTE_TYPE_KEY);
        remoteTypeSelector.addActionListener(e -> {
            // Cards are keyed by the enum name, the same constraint used when they are added
            // below.
            cardLayout.show(cardPanel, getSelectedType().name());
            updateHint();
        });

        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        // All three editors are always created and added as cards, even when getAllowedTypes
        // limits the selector. In COMPACT mode each editor reads editors.values() in its own
        // constructor, so it only sees the editors put before it; the order of these puts decides
        // that.
        editors = new EnumMap<>(RemoteType.class);
        editors.put(RemoteType.LOCAL, new LocalEditor());
        editors.put(RemoteType.UNSECURE, new UnsecureEditor());
        editors.put(RemoteType.SSH, new SshEditor());
        for (Map.Entry<RemoteType, TunnelEditorPanel> entry : editors.entrySet()) {
            cardPanel.add(entry.getValue(), entry.getKey().name());
        }
    }

    /**
     * Reports which types of remote views are supported by the tunnel. Derived classes can override to limit the
     * support types.
     *
     * @return types
     */
    protected EnumSet<RemoteType> getAllowedTypes() {
        return EnumSet.allOf(RemoteType.class);
    }

    /**
     * Arranges the components.
     */
    protected void layoutPanel() {
        setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        // With a single allowed type there is nothing to choose, so a plain label with a colon
        // replaces the combo box.
        if (remoteTypeSelector.getComboBox().getItemCount() == 1) {
            add(new JLabel(remoteTypeSelector.getLabel() + ":"));
        } else {
            add(remoteTypeSelector);
        }
        add(cardPanel, "split, growx");
    }

    /**
     * Reports how to handle validation issues.
     *
     * @return handler
     */
    @NotNull
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Some placeholder for interactions with displayed links.
     *
     * @param link which link was used
     */
    protected void onHyperlink(String link) {
    }

    /**
     * Reports the current mode.
     *
     * @return mode
     */
    protected LayoutMode getLayoutMode() {
        return layoutMode;
    }

    /**
     * Reports usage of the port field.
     *
     * @return {@code true} to include the port in the various views
     */
    protected boolean isPortVisible() {
        return showPortEdit;
    }

    /**
     * Updates the explanation on what kind of view we're engaging with.
     */
    protected void updateHint() {
        // COMPACT has no hint text.
        if (layoutMode != LayoutMode.COMPACT) {
            hintLabel.setText(getHintText());
        }
    }

    /**
     * Provides the explanation for the current view.
     *
     * @return explanation
     */
    @Localizable
    private @Nls String getHintText() {
        RemoteType type = getSelectedType();
        // This switch expression covers every RemoteType without a default, so adding a constant
        // breaks compilation here until it is handled.
        return switch (type) {
            case LOCAL -> getLocalDescription();
            case UNSECURE -> getUnsecureDescription();
            case SSH -> getSshDescription();
        };
    }

    /**
     * The current view.
     *
     * @return the configuration type being used
     */
    public RemoteType getSelectedType() {
        return remoteTypeSelector.getSelected();
    }

    /**
     * Update the panel to show a particular view.
     *
     * @param remoteType the desired tunnel type
     */
    public void setSelectedType(RemoteType remoteType) {
        remoteTypeSelector.setSelected(remoteType);
    }

    /**
     * Sets the preferred width of a label to that of the port label.
     *
     * @param label the label to apply to
     */
    protected void fixLabelWidth(JLabel label) {
        // Only the width is taken from a fresh port label; the label keeps its own preferred
        // height.
        final Dimension size = label.getPreferredSize();
        final JLabel titleLabel = createTitleLabel();
        size.width = titleLabel.getPreferredSize().width;
        label.setPreferredSize(size);
    }

    /**
     * Creates a new label based on the configured text ({@link #getPortLabelText()}).
     *
     * @return new label
     */
    private JLabel createTitleLabel() {
        return new JLabel(getPortLabelText());
    }

    /**
     * Populates the UI based on the current state of the {@code TunnelEntry}.
     *
     * @param entry the model to work with
     */
    public void loadFrom(TunnelEntry entry) {
        // Every editor is loaded, not just the selected one, so switching the type later shows the
        // stored values.
        for (TunnelEditorPanel panel : editors.values()) {
            panel.loadFrom(entry);
        }
        // The type is selected only after all editors have been filled.
        remoteTypeSelector.setSelected(entry.getRemoteType());
    }

    /**
     * Updates the internal representation of the tunnel based on the UI.
     *
     * @param entry the configuration to save to
     */
    public void applyTo(TunnelEntry entry) {
        RemoteType remoteType = getSelectedType();
        entry.setRemoteType(remoteType);
        // Only the selected editor writes to the entry; changes made in the other editors are
        // dropped.
        TunnelEditorPanel panel = editors.get(remoteType);
        panel.applyTo(entry);
    }

    /**
     * Validated the host and port values.
     *
     * @param hostField the address
     * @param portField the port supplied
     * @param mode      the type of validation we want to check
     * @return {@code true} if user input passes
     */
    protected boolean checkField(JTextField hostField, PortField portField, ValidationMode mode) {
        return SshFormValidators.validateHostAndPort(hostField, portField, mode, errorHandler);
    }

    /**
     * Reports issues with the data collected by the UIs.
     *
     * @return {@code true} if there are no issues in the collected configuration data
     */
    public boolean isInputValid() {
        // Only the selected editor is validated.
        final TunnelEditorPanel panel = editors.get(getSelectedType());
        return panel.isInputValid();
    }

    /**
     * The chosen type of tunneling.
     *
     * @return {@code true} if we're configuring using the flexible SSH support
     */
    public boolean isSshSelected() {
        return remoteTypeSelector.getSelected() == RemoteType.SSH;
    }

    /**
     * Set the focus on the current editor.
     */
    public void focusEditor() {
        TunnelEditorPanel panel = editors.get(getSelectedType());
        panel.focus();
    }

    /**
     * The summary on the current tunnel.
     *
     * @return summary
     */
    public String getSummary() {
        TunnelEditorPanel panel = editors.get(getSelectedType());
        return panel.getSummary();
    }

    /**
     * Base class for the specific remote editor components of a {@code TunnelEntry}.
     */
    private abstract class HostPortEditor extends TunnelEditorPanel {
        /** The hostname. */
        private JTextField addressField;
        /** The port. */
        private PortField portField;
        /** Reset the port to default value. */
        private JButton defaultPortButton;

        public HostPortEditor() {
            addressField = new UndoableTextField();
            addressField.setName(ADDRESS_KEY);
            portField = new PortField(5);
            portField.setName(PORT_FIELD_KEY);
            defaultPortButton = SshFormValidators.createResetButton(portField, getDefaultPort());
            defaultPortButton.setName(DEFAULT_PORT_KEY);

            setLayout(new MigLayout("insets 0"));
            // hasPortField decides whether the address field is added to the layout.
            if (hasPortField()) {
                add(addressField, "growx, pushx");
            }
            if (hasPortSection()) {
                add(createTitleLabel());
                add(portField);
                add(defaultPortButton);
            }
            if (layoutMode == LayoutMode.COMPACT) {
                // Key mappings cover only the editors that already exist in the map at this point.
                add(new KeyMappings(getHostLabel(), editors.values().toArray(new JComponent[]{})));
            }
        }

        /**
         * Reports whether the address field is shown.
         *
         * @return flag
         */
        protected abstract boolean hasPortField();

        /**
         * Reports whether the port field and its reset button are shown.
         *
         * @return flag
         */
        protected abstract boolean hasPortSection();

        /**
         * Reports the label that is used in the compact layout.
         *
         * @return text
         */
        protected abstract String getHostLabel();

        /**
         * The address/port portion of the {@code TunnelEntry}.
         *
         * @param entry the structure to load from
         */
        @Override
        public void loadFrom(TunnelEntry entry) {
            final String currentAddress = entry.getHostName();
            final int currentPort = entry.getPort();
            if (hasPortSection()) {
                addressField.setText(currentAddress);
                // A port of 0 or less is shown as an empty field.
                if (currentPort > 0) {
                    portField.setText(String.valueOf(currentPort));
                } else {
                    portField.setText("");
                }
            } else if (currentPort > 0 && currentPort != getDefaultPort()) {
                // no separate port field, so a non-default port is shown together with the host
                addressField.setText(currentAddress + ":" + currentPort);
            } else {
                // The port is unset or equal to getDefaultPort, so only the host is shown. With a
                // default of 5432, port 5432 shows "db" and port 5433 shows "db:5433".
                addressField.setText(currentAddress);
            }
        }

        /**
         * The address/port changes for the {@code TunnelEntry}.
         *
         * @param entry the structure to save to
         */
        @Override
        public void applyTo(TunnelEntry entry) {
            // Without a port section, the ":port" suffix shown by loadFrom is removed before the
            // text is stored as the host name, and the entry's port is left untouched.
            String hostText = addressField.getText();
            final int storedPort = entry.getPort();
            final String portSuffix = ":" + storedPort;
            if (!hasPortSection() && storedPort > 0 && storedPort != getDefaultPort()
                    && hostText.endsWith(portSuffix)) {
                hostText = hostText.substring(0, hostText.length() - portSuffix.length());
            }
            entry.setHostName(hostText);
            if (hasPortSection()) {
                entry.setPort(Integer.parseInt(portField.getText()));
            }
        }

        @Override
        public boolean isInputValid() {
            // With a port section, host and port are checked together; otherwise only the host is
            // checked.
            if (hasPortSection()) {
                return checkField(addressField, portField, ValidationMode.GENERIC);
            }
            return SshFormValidators.validateHost(addressField, ValidationMode.GENERIC, errorHandler);
        }

        @Override
        public String getSummary() {
            return addressField.getText();
        }

        @Override
        public void focus() {
            addressField.requestFocus();
        }
    }

    /**
     * The view for the local type.
     */
    private class LocalEditor extends HostPortEditor {
        @Override
        protected boolean hasPortField() {
            return false;
        }

        @Override
        protected boolean hasPortSection() {
            // The local view always shows the port section.
            return true;
        }

        @Override
        protected String getHostLabel() {
            return getLocalDescription();
        }
    }

    /**
     * The view for the unsecure type.
     */
    private class UnsecureEditor extends HostPortEditor {
        @Override
        protected boolean hasPortField() {
            return true;
        }

        @Override
        protected boolean hasPortSection() {
            // The port section appears only when the panel was built with showPort.
            return showPortEdit;
        }

        @Override
        protected String getHostLabel() {
            return getUnsecureDescription();
        }
    }

    /**
     * The view for configuring an SSH tunnel.
     */
    private class SshEditor extends TunnelEditorPanel.EditorPanel {
        @Override
        protected TunnelConfig getEntry() {
            // Called from EditorPanel's field initialiser, before this class's constructor body
            // runs.
            return createEntry();
        }

        @Override
        protected SshTunnelWizard createEditor() {
            // Called only when the edit button is first used, not when the panel is built.
            return getConfig();
        }

        @Override
        protected ErrorHandler getErrorHandler() {
            return errorHandler;
        }

        public SshEditor() {
            if (layoutMode == LayoutMode.COMPACT) {
                // At this point the map holds the LOCAL and UNSECURE editors, but not this one.
                add(new KeyMappings(getSshDescription(), editors.values().toArray(new JComponent[]{})));
            }
        }
    }

    /**
     * Layout variants of the panel.
     */
    public enum LayoutMode {
        /** Include hint text with an explanation of the view's purpose. */
        FULL, COMPACT, PLAIN, NO_PORT
    }
}
