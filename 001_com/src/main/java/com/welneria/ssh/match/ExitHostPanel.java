/*
 * Abstract Swing panel that edits an exit host name and port and copies them to and from a
 * TunnelConfig. The constructor creates the fields and then lays them out, and in doing so calls
 * getDefaultPort, getHostLabelText and the hooks onLayoutReady, getExtraLabel and decorate, which
 * subclasses may override. These run from the superclass constructor, so overrides must not rely
 * on fields the subclass constructor assigns. isValid should pass before applyTo is called,
 * because applyTo parses the port text directly.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.ErrorHandler;
import com.welneria.internal.gui.PortField;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.ssh.config.TunnelConfig;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for the exit host and port that is connected to after the SSH tunnel.
 */
public abstract class ExitHostPanel extends JPanel {
    /**
     * These keys are passed to setName on the matching fields, so each field can be found by its
     * component name.
     */
    public static final String PORT_KEY = "port";
    public static final String EXIT_HOST_KEY = "exitHost";
    private JTextField hostField;
    private PortField portField;
    private JButton defaultPortButton;

    public ExitHostPanel() {
        createFields();
        layoutFields();
    }

    @NotNull
    protected abstract String getHostLabelText();

    protected abstract int getDefaultPort();

    protected void createFields() {
        hostField = new UndoableTextField();
        hostField.setName(EXIT_HOST_KEY);
        portField = new PortField(6);
        portField.setName(PORT_KEY);
        // The reset button is tied to portField and uses the subclass's default port, which is
        // read once here at construction.
        defaultPortButton = SshFormValidators.createResetButton(portField, getDefaultPort());
    }

    protected void layoutFields() {
        setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        // Runs after the layout manager is installed and before any component is added, so a
        // subclass can put components at the top.
        onLayoutReady();
        add(decorate(new JLabel(SshBundle.message("exit.host.label"))), getExtraLabel());
        ComponentUtils.setInfoText(decorate(hostField), "growx", this, SshBundle.messageWithDefault("exit.host.info", """
                After existing the SSH tunnel, a direct TCP connection can be made to another host. \
                If the target is on the machine at the end of the tunnel, 127.0.0.1 is the correct value."""));

        add(decorate(new JLabel(getHostLabelText())), getExtraLabel());
        // The split constraint puts the port field and its reset button in one cell, and wrap ends
        // the row.
        add(decorate(portField), "split");
        add(decorate(defaultPortButton), "wrap");
    }

    protected void onLayoutReady() {
        // intended for derived classes
    }

    protected String getExtraLabel() {
        return "";
    }

    protected <T extends JComponent> T decorate(T component) {
        return component;
    }

    public void loadFrom(TunnelConfig entry) {
        final String port = String.valueOf(entry.getPort());
        portField.setText(port);
        hostField.setText(entry.getHostName());
    }

    public void applyTo(TunnelConfig entry) {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, so isValid
        // must pass first.
        entry.setPort(Integer.parseInt(portField.getText()));
        entry.setHostName(hostField.getText());
    }

    public boolean isValid(ErrorHandler errorHandler) {
        // The && short-circuits, so the host is checked only after the port passes, and at most
        // one error reaches the handler.
        return SshFormValidators.validatePort(portField, ValidationMode.GENERIC, errorHandler)
                && SshFormValidators.validateHost(hostField, ValidationMode.GENERIC, errorHandler);
    }
}
