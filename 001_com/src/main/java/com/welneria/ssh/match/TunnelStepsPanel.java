/*
 * List editor for the HostConfig entries that make up the intermediate SSH steps of a tunnel,
 * owned by a TunnelConfigPanel. A single SshConnectionPanel is created in setupControls and
 * returned as the child editor for every item. Adding an item creates a HostConfig with its key
 * file detected, then adds it, selects it and marks the owning configuration as modified. When
 * validation starts, the owning page is shown first.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.p.editor.ListItemEditor;
import com.welneria.internal.gui.p.editor.ValidatingListEditor;
import com.welneria.ssh.config.HostConfig;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * List editor for the SSH hosts for the intermediate tunnel steps.
 */
public class TunnelStepsPanel extends ValidatingListEditor<HostConfig> {
    /** The owning configuration panel. */
    private TunnelConfigPanel configPanel;
    /** The selector widget in the table. */
    private SshConnectionPanel stepSelector;

    /**
     * Creates a new {@code TunnelStepsPanel} instance.
     *
     * @param configPanel the owning configuration panel
     */
    public TunnelStepsPanel(TunnelConfigPanel configPanel) {
        super(configPanel);
        // configPanel is stored before initSelector runs, and onValidationStart and modified both
        // read it.
        this.configPanel = configPanel;
        // The selector is set up here, after configPanel has been stored, because
        // isAutoInitSelector returns false.
        initSelector();
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The selector is built with this list editor as its owner and is kept as the single
        // shared child editor.
        stepSelector = new SshConnectionPanel(this);
    }

    @Override
    protected void onValidationStart() {
        super.onValidationStart();
        // Shows the owning page after the base class has started validation.
        configPanel.showPage();
    }

    @Override
    public void modified() {
        // Any change in the list marks the owning panel's configuration as modified.
        configPanel.getConfig().setModified(true);
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    protected TableCellRenderer createCellRenderer() {
        return new SshTableCellRenderer();
    }

    @Override
    protected ListItemEditor<HostConfig> createChildEditor(HostConfig item) {
        // The same selector instance is returned for every item, whatever item is passed.
        return stepSelector;
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "SSH tunnel steps" : "SSH tunnel step";
    }

    @Override
    @Nls
    @NotNull
    protected String getAddActionName() {
        return SshBundle.message("add.ssh.tunnel.step.action");
    }

    @Override
    @NotNull
    @Nls
    protected String getAddActionDescription() {
        return SshBundle.message("add.ssh.tunnel.step.description");
    }

    @Override
    @Nls
    @NotNull
    protected String getDeleteMessage(int selectedCount) {
        // The number of selected rows is passed as the message argument.
        return Messages2.message("delete.ssh.tunnel.steps.alert", selectedCount);
    }

    @Override
    protected void doAdd() {
        HostConfig hostConfig = new HostConfig();
        // The new step has its key file detected before it is added, as SshHostPage does for its
        // first host.
        hostConfig.detectKeyFile();
        addElement(hostConfig);
        selectElement(hostConfig);
        // The configuration is marked modified only after the new step has been added and
        // selected.
        modified();
    }
}
