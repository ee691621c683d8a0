/*
 * Wizard step that edits the launch agents and daemons stored as the service list of the wizard's
 * media file, which it reads as a MacOsBundleFile. createComponents builds the list panel and
 * createPanel places it under a hint. loadSettings copies the services into that list, and
 * saveSettings writes the list back. writeHtml renders the same services as an HTML list for the
 * summary.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.HintComponent;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.config.service.ServiceConfig;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AgentsAndDaemonsStep extends MediaFileEditor {
    public static final String AGENTS_TITLE = "Agents and Daemons";
    
    private static final String CLASS_NAME = AgentsAndDaemonsStep.class.getName();

    /**
     * Created in createComponents and added in createPanel, so it stays null until
     * createComponents has run.
     */
    private LaunchListPanel agentsPanel;

    public AgentsAndDaemonsStep(MediaFileWizard wizard) {
        super(wizard, CLASS_NAME);
        initializeUi();
    }

    @Override
    public boolean isInputValid() {
        return super.isInputValid();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // getConfig casts the wizard's media file, so a media file that is not a MacOsBundleFile
        // throws ClassCastException here and in saveSettings and writeHtml.
        MacOsBundleFile config = getConfig();
        agentsPanel.setElements(config.getServices());
    }

    @Override
    public void saveSettings() {
        // Replaces the stored services with the panel's current elements; no other setting is
        // saved by this step.
        getConfig().setServices(agentsPanel.getElements());
    }

    private MacOsBundleFile getConfig() {
        return (MacOsBundleFile) getWizard().getMediaFile();
    }

    @Override
    public String getTitle() {
        return AGENTS_TITLE;
    }

    @Override
    protected String getDescription() {
        return "Configure compile-time launch agents and daemons";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        agentsPanel = new LaunchListPanel(this);
    }

    @Override
    protected void updateComponentStates() {
        super.updateComponentStates();
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(new HintComponent("For single bundle archives, launch agents and daemons should be configured statically " +
                "(macOS 13+)instead of using \"Install a service\" or \"Add a startup executable\" " +
                "actions. In that way, they will be removed automatically when the user deletes the app bundle.<p>" +
                "You have to use the <tt>com.install4j.api.macos,.MacServiceManagement</tt> API at runtime to install launch agents and daemons.</p>"),
                "spanx, growx, wrap para");
        panel.add(agentsPanel, "grow, pushy");
        return panel;
    }

    @Override
    public void writeHtml(PrintWriter writer, MediaInstallerConfig config) {
        // The raw list is cast to ServiceConfig element by element in the loop, and an empty list
        // writes nothing. With two services the output is "<ul>\n<li>…</li><li>…</li></ul>\n"
        // followed by a "<br/>" line.
        List agents = getConfig().getServices();
        if (!agents.isEmpty()) {
            writer.print("<ul>\n");
            for (ServiceConfig service : (List<ServiceConfig>) agents) {
                writer.print("<li>");
                service.printSummary(writer);
                writer.print("</li>");
            }
            writer.print("</ul>\n");
            writer.println("<br/>");
        }
    }
}
