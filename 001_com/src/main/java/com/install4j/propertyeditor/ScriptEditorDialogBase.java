/*
 * Base for script editing dialogs: it plugs the shared code-editor settings into the generic
 * script dialog and supplies what code analysis needs. That includes a static import list, extra
 * completion snippets, the jar files to index and the Java source and target levels. The files to
 * index are the runtime jar with its API source, the jars on the custom code class path and the
 * extension jars. The main frame comes from a FrameProvider and leads to the project, whose custom
 * code configuration is read for the class path and reset by cancelPending. initEclipse sets up
 * analysis with the application's cache directory and code editor settings.
 */
package com.install4j.propertyeditor;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.actions.JavaVersion;
import com.welneria.codeeditor.analysis.Snippet;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.codeeditor.script.EditorAnnotation;
import com.welneria.codeeditor.script.ScriptEditorDialog;
import com.welneria.internal.gui.ProgressRunner;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.compiler.script.ScriptCompilerBase;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.ui.MainFrame;
import com.install4j.ui.code.script.ScriptEditor;
import com.install4j.ui.code.script.ScriptEditorActions;
import com.install4j.dialog.FrameProvider;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public abstract class ScriptEditorDialogBase extends ScriptEditorDialog {
    /**
     * Help topic shared by this dialog and the script editor it creates.
     */
    protected static final String HELP_ID = "install4j.concepts.scripts";

    /**
     * Source jar looked for next to the runtime jar and attached to it for analysis.
     */
    private static final String API_SOURCE_JAR = "apisrc.jar";

    /**
     * Static member imports, each ending in ".*", made available in scripts; getClasspath returns
     * this list.
     */
    public static final List<String> DEFAULT_IMPORTS = Arrays.asList(
            "com.install4j.api.Util.*",
            "com.install4j.api.SystemInfo.*",
            "com.install4j.api.ServiceInfo.*",
            "com.install4j.api.JVMSelector.*",
            "com.install4j.api.ApplicationRegistry.*",
            "com.install4j.api.windows.WinRegistry.*",
            "com.install4j.api.windows.WinUser.*",
            "com.install4j.api.windows.WinProcesses.*",
            "com.install4j.api.windows.WinFirewall.*",
            "com.install4j.api.windows.WinFileSystem.*",
            "com.install4j.api.windows.WinAssociations.*",
            "com.install4j.api.windows.Elevation.*",
            "com.install4j.api.windows.services.WinServices.*",
            "com.install4j.api.update.UpdateScheduleRegistry.*",
            "com.install4j.api.update.UpdateChecker.*",
            "com.install4j.api.unix.UnixFileSystem.*"
    );

    /**
     * Set once in the constructor; getFrame, and through it all project access, depends on it.
     */
    private FrameProvider frameProvider;

    protected ScriptEditorDialogBase(Window owner, FrameProvider frameProvider) {
        super(owner);
        setFrameProvider(frameProvider);
    }

    protected void initEclipse(Window parent) {
        initEclipse(parent, Install4JApplication.getInstance().getCacheDir(), Install4JApplication.getInstance().getCodeEditorSettings());
    }

    private void setFrameProvider(FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
    }

    @Override
    protected List<String> getClasspath() {
        return DEFAULT_IMPORTS;
    }

    @Override
    protected void addSnippets(List<Snippet> snippets) {
        // Each snippet maps a trigger word to a Util logging call with a description; these come
        // before the base class snippets in the list.
        snippets.add(new Snippet(List.of("log"), "Util.logInfo(null, $${0});", "write to log file"));
        snippets.add(new Snippet(List.of("error"), "Util.logError(null, $${0});", "write error to log file"));
        snippets.add(new Snippet(List.of("ex"), "Util.log($${0});", "write exception to log file"));
        super.addSnippets(snippets);
    }

    @Override
    public void cancelPending() {
        // Directory and single-file custom code entries are packed into a jar for analysis, so
        // recompiled classes are not seen until the cached class loader is cleared. With no such
        // entries there is nothing to rescan, and only an information dialog is shown. Otherwise
        // the loader is dropped and update() runs under a progress dialog; the task returns null
        // because the runner expects a value.
        CustomCodeConfig customCodeConfig = getFrame().getProject().getInstallerGuiConfig().getCustomResources();
        if (!customCodeConfig.hasFileOrDirectoryEntries()) {
            Dialogs.showInfoDialog(this, "No changes detected", "Directory and single file entries in your custom code are packed into a JAR file for code completion analysis.\n" +
                    "\n" +
                    "When you recompile these classes while the project is opened in install4j, the changed class files\n" +
                    "will not be picked up automatically.\n" +
                    "\n" +
                    "You do not have any directory and single file entries in your custom code, so triggering this action\n" +
                    "has no effect and is not required.", JOptionPane.INFORMATION_MESSAGE);
        } else {
            ProgressRunner.runWithProgress(() -> {
                customCodeConfig.clearCachedClassLoader();
                update();
                return null;
            }, "Scanning directory and single class file entries ...", this);
        }
    }

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    protected AbstractCodeEditor createScriptEditor() {
        return new ScriptEditor(this, getFrame(), this, HELP_ID);
    }

    protected MainFrame getFrame() {
        return frameProvider.getFrame();
    }

    @Override
    protected java.util.List<EditorAnnotation> loadItems() throws IOException {
        // The runtime jar is listed first, with the API source jar from the same directory
        // attached.
        File jarFile = Install4JApplication.getInstance().getRuntimeJar(true);
        List<EditorAnnotation> files = new ArrayList<EditorAnnotation>();
        files.add(new EditorAnnotation(jarFile, new File(jarFile.getParentFile(), API_SOURCE_JAR)));

        // Holds canonical files so that each class path jar is listed only once.
        Set<File> initialClasspath = new HashSet<File>();
        URL[] urLs = getFrame().getProject().getInstallerGuiConfig().getCustomResources().getCachedClassLoader().getURLs();
        for (URL url : urLs) {
            File file;
            try {
                // A "+" is escaped as %2B before URL decoding so that a literal plus in a path
                // survives instead of turning into a space. For example, "/lib/a+b.jar" becomes
                // "/lib/a%2Bb.jar" and decodes back to "/lib/a+b.jar". The canonical form resolves
                // relative segments so that equal files compare equal.
                file = new File(URLDecoder.decode(url.getFile().replaceAll("\\+", "%2B"), StandardCharsets.UTF_8)).getCanonicalFile();
            } catch (IOException e) {
                System.err.println("Invalid class path entry: " + url);
                e.printStackTrace();
                // A bad entry is logged and skipped, and the remaining entries are still
                // processed.
                continue;
            }
            // Only existing regular files are listed, so directories are excluded; add returns
            // false for a repeat, which keeps it out of the list.
            if (file.exists() && file.isFile() && initialClasspath.add(file)) {
                files.add(new EditorAnnotation(file, null));
            }
        }
        File[] extensions = Install4JApplication.getInstance().getExtensionsDir().listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then no
        // extensions are added. Names are matched case-insensitively, so "Tool.JAR" counts.
        if (extensions != null) {
            for (File extension : extensions) {
                if (extension.getName().toLowerCase().endsWith(".jar")) {
                    files.add(new EditorAnnotation(extension, null));
                }
            }
        }
        return files;
    }

    public ScriptEditor getScriptEditor() {
        // The cast relies on createScriptEditor returning a ScriptEditor.
        return (ScriptEditor)super.getEditor();
    }

    @Override
    protected void buildToolbar(ToolBarBuilder builder) {
        super.buildToolbar(builder);
        ScriptEditor scriptEditor = getScriptEditor();
        ((ScriptEditorActions)scriptEditor.getEditorActions()).getMenuSupport().addVariableMenuItem(builder);
        ScriptEditorActions scriptEditorActions = (ScriptEditorActions)scriptEditor.getEditorActions();
        builder.appendButton(scriptEditorActions.getIdInserter(), ToolBarBuilder.EARLY_PRIORITY);
        builder.appendButton(scriptEditorActions.getGalleryInserter(), ToolBarBuilder.EARLY_PRIORITY);
    }

    @Override
    protected Dimension getEditorSize() {
        // Screencast mode always uses the fixed DEFAULT_SIZE.
        return Install4JApplication.isScreencast() ? DEFAULT_SIZE : super.getEditorSize();
    }

    @Override
    protected ConfigSource createActionProvider() {
        return CodeEditorSupport.getInstance();
    }

    @Override
    protected JavaVersion getSourceModel() {
        // The source level follows the project's compiler settings, while the target below is
        // always ScriptCompilerBase.JAVA_VERSION.
        return getFrame().getProject().getApplicationSettings().getJavaVersion();
    }

    @Override
    protected JavaVersion getTargetModel() {
        return ScriptCompilerBase.JAVA_VERSION;
    }

    @Override
    public ScriptEditor getEditor() {
        // Narrows the return type to ScriptEditor through the same cast.
        return getScriptEditor();
    }

    @Override
    protected EditorComponent createEditorComponent() {
        return createScriptEditor();
    }

}
