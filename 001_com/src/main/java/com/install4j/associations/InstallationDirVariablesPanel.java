/*
 * Configures a launcher's Java invocation step by supplying the hooks JavaInvocationConfigPanel
 * asks for: a classpath collector over the launcher's file set, the variable that names the
 * executable directory, and factories for classpath and module cell editors.
 */
package com.install4j.associations;

import com.melmedor.config.settings.EntryCollector;
import com.melmedor.ui.config.JavaInvocationConfigPanel;
import com.install4j.config.associations.ClasspathCollector;
import com.install4j.ui.MainFrame;
import com.install4j.propertyeditor.FileEditor;
import com.install4j.propertyeditor.TextFieldCellEditor2;
import com.install4j.gui.concepts.launchers.LauncherWizard;
import com.jidesoft.grid.CellEditorFactory;

public class InstallationDirVariablesPanel extends JavaInvocationConfigPanel {

    private MainFrame projectContext;

    public InstallationDirVariablesPanel(LauncherWizard parent, MainFrame projectContext) {
        super(parent);
        // Set before initialize() so the value is already present if initialization reaches the
        // factory methods below, which pass it on.
        this.projectContext = projectContext;
        initialize();
    }

    @Override
    protected EntryCollector createEntryCollector() {
        // entries are collected from the file set currently assigned to the launcher
        return new ClasspathCollector(projectContext, () -> ((LauncherWizard) getParentWizard()).getLauncher().getFileset());
    }

    @Override
    protected String getExecutableDirVariable() {
        return "installer:sys.installationDir";
    }

    @Override
    protected CellEditorFactory createClasspathCellEditor() {
        // Each call of the factory builds a new editor.
        return () -> new TextFieldCellEditor2(String.class, getWizard(), false, false, false);
    }

    @Override
    protected CellEditorFactory createModuleCellEditor() {
        return () -> new FileEditor(String.class, projectContext);
    }

}
