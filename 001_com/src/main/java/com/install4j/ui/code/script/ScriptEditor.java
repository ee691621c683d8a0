/*
 * Provides a Java script editor with project-specific additions. It is also the ComponentFactory
 * for JDK configurations: the editor comes from GlobalSettings, the renderer and mode holder come
 * from the project's application settings, and getSetting resolves (and may download) a JDK. Users
 * can insert a quoted component id picked in IdSelectorDialog, or a snippet from CodeSnippetDialog
 * filtered by the ids set in setAvailableIds. createActions returns ScriptEditorActions, which the
 * registered key actions rely on. Variable values are resolved to text instead of being formatted
 * as references.
 */
package com.install4j.ui.code.script;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.JdkMode;
import com.welneria.codeeditor.actions.SettingEditor;
import com.welneria.codeeditor.actions.SettingRenderer;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.codeeditor.script.EditorAccess;
import com.welneria.codeeditor.javadoc.AbstractJdkPanel;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.Dialogs;
import com.install4j.config.ComponentConfig;
import com.install4j.config.GlobalSettings;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.editor.JdkConfig;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.b.d.e.h.c.id.IdSelectorDialog;
import com.install4j.b.d.e.h.c.snippet.CodeSnippetDialog;
import com.install4j.editor.variable.VariableValueFormatter;
import com.install4j.propertyeditor.CodeEditorSupport;
import com.install4j.jdk.JdkDownloader;

import java.awt.Window;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

public class ScriptEditor extends AbstractScriptEditor implements ComponentFactory<JdkConfig>, VariableValueFormatter {
    /**
     * Used by isRuntimeReference and toDisplayedId, and cut off from keys before they are shown.
     */
    private static final String RUNTIME_PREFIX = "com.install4j.runtime/";

    private MainFrame project;

    private IdSelectorDialog referenceInserter;
    private Set<String> ids;
    private String selectedId;
    private CodeSnippetDialog codeGalleryBrowser;

    public ScriptEditor(EditorAccess access, MainFrame project, Window parent, String helpTopic) {
        this(access, project, parent, helpTopic, true);
    }

    /**
     * If initialize is false, a subclass can set its own fields first and then call initialize()
     * itself. The public constructor always passes true.
     */
    protected ScriptEditor(EditorAccess access, MainFrame project, Window parent, String helpTopic, boolean initialize) {
        super(access, parent, CodeEditorSupport.getInstance(), helpTopic);
        this.project = project;
        if (initialize) {
            initialize();
        }
    }

    @Override
    protected ComponentFactory<JdkConfig> getSelfSource() {
        return this;
    }

    /**
     * Read by insertCodeGalleryEntry. Until this is called, both values passed to the gallery are
     * null.
     */
    public void setAvailableIds(Set<String> ids, String selectedId) {
        this.ids = ids;
        this.selectedId = selectedId;
    }

    /**
     * The project frame is passed where ScriptEditorActions expects a VariableDialogFactory.
     */
    protected ScriptEditorActions createCompletionHandler() {
        return new ScriptEditorActions(this, project);
    }

    @Override
    public SettingEditor<JdkConfig> createEditor() {
        return GlobalSettings.getInstance();
    }

    @Override
    public SettingRenderer<JdkConfig> createRenderer() {
        return project.getProject2().getApplicationSettings();
    }

    /**
     * If the JDK cannot be resolved, an error dialog is shown and null is returned, and getSetting
     * passes that null on.
     */
    public JdkConfig downloadScriptJdk() {
        JdkDownloader downloader = new JdkDownloader(BaseFrame.getActiveFrame());
        try {
            return project.getProject2().getApplicationSettings().resolveJdk(downloader, BuildLogger.DEFAULT);
        } catch (BuildException e1) {
            Dialogs.showInfoDialog(project, "Download failed", "The JDK for the script editor could not be downloaded. The error message was:\n\n" + e1.getMessage() + "\n\nThe JRE that is used to run the install4j IDE will be used instead.", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    @Override
    protected boolean requiresJdk() {
        // A JDK is needed in every mode except RUNTIME_JRE.
        return project.getProject2().getApplicationSettings().getMode() != JdkMode.RUNTIME_JRE;
    }

    /**
     * Reuses one dialog. The base getReferenceItems and getReferenceIdentifier return null, so
     * subclasses supply the list and the preselection.
     */
    public void insertReferencedId() {
        if (referenceInserter == null) {
            referenceInserter = new IdSelectorDialog(getWindow(), project);
        }
        ComponentConfig selectedBean = referenceInserter.select(getReferenceItems(), getReferenceIdentifier());
        if (selectedBean != null) {
            try {
                // Wraps the id in double quotes so it goes in as a Java string literal. An id 42
                // becomes "42" at the caret.
                getDocument().insertString(getCaretPosition(), "\"" + selectedBean.getDisplayedId() + "\"", null);
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }
    }

    protected List<BeanConfig> getReferenceItems() {
        return null;
    }

    protected String getReferenceIdentifier() {
        return null;
    }

    @Override
    public void dispose() {
        // Only the id dialog is reset, and only if it was ever created.
        if (referenceInserter != null) {
            referenceInserter.reset();
        }
    }

    @Override
    protected ModificationListener getCompletionLock() {
        // Every completion-lock callback marks the project as modified.
        return () -> project.setModified(true);
    }

    @Override
    public String formatValue(VariableScope scope, ValueContext valueContext) {
        // Unlike the HTML and properties editors, this resolves the variable to its text instead
        // of writing a reference.
        return scope.resolveText(valueContext);
    }

    public void insertCodeGalleryEntry() {
        if (codeGalleryBrowser == null) {
            codeGalleryBrowser = new CodeSnippetDialog(getWindow());
        }
        // Tags are set again before each display, so the latest setAvailableIds values are used.
        codeGalleryBrowser.setTags(ids, selectedId);
        // A null result means nothing was chosen, and the document stays unchanged.
        String selectedSnippet = codeGalleryBrowser.selectOne();
        if (selectedSnippet != null) {
            try {
                getDocument().insertString(getCaretPosition(), selectedSnippet, null);
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected boolean isRuntimeReference(String pkg) {
        // Package names are in slash form here. For example, "com/install4j/api/" and
        // "com.install4j.runtime/x" both count as runtime references.
        return pkg.startsWith("com/install4j/") || pkg.startsWith(RUNTIME_PREFIX);
    }

    @Override
    protected String toDisplayedId(String key) {
        // "com.install4j.runtime/Foo" is shown as "Foo", and every other key goes to the base
        // class.
        if (key.startsWith(RUNTIME_PREFIX)) {
            return key.substring(RUNTIME_PREFIX.length());
        }
        return super.toDisplayedId(key);
    }

    @Override
    public EditableSetting getSetting() {
        // Each call goes through downloadScriptJdk, so it can start a download and can return
        // null.
        return downloadScriptJdk();
    }

    @Override
    protected BaseEditorActions createActions() {
        return createCompletionHandler();
    }

    @Override
    public AbstractJdkPanel createJdkPanel(Window window) {
        // The application settings serve as the ModeHolder, and no completion lock is passed.
        return new JdkConfigPanel(window, this, project.getProject2().getApplicationSettings(), null);
    }
}
