/*
 * A table panel listing JDKs, with one JdkTableModel row per copied setting. Adding a JDK picks a
 * directory, probes it with install4j's JVMLocator, fills in version, JRE flag and home, derives a
 * unique default name and a default Javadoc location, and appends a row. The config dialog loads
 * rows through setJdks and reads them back through getJdks. The static block registers the three
 * cell editors for the editor contexts named in JdkColumn.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.AppServices;
import com.welneria.internal.chooser.ChooserUtils;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.ColumnTableModel;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.util.Version;
import com.install4j.api.Util;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.installer.platform.JVMLocator;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.TextFieldCellEditor;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JdkTable<C extends EditableSetting>
            extends DataTablePanel<JdkTableModel<C>> {

    public static final EditorContext PLAIN_STRING_CONTEXT = new EditorContext("plainString");

    // Shared by all tables; holds the parent of the last chosen directory and is used when the
    // requested start directory is missing.
    private static File lastDirectory;

    private ComponentFactory<C> registry;

    public JdkTable(Component parent, ComponentFactory<C> registry) {
        super(parent);
        this.registry = registry;
    }

    // Starts from a fresh setting from getEditorSettings and returns null when the chooser is
    // cancelled or the directory is rejected. A non-null jdkName replaces any name that
    // configureJdk generated.
    public JdkTableModel<C> addJdk(String jdkName) {
        C jdk = registry.createEditor().getEditorSettings();
        String dir = chooseDirectory(Version.getStartDirectory(),
                EditorMessages.getString("choose.jdk.home.dir.title"));
        if (dir == null || !configureJdk(dir, jdk)) {
            // user cancelled or invalid JDK
            return null;
        }

        if (jdkName != null) {
            jdk.setName(jdkName);
        }

        JdkTableModel<C> model = new JdkTableModel(jdk, this);
        // The default Javadoc location depends on the version that configureJdk just set, so it
        // must come after it.
        model.applyNormalizedJavadoc();
        addTopLevelElement(model);
        modified();

        return model;
    }

    public void setJdks(List<C> jdks) {
        List<JdkTableModel<C>> models = new ArrayList(jdks.size());
        for (C jdk : jdks) {
            // Rows hold copies, so table edits do not reach the editor's settings until doOk
            // writes getJdks back.
            models.add(new JdkTableModel(copyJdk(jdk), this));
        }
        setElements(models);
    }

    public C copyJdk(C jdk) {
        return (C) jdk.copy();
    }

    // Returns the row settings themselves, in row order.
    public List<C> getJdks() {
        List<JdkTableModel<C>> models = getElements();
        List<C> jdks = new ArrayList(models.size());
        for (JdkTableModel<C> model : models) {
            jdks.add(model.getJdk());
        }
        return jdks;
    }

    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return JdkColumn.values();
    }

    @Override
    public void doAdd() {
        // A null name makes configureJdk generate one; on success, the name cell of the new row
        // opens for editing.
        JdkTableModel<C> model = addJdk(null);
        if (model != null) {
            editRow(model, JdkColumn.NAME.ordinal());
        }
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "JDKs" : "JDK";
    }

    @Nls @NotNull
    @Override
    protected String getEditActionDescription() {
        return EditorMessages.getString("edit.jdk.description");
    }
    @Nls @NotNull
    @Override
    protected String getAddActionName() {
        return EditorMessages.getString("add.jdk.action");
    }
    @NotNull @Nls
    @Override
    protected String getAddActionDescription() {
        return EditorMessages.getString("add.jdk.description");
    }
    @Nls @NotNull
    @Override
    protected String getDeleteMessage(int selSize) {
        return EditorMessages.getString("delete.jdks.alert", selSize);
    }

    // Falls back to lastDirectory when startDir is null or does not exist, which includes an empty
    // path. Returns an absolute path, or null on cancel or when the selection is not an existing
    // directory.
    public String chooseDirectory(File startDir, @Nls String title) {
        DirectoryChooser chooser = DirectoryChooser.create()
                .parent(this)
                .allowFilesOnMac(true)
                .fileHidingEnabled(false)
                .currentDirectory(startDir == null || !startDir.exists() ? lastDirectory : startDir)
                .title(title);

        if (chooser.select()) {
            File dir = chooser.getSelectedDirectory();
            if (dir.exists() && dir.isDirectory()) {
                // The parent is stored so the next chooser opens beside this choice.
                lastDirectory = dir.getParentFile();
                return dir.getAbsolutePath();
            }
            // A selection that is not an existing directory shows an error and falls through to
            // return null.
            AppServices.getInstance().showMessage(this,
                           EditorMessages.getString("no.jre.directory.selected.alert"),
                           EditorMessages.getString("no.jre.directory.selected.message"),
                           JOptionPane.ERROR_MESSAGE);
        }

        return null;
    }

    // Returns false, with an error shown, when JVMLocator finds no JVM in dir; otherwise it
    // overwrites the version, JRE flag and home. A JRE-only result still returns true, with a
    // warning shown only off macOS and outside silent mode.
    public boolean configureJdk(String dir, C jdk) {
        JVMLocator.JVMLocation jvm = JVMLocator.getJVMLocation(new File(dir));
        if (jvm == null) {
            AppServices.getInstance().showMessage(this,
                           EditorMessages.getString("no.jre.selected.alert"),
                           EditorMessages.getPair("no.jre.selected.message",
                                "The directory\n\n{0}\n\ndoes not contain a valid JRE or JDK.")
                                .format(dir),
                           JOptionPane.ERROR_MESSAGE);
            return false;
        }
        jvm.getVersion();
        jdk.setVersion(jvm.getVersion());
        jdk.setJreOnly(!jvm.isJDK());
        jdk.setJavaHome(dir);

        // A name is generated only when empty, so re-pointing an existing row's home from
        // JdkTableModel keeps its name; uniquify checks against the current rows.
        if (jdk.getName().isEmpty()) {
            jdk.setName(buildName(jdk));
            ChooserUtils.uniquify(jdk, getJdks());
        }

        if (jdk.isJreOnly() && !Util.isMacOS()
                    && !AppServices.getInstance().isSilentMode()) {
            AppServices.getInstance().showMessage(this,
                           EditorMessages.getString("jdk.recommended.alert"),
                           EditorMessages.getPair("jdk.recommended.message",
                                "The directory\n\n{0}\n\ncontains a JRE.\n\nPlease note that full code completion functionality requires a JDK.")
                                .format(dir),
                           JOptionPane.WARNING_MESSAGE);

        }

        return true;
    }

    // Keeps the version up to its second dot: "1.8.0_292" gives "JDK 1.8", "17.0.2" gives "JDK
    // 17.0", "11.0" gives "JDK 11.0", and "21" on a JRE gives "JRE 21".
    private String buildName(C jdk) {
        String version = jdk.getVersion();
        String installationType = jdk.isJreOnly() ? "JRE " : "JDK ";
        int p = version.indexOf('.');
        if (p < 0) {
            return installationType + version;
        }
        p = version.indexOf('.', p + 1);
        if (p < 0) {
            return installationType + version;
        }
        return installationType + version.substring(0, p);
    }

    // Repaints only the version cell of the given row after its home changed.
    public void refreshVersion(JdkTableModel<C> model) {
        ColumnTableModel tableModel = getTableModel();
        int row = tableModel.getRowIndex(model);
        tableModel.fireTableCellUpdated(row, JdkColumn.JAVA_VERSION.ordinal());
    }

    // Exact, case-sensitive match over every row, including the row being edited.
    public boolean hasJdkNamed(String name) {
        List<JdkTableModel<C>> models = getElements();
        for (JdkTableModel<C> model : models) {
            C jdk = model.getJdk();
            if (jdk.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    static {
        // Runs once, when the class loads, so the editors exist before any JdkTable shows a cell
        // for these contexts.
        CellEditorManager.registerEditor(String.class, () -> new JdkHomeEditor(), JdkHomeEditor.HOME_CONTEXT);
        CellEditorManager.registerEditor(String.class, () -> new JavadocDirectoryEditor(), JavadocDirectoryEditor.javadocDirectoryContext);
        CellEditorManager.registerEditor(String.class, () -> new TextFieldCellEditor(String.class), PLAIN_STRING_CONTEXT);
    }
}
