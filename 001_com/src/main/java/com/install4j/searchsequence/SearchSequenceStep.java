/*
 * Wizard page for the JRE requirements of media files without a bundled JRE: minimum and maximum
 * Java version, whether beta JREs are allowed, and an ordered JRE search sequence. The version
 * fields and the beta box are bound to ProjectSettings in onEnabledChanged. There the page also
 * registers as a property listener, so an outside change of the minimum version reaches its field.
 * The search-sequence editor is loaded from the settings' entry list on enable and handed that
 * list again on refresh. allBindingsValid checks the format and order of the versions and requires
 * at least one search entry before the page can be left.
 */
package com.install4j.searchsequence;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.melmedor.config.ConfigProvider;
import com.welneria.codeeditor.actions.JdkMode;
import com.welneria.codeeditor.actions.SettingEditor;
import com.welneria.codeeditor.actions.SettingRenderer;
import com.welneria.codeeditor.actions.ModeSelector;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.util.StringUtils;
import com.melmedor.undo.BooleanGetter;
import com.melmedor.undo.UndoableCheckBox;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectSettings;
import com.install4j.config.editor.JdkConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.jdk.selection.JreBundlesStep;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SearchSequenceStep extends AutoInitPage implements ModeSelector, ComponentFactory<JdkConfig>, PropertyChangeListener {
    public static final String TITLE = "Search Sequence";

    public static final String SEARCH_PANEL_ID = "searchSequencePanel";

    /**
     * Appended to the help of both version fields so that each one explains what an empty value
     * means.
     */
    @Localizable
    private static final String VERSION_HINT = "<p>If empty, the major version of the JDK configured on the \"" + JreBundlesStep.LOCALIZED_TITLE + "\" step will be used.</p>";

    public static final String MINIMUM_VERSION_FIELD = "minimumVersionTextField";
    public static final String MAXIMUM_VERSION_FIELD = "maximumVersionTextField";

    private VersionTextField minimumVersionField;

    private VersionTextField maximumVersionField;
    private UndoableCheckBox allowBetaCheckBox;

    private SearchSequenceEditor searchSequencePanel;

    public SearchSequenceStep(MainFrame mainFrame, boolean viewMode) {
        super(mainFrame, viewMode);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getViewTitle() {
        return "Search Sequence Without Bundled JRE";
    }

    @Override
    public String getDescription() {
        return "For media files without a bundled JRE, you can define version requirements and a search sequence for the JRE that will be used to run the installers and the generated launchers.";
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // keeps the minimum version field in sync when the value is changed elsewhere
        if (evt.getPropertyName().equals("javaMinVersion")) {
            // The new value is cast to String, so the javaMinVersion property must carry string
            // values.
            final String newValue = (String) evt.getNewValue();
            // When the change came from typing in this field, the text already equals the new
            // value and nothing is queued, so the field is never set back to text it already
            // shows.
            if (!minimumVersionField.getText().equals(newValue)) {
                // Deferred with invokeLater so the text changes on the event dispatch thread after
                // the current event has been delivered, not in the middle of it.
                EventQueue.invokeLater(() -> minimumVersionField.setText(newValue));
            }
        }
    }

    @Override
    public SettingEditor<JdkConfig> createEditor() {
        // The editor comes from the shared GlobalSettings instance, while the renderer is the
        // object returned by getConfig.
        return GlobalSettings.getInstance();
    }

    @Override
    public SettingRenderer<JdkConfig> createRenderer() {
        return getConfig();
    }

    public JdkMode getCurrentSelection() {
        // The JDK mode lives in the object returned by getConfig; getSelection and setSelection at
        // the end of the class pass through these two methods.
        return getConfig().getMode();
    }

    public void setCurrentSelection(JdkMode value) {
        getConfig().setMode(value);
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);

        final ProjectSettings projectSettings = getFrame().getProject2().getApplicationSettings();
        // re-register so that the listener is only added once
        projectSettings.removePropertyChangeListener(this);
        projectSettings.addPropertyChangeListener(this);

        minimumVersionField.bind(projectSettings::getJavaMinVersion, projectSettings::setJavaMinVersion);
        maximumVersionField.bind(projectSettings::getJavaMaxVersion, projectSettings::setJavaMaxVersion);
        allowBetaCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isAllowBetaVm, projectSettings::setAllowBetaVm);

        // Loads the current search-sequence entries into the editor on each enable change.
        searchSequencePanel.setElements(projectSettings.getJdkSearch().getEntries());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        final ProjectSettings projectSettings = getFrame().getProject2().getApplicationSettings();
        // The beta setting is written directly from the box in addition to its binding. The entry
        // list is handed to the editor's fillListWithElements, the counterpart of setElements in
        // onEnabledChanged.
        projectSettings.setAllowBetaVm(allowBetaCheckBox.isSelected());
        searchSequencePanel.fillListWithElements(projectSettings.getJdkSearch().getEntries());
    }

    @Override
    public boolean allBindingsValid() {
        ProjectSettings ps = getFrame().getProject2().getApplicationSettings();
        // min and max are used for every check below, so the order comparison sees exactly the
        // strings that passed the format checks.
        String min = ps.getJavaMinVersion(false), max = ps.getJavaMaxVersion(false);
        if (!isValidVersion(min)) {
            lateInit();
            showError("Please enter a valid minimum Java version.", minimumVersionField);
            return false;
        }
        if (!isValidVersion(max)) {
            lateInit();
            showError("Please enter a valid maximum Java version.", maximumVersionField);
            return false;
        }

        // The order check is skipped if either side starts with ${, since a compiler variable has
        // no numeric value to compare here; for example, a minimum of 11 and a maximum of ${x}
        // pass without any comparison.
        if (!(min.startsWith("${") || max.startsWith("${"))) {
            if (!StringUtils.isVersionInOrder(min, max)) {
                lateInit();
                showError("The minimum version must be lower than the maximum version.", minimumVersionField);
                return false;
            }
        }

        if (ps.getJdkSearch().getEntries().isEmpty()) {
            lateInit();
            // showError gets no field because the problem is an empty list. Focus goes to the
            // editor's add button instead, where the user can add an entry.
            showError("Please add at least one search sequence entry.", null);
            searchSequencePanel.focusAddButton();
            return false;
        }

        return super.allBindingsValid();
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();

        MainFrame mainFrame = getFrame();

        minimumVersionField = new VersionTextField(this, mainFrame);
        minimumVersionField.setName(MINIMUM_VERSION_FIELD);
        maximumVersionField = new VersionTextField(this, mainFrame);
        maximumVersionField.setName(MAXIMUM_VERSION_FIELD);

        allowBetaCheckBox = new UndoableCheckBox("Allow JREs with a beta version number", this, mainFrame);
        searchSequencePanel = new SearchSequenceEditor(this, this, mainFrame, mainFrame, mainFrame);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setupLayout();
        JPanel javaVersionPanel = createJavaVersionPanel();
        add(javaVersionPanel);

        // This local variable shadows the field of the same name; createSearchPanel likewise uses
        // this.searchSequencePanel to reach the editor.
        JPanel searchSequencePanel = createSearchPanel();
        // grow, pushy lets the search panel take the vertical space left after the version panel.
        add(searchSequencePanel, "grow, pushy");
    }

    private JPanel createJavaVersionPanel() {
        final JPanel javaVersionPanel = BorderUtils.createTitledPanel("Java Version", "These Java version requirements for the JRE apply to the generated installer as well as the generated launchers.<p>" +
                "You can override the minimum and maximum Java versions in the \"Java invocation->Override Java Version\" step of the <a href=\"install4j.concepts.launchers\">launcher wizard</a>.</p>");
        // Two columns, labels and growing fields, wrapping after every second cell.
        javaVersionPanel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        addField("Minimum version", null, minimumVersionField, javaVersionPanel, false, false, "The minimum Java version for your installer and your launchers. The version number can have arbitrary detail, like <tt>11</tt>, <tt>1.8.0</tt> or <tt>1.8.0_171</tt>." + VERSION_HINT);
        addField("Maximum version", null, maximumVersionField, javaVersionPanel, false, false, "The maximum Java version for your installer and your launchers.<p>" +
                "The maximum Java version can be entered with less numeric detail than the minimum Java version to prevent the use of a higher major or minor release. " +
                "For example, a minimum version of <tt>11.0.1</tt> and a maximum version of <tt>11</tt> ensures that the highest available <tt>11.0.x >= 11.0.1</tt> JRE is used, but not a <tt>12+</tt> JRE.</p>" + VERSION_HINT);
        // spanx lets the beta box run across both columns, and newline unrel starts it on a new
        // row after an unrelated gap.
        ComponentUtils.addWithInlineHelp(allowBetaCheckBox, "spanx, newline unrel", javaVersionPanel, "By default, JREs with a beta version number or JREs from an early access release cycle will not be used by the launcher. If you would like to enable the use of these JREs, select this option.");

        return javaVersionPanel;
    }

    private JPanel createSearchPanel() {
        final JPanel searchSequencePanel = BorderUtils.createTitledPanel("JRE Search Sequence", "The JRE search sequence determines how your installer and launchers find a suitable JRE. The default setting will be suitable for most cases.<p>Note that if you statically bundle a JRE in the media file wizard, that JRE will always be preferred.</p>");
        searchSequencePanel.setLayout(new MigLayout("insets 0, wrap", "[grow]"));
        // this.searchSequencePanel is the editor field; the bare name refers to the titled panel
        // being built.
        searchSequencePanel.add(this.searchSequencePanel, "grow, pushy");
        searchSequencePanel.setName(SEARCH_PANEL_ID);
        return searchSequencePanel;
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        // Any configModified event from the editor marks the whole project as modified in the
        // frame.
        this.searchSequencePanel.addPropertyChangeListener("configModified", evt -> getFrame().setModified(true));
    }

    /**
     * Accepts anything that starts with ${ and ends with } as a variable. Otherwise it splits on
     * dots and underscores and needs every piece to parse as an int. For example, 1.8.0_171 gives
     * 1, 8, 0 and 171 and passes, while 11-ea fails on its single piece. An empty string has no
     * pieces and passes, which fits the empty-means-default rule in VERSION_HINT.
     */
    private boolean isValidVersion(String version) {
        if (version.startsWith("${") && version.endsWith("}")) {
            // variable
            return true;
        }

        StringTokenizer stringTokenizer = new StringTokenizer(version, "._");
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            try {
                Integer.parseInt(token);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setSelection(Enum value) {
        // The value is cast to JdkMode, so any other enum type throws a ClassCastException.
        setCurrentSelection((JdkMode) value);
    }

    @Override
    public Enum getSelection() {
        return getCurrentSelection();
    }

}
