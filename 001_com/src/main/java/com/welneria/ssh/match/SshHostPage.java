package com.welneria.ssh.match;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.util.ValidationResult2;
import com.welneria.ssh.config.HostConfig;
import com.welneria.ssh.config.TunnelConfig;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page to collect the host information. Displays the host+port manager inline and optionally shows
 * the {@link ExitHostPanel}.
 */
public class SshHostPage extends TunnelConfigPage {
    /** Page id. */
    private static final String PAGE_ID = SshHostPage.class.getName();
    /** UI. */
    private SshSettingsPanel hostPanel;
    /**
     * Panel for the advanced configuration where extra fields appear for the exit destination.
     */
    private ExitHostPanel userPanel;

    /**
     * Creates a new {@code SshHostPage} instance.
     *
     * @param wizard host wizard
     */
    public SshHostPage(SshTunnelWizard wizard) {
        super(wizard, PAGE_ID);
        initialize();
    }

    @Override
    protected String getTitle() {
        return SshBundle.message("configure.ssh.host.label");
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        hostPanel = new SshSettingsPanel();
        // The exit host panel is the wizard's step override, fetched once when the components are
        // built.
        userPanel = getConfig().getStepOverride();
    }

    @Override
    protected JPanel createPanel() {
        final JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]"));
        panel.add(new MultiLineLabel(getConfig().getTitleText()), "growx, wrap para");
        panel.add(hostPanel, "growx");
        if (isConfigured()) {
            // Added inside hostPanel, not the page panel, and only when the wizard has a custom
            // finish.
            hostPanel.add(userPanel, "newline para, spanx, growx");
        }
        return panel;
    }

    @Override
    protected void populate(TunnelConfig entry) {
        // If the model has no hosts, a fresh entry with a detected key file is shown but not yet
        // stored in the model.
        hostPanel.load(findOrCreateEntry(entry));
        if (isConfigured()) {
            userPanel.loadFrom(entry);
        }
    }

    @Override
    protected void applyTo(TunnelConfig entry) {
        // Set before the exit host panel saves, so a configured exit host replaces 127.0.0.1.
        entry.setHostName("127.0.0.1");
        final HostConfig hostConfig = findOrCreateEntry(entry);
        hostPanel.save(hostConfig);
        // A new host is stored only when the list was empty; otherwise the first entry has already
        // been edited in place.
        if (entry.getEntries().isEmpty()) {
            entry.getEntries().add(hostConfig);
        }
        if (isConfigured()) {
            userPanel.applyTo(entry);
        }
    }

    @Override
    public boolean validatePage() {
        // Checks run in order: host, then exit host if configured, then the base check. The first
        // failure stops the rest.
        return isHostValid() && (!isConfigured() || userPanel.isValid(this)) && super.validatePage();
    }

    /**
     * Check that the host data is collectively valid.
     *
     * @return {@code true} if valid
     */
    private boolean isHostValid() {
        // A throwaway HostConfig is used, so validating never changes the model.
        final HostConfig checkConfig = new HostConfig();
        hostPanel.save(checkConfig);
        ValidationResult2 validationResult = checkConfig.validate();
        if (!validationResult.isValid()) {
            if (!isShowing()) {
                // Switches to this page first, so the message and the focused field are visible.
                goToPage(PAGE_ID);
            }
            AppServices.getInstance().showMessage(this, validationResult.getMessage(), null, 2);
            hostPanel.focusField(validationResult.getFocusField());
            return false;
        }
        return true;
    }

    /**
     * Provides the first host entry of the model, or a new one if the model has none.
     *
     * @param model the setup which is being managed by the wizard
     * @return the host entry
     */
    private HostConfig findOrCreateEntry(final TunnelConfig model) {
        List<HostConfig> entries = model.getEntries();
        if (entries.isEmpty()){
            final HostConfig hostConfig = new HostConfig();
            hostConfig.detectKeyFile();
            return hostConfig;
        }
        return entries.getFirst();
    }
}
