/*
 * Dialog that picks a valid screen, group or action from the current project or from a merged
 * project. getValidSelection puts the requested project reference in projectRef, shows the dialog,
 * then clears the field. canShow reads the field to decide which project's config to load into the
 * tree. A null reference means the current project, which is committed and refreshed first. A
 * merged project is loaded directly when this project already has it, and behind a progress dialog
 * otherwise. isValidSelection filters the tree's choices and also the result handed back.
 */
package com.install4j.invocation.wizard.selection;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ProgressExecutor;
import com.melmedor.config.RootedConfig;
import com.install4j.editor.application.LinkActionsPanel;
import com.install4j.gui.tree.ConfigTreeDialog;
import com.install4j.gui.tree.ConfigTreeModel;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.runtime.beans.screens.StartupScreen;
import com.install4j.Dialogs;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Tree dialog for picking a screen group, a screen other than the startup screen, or an action,
 * either from this project or from a project named by a MergedProject.
 */
public class ProjectSelectionDialog extends ConfigTreeDialog {
    /**
     * Supplies the main frame, the editor context and the show-ids flag used by the overrides.
     */
    private LinkActionsPanel linkPanel;
    /**
     * Project to load in canShow; null means the current project.
     */
    private MergedProject projectRef;

    private JLabel projectLabel;

    public ProjectSelectionDialog(Window aWindow, LinkActionsPanel linkPanel) {
        super(aWindow);
        setLinkPanel(linkPanel);
    }

    /**
     * The link panel is assigned before initDialog because the overrides here, such as isShowIds and
     * loadProject, read it.
     */
    private void setLinkPanel(LinkActionsPanel linkPanel) {
        this.linkPanel = linkPanel;
        initDialog();
    }

    /**
     * A null filter selects the current project. Returns null when the dialog was cancelled or the
     * selected node is not a valid choice.
     */
    public BeanConfig getValidSelection(MergedProject filter) {
        projectRef = filter;
        setVisible(true);
        // Cleared after showing, so a later canShow does not reuse this call's reference.
        projectRef = null;
        if (!isCanceled()) {
            return getSelectedBeanConfig();
        } else {
            return null;
        }
    }

    @Override
    protected boolean canShow() {
        ProjectConfig projectConfig;
        ProjectConfig thisProject = linkPanel.getMainFrame().getProjectConfig();
        String projectText;
        if (projectRef == null) {
            // This project selected
            linkPanel.getEditorContext().commitAndRefresh();
            projectText = "[This project]";
            projectConfig = linkPanel.getMainFrame().getProjectConfig();
        } else {
            projectText = projectRef.getConfiguredName(false);
            // One callable serves both paths. If hasProject is true it runs directly on this
            // thread; otherwise ProgressExecutor runs it with a "Reading project ..." message.
            Callable<ProjectConfig> callable = () -> thisProject.getProjectFor(projectRef);
            if (thisProject.hasProject(projectRef)) {
                try {
                    projectConfig = callable.call();
                } catch (Exception e) {
                    // A failure on the direct path becomes null, so both paths end in the same
                    // error dialog below.
                    e.printStackTrace();
                    projectConfig = null;
                }
            } else {
                projectConfig = ProgressExecutor.execute(callable, "Reading project ...", getParentWindow());
            }
            // Returning false skips selectConfig and leaves the label unchanged. The error names
            // the merged project's file.
            if (projectConfig == null) {
                Dialogs.showInfoDialog(linkPanel, "Error reading project file", "There was an error when reading the project file located at\n\n" +
                        projectRef.getProjectFile() + "\n\nPlease check your merged projects configuration.", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // The tree is filled from the chosen project before the label shows its name.
        selectConfig(projectConfig);

        projectLabel.setText(projectText);

        return true;
    }

    @Override
    public boolean isShowIds() {
        return linkPanel.isShowIds();
    }

    protected ProjectTreeBuilder createTreeModel() {
        return new ProjectTreeBuilder();
    }

    @Override
    protected boolean isValidSelection(RootedConfig node) {
        // Accepts any GroupConfig, any ActionItem, and any BeanScreenConfig except one whose bean
        // class is StartupScreen. A null node fails every instanceof test and is rejected.
        return node instanceof GroupConfig
                || (node instanceof BeanScreenConfig && !((BeanScreenConfig) node).getBeanClassName().equals(StartupScreen.class.getName()))
                || node instanceof ActionItem;
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        // Bordered label that canShow fills with "[This project]" or the merged project's
        // configured name.
        projectLabel = BorderUtils.addBorder(new JLabel());
    }

    private BeanConfig getSelectedBeanConfig() {
        // A null selection passes the cast and is then rejected by isValidSelection.
        BeanConfig selected = (BeanConfig) getSelectedItem();
        if (isValidSelection(selected)) {
            return selected;
        }
        return null;
    }

    @Override
    protected String getToolTipHelpText() {
        return "In order to avoid placing to many links, it is recommend to create a <b>screen group</b> or an <b>action group</b> to collect several screens and actions." +
                "<p>A single link to that screen or action group is less fragile than multiple links to the single elements.</p>";
    }

    @Override
    protected String getTitleText() {
        return "Select a Screen or Action";
    }

    @Override
    protected JComponent createCenterPanel() {
        // Row one holds the project caption and label, row two the growing tree, then the help
        // line and the filter row.
        JPanel centerPanel = new JPanel(new MigLayout("insets 3", "[][grow]", "[][grow]1[][]"));

        centerPanel.add(new JLabel("Project:"));
        centerPanel.add(projectLabel, "growx");
        centerPanel.add(getScrollPane(), "grow, spanx, newline");
        JLabel help = new JLabel("Type into the tree to start quick search");
        help.setEnabled(false);
        centerPanel.add(help, "spanx, newline");
        centerPanel.add(new JLabel("Filter:"), "split 2, spanx, newline");
        centerPanel.add(getFilterField(), "growx");

        return centerPanel;
    }

    @Override
    protected int getFrameWidth() {
        return 400;
    }

    @Override
    protected int getFrameHeight() {
        return 500;
    }

    @Override
    protected ConfigTreeModel createModel() {
        // Delegates to createTreeModel, a protected factory that subclasses can override to supply
        // another model.
        return createTreeModel();
    }

}
