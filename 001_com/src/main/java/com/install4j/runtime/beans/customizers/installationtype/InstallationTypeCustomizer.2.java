/*
 * Edits the list of installation type configs for one installation type screen and renders them
 * for the project report. setObject takes the screen and fills the selector from it, and save
 * writes the selector's elements back to the screen. The uniqueness checks scan the selector's
 * current elements, not the screen's stored list. modified fires a property change to report an
 * edit. The report builds one HTML section per config, with a header, a property table and a
 * component list.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.welneria.internal.html.HtmlEscaper;
import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.api.beaninfo.ProjectReportProperty;
import com.install4j.frontend.views.common.ConfigEditorSupport;
import com.install4j.frontend.views.installer.screens.ScreensView;
import com.install4j.frontend.ReportHelper;
import com.install4j.config.components.ComponentNode;
import com.install4j.config.ComponentRegistry;
import com.install4j.runtime.beans.customizers.AbstractCustomizer;
import com.install4j.runtime.beans.screens.InstallationTypeScreen;
import com.install4j.runtime.beans.screens.installationtype.ComponentsSelectionType;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InstallationTypeCustomizer extends AbstractCustomizer implements ConfigEditorSupport.UniquenessValidator {

    public static final String TITLE = "Installation types";

    private ScreensView view;

    private InstallationTypeSelector selector;
    private InstallationTypeScreen screen;

    public InstallationTypeCustomizer(ScreensView viewIn) {
        view = viewIn;
    }

    public ScreensView getView() {
        return view;
    }

    @Override
    protected void save() {
        // Edits in the selector reach the screen only here. Until save runs, the screen keeps its
        // old list.
        screen.setInstallationTypeConfigs(selector.getElements());
    }

    @Override
    public void setObject(Object o) {
        // Any object that is not an installation type screen makes the cast throw
        // ClassCastException.
        screen = (InstallationTypeScreen) o;
        selector.setElements(getInstallationTypeConfigs());
    }

    @Override
    public boolean isIdUnique(String id, Object instanceIn) {
        // The config being edited is excluded by identity, not equality. With A holding ID "x" and
        // B holding "y", isIdUnique("x", A) is true but isIdUnique("x", B) is false. Every
        // element's customized ID must be non-null.
        for (InstallationTypeConfig config : selector.getElements()) {
            if (config != instanceIn && config.getCustomizedId().equals(id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isNameUnique(String name, Object instanceIn) {
        // Same rule for names: the passed instance is skipped by identity, and every element's
        // name must be non-null.
        for (InstallationTypeConfig config : selector.getElements()) {
            if (config != instanceIn && config.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    public List<InstallationTypeConfig> getInstallationTypeConfigs() {
        // With no screen set there is an empty list, so the report has no installation type
        // section.
        if (screen == null) {
            return new ArrayList<InstallationTypeConfig>();
        } else {
            return screen.getInstallationTypeConfigs();
        }
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        selector = new InstallationTypeSelector(this);
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        addTab(TITLE, InstallationTypeRenderer.ICON_DEFAULT.large(), createPanel());
    }

    private JPanel createPanel() {
        JPanel mainPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        mainPanel.add(new MultiLineLabel("Installation types are defined by a configurable set of components. The first installation type is selected by default. "), "growx");
        mainPanel.add(selector, "grow");
        return mainPanel;
    }

    public void modified() {
        // Listeners get only the property name. Both the old and new values are null.
        getPropertyChangeSupport().firePropertyChange("installationTypes", null, null);
    }

    @Override
    public ProjectReportProperty[] getProjectReportProperties() {
        return new ProjectReportProperty[]{new ProjectReportProperty(TITLE, getInstallationTypesHTML())};
    }

    private String getInstallationTypesHTML() {
        List<InstallationTypeConfig> installationTypeConfigs = getInstallationTypeConfigs();
        // Returns null rather than an empty string when there are no configs.
        if (installationTypeConfigs.isEmpty()) {
            return null;
        }
        StringWriter mainWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(mainWriter);
        // In list order, each config gets a header with its small icon, a property table and a
        // footer.
        for (InstallationTypeConfig config : installationTypeConfigs) {
            ReportHelper.writeHeader(pw, getHeaderHTML(config), InstallationTypeRenderer.getIcon(config, false));
            addSingleConfigHTML(pw, config);
            ReportHelper.writeFooter(pw);
        }
        pw.flush();
        return mainWriter.toString();
    }

    private String getHeaderHTML(InstallationTypeConfig config) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("<b>");
        headerBuilder.append(HtmlEscaper.escape(config.getName()));
        headerBuilder.append("</b>");

        // The grey ID suffix appears only when the export options include IDs. It shows getId, not
        // the customized ID.
        if (getExportOptions().isIncludeIds()) {
            headerBuilder.append("<font color=\"#808080\"> [ID ");
            headerBuilder.append(config.getId());
            headerBuilder.append("]</font>");
        }

        return headerBuilder.toString();
    }

    private void addSingleConfigHTML(PrintWriter pw, InstallationTypeConfig config) {
        ReportHelper.writeTable(pw, new String[][]{
                {"Description", HtmlEscaper.escape(config.getDescription())},
                {"Display description", ReportHelper.formatBoolean(config.isDisplayDescription())},
                {"User can customize components", ReportHelper.formatBoolean(config.isUserCanCustomize())},
                {"Selected components", getComponentsHTML(config)}
        }, false);
    }

    private String getComponentsHTML(InstallationTypeConfig config) {
        ComponentsSelectionType type = config.getComponentsSelectionType();
        // ALL and DEFAULT are summarised as fixed text, and only the specific type lists
        // components.
        if (type == ComponentsSelectionType.ALL) {
            return "All components";
        } else if (type == ComponentsSelectionType.DEFAULT) {
            return "Default selected components";
        } else {
            StringBuilder componentBuilder = new StringBuilder();
            ComponentRegistry registry = getFrame().getProject().getComponentRegistry();
            List<String> selectedComponentIds = config.getSelectedComponentIds();
            if (selectedComponentIds.isEmpty()) {
                componentBuilder.append("(none selected)");
            } else {
                componentBuilder.append("<ul>");
                for (String componentId : selectedComponentIds) {
                    ComponentNode component = registry.getNode(componentId);
                    // IDs with no node in the registry are skipped. If every selected ID is
                    // unknown, the result is an empty list element rather than "(none selected)".
                    if (component != null) {
                        componentBuilder.append("<li>");
                        componentBuilder.append(HtmlEscaper.escape(component.getDisplayName(false)));
                        componentBuilder.append("</li>");
                    }
                }
                componentBuilder.append("</ul>");
            }
            return componentBuilder.toString();
        }
    }
}
