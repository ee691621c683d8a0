/*
 * Customizer for an installation type screen: setObject takes the screen and loads its configs
 * into the selector, and save writes the selector's list back to the screen. Edits in the selector
 * call modified, which fires a property change so listeners learn of them. It also answers the
 * name-and-ID dialog's uniqueness checks by scanning the selector's current list. It builds an
 * HTML project report section with one entry per installation type.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.api.beaninfo.ProjectReportProperty;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.config.FileSettings;
import com.install4j.config.tree.TreeItem;
import com.install4j.dialog.NameAndIdDialog;
import com.install4j.runtime.beans.customizers.AbstractCustomizer;
import com.install4j.runtime.beans.screens.InstallationTypeScreen;
import com.install4j.runtime.beans.screens.installationtype.ComponentsSelectionType;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.install4j.ui.HtmlReport;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.html.StringEscaper;
import net.miginfocom.swing.MigLayout;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class InstallationTypeCustomizer extends AbstractCustomizer implements NameAndIdDialog.UniquenessChecker {
    public static final String TITLE = "Installation types";

    private InstallationTypeSelector selector;
    /**
     * Null until setObject runs; getInstallationTypeConfigs guards against that.
     */
    private InstallationTypeScreen screen;
    private ElementEditorPanel view;

    public InstallationTypeCustomizer(ElementEditorPanel view) {
        this.view = view;
    }

    public ElementEditorPanel getView() {
        return view;
    }

    @Override
    protected void save() {
        // Replaces the screen's configs with the selector's current list, including additions,
        // removals and new order.
        screen.setInstallationTypeConfigs(selector.getElements());
    }

    @Override
    public void setObject(Object object) {
        screen = (InstallationTypeScreen) object;
        // Reads from the screen assigned on the line above, so these two steps must stay in this
        // order.
        selector.setElements(getInstallationTypeConfigs());
    }

    @Override
    public boolean isIdUnique(String id, Object excluded) {
        // The element being edited is skipped by identity, so re-confirming its own unchanged ID
        // is not a clash; the check compares customized IDs.
        for (InstallationTypeConfig config : selector.getElements()) {
            if (config == excluded) continue;
            if (config.getCustomizedId().equals(id)) return false;
        }
        return true;
    }

    @Override
    public boolean isNameUnique(String name, Object excluded) {
        // Same scan as isIdUnique but on names; equals is case-sensitive, so "Full" and "full"
        // count as different.
        for (InstallationTypeConfig config : selector.getElements()) {
            if (config == excluded) continue;
            if (config.getName().equals(name)) return false;
        }
        return true;
    }

    public List<InstallationTypeConfig> getInstallationTypeConfigs() {
        if (screen == null) {
            // A fresh empty list before any screen is set, so the report then produces no entries.
            return new ArrayList<InstallationTypeConfig>();
        }
        return screen.getInstallationTypeConfigs();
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
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));

        MultiLineLabel label = new MultiLineLabel("Installation types are defined by a configurable set of components. The first installation type is selected by default. ");
        panel.add(label, "growx");
        panel.add(selector, "grow");

        return panel;
    }

    public void modified() {
        // Null old and new values still fire, because PropertyChangeSupport only suppresses events
        // whose old and new values are equal and non-null.
        getPropertyChangeSupport().firePropertyChange("installationTypes", null, null);
    }

    @Override
    public ProjectReportProperty[] getProjectReportProperties() {
        return new ProjectReportProperty[] {
                new ProjectReportProperty(TITLE, getInstallationTypesHTML())
        };
    }

    /**
     * Returns null rather than an empty string when there are no types; otherwise writes one
     * section per config in list order: header, small icon, detail table, row end.
     */
    private String getInstallationTypesHTML() {
        List<InstallationTypeConfig> installationTypeConfigs = getInstallationTypeConfigs();
        if (installationTypeConfigs.isEmpty()) {
            return null;
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        for (InstallationTypeConfig installationTypeConfig : installationTypeConfigs) {
            String headerHTML = getHeaderHTML(installationTypeConfig);
            HtmlReport.writeSection(writer, headerHTML, InstallationTypeRenderer.getIcon(installationTypeConfig, false));
            addSingleConfigHTML(writer, installationTypeConfig);
            HtmlReport.writeIconRowEnd(writer);
        }
        writer.flush();
        return stringWriter.toString();
    }

    private String getHeaderHTML(InstallationTypeConfig installationTypeConfig) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("<b>").append(StringEscaper.escape(installationTypeConfig.getName())).append("</b>");
        // The raw ID is appended only when export options are enabled, while the name is
        // HTML-escaped.
        if (getExportOptions().isEnabled()) {
            headerBuilder.append("<font color=\"#808080\"> [ID ").append(installationTypeConfig.getId()).append("]</font>");
        }
        return headerBuilder.toString();
    }

    private void addSingleConfigHTML(PrintWriter writer, InstallationTypeConfig installationTypeConfig) {
        // The description is escaped, the two flags become check box HTML, and the components cell
        // is already HTML from getComponentsHTML.
        String[][] entries = new String[][] {
                {"Description", StringEscaper.escape(installationTypeConfig.getDescription())},
                {"Display description", HtmlReport.checkBoxHtml(installationTypeConfig.isDisplayDescription())},
                {"User can customize components", HtmlReport.checkBoxHtml(installationTypeConfig.isUserCanCustomize())},
                {"Selected components", getComponentsHTML(installationTypeConfig)},
        };
        HtmlReport.writeTable(writer, entries, false);
    }

    /**
     * ALL and DEFAULT produce fixed text; any other type lists the selected components by
     * configured name.
     */
    private String getComponentsHTML(InstallationTypeConfig installationTypeConfig) {
        ComponentsSelectionType selectionType = installationTypeConfig.getComponentsSelectionType();
        if (selectionType == ComponentsSelectionType.ALL) {
            return "All components";
        }
        if (selectionType == ComponentsSelectionType.DEFAULT) {
            return "Default selected components";
        }
        StringBuilder builder = new StringBuilder();
        FileSettings fileSettings = getFrame().getProject2().getFileSettings();
        List<String> selectedComponentIds = installationTypeConfig.getSelectedComponentIds();
        // An empty ID list prints "(none selected)"; IDs with no matching component are skipped,
        // so a list of only such IDs gives an empty bullet list.
        if (selectedComponentIds.isEmpty()) {
            builder.append("(none selected)");
        } else {
            builder.append("<ul>");
            for (String id : selectedComponentIds) {
                TreeItem component = fileSettings.findComponent(id);
                if (component != null) {
                    builder.append("<li>");
                    builder.append(StringEscaper.escape(component.getConfiguredName(false)));
                    builder.append("</li>");
                }
            }
            builder.append("</ul>");
        }
        return builder.toString();
    }
}
