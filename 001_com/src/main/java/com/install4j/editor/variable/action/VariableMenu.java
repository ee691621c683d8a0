/*
 * Builds the "Insert Variable" menu action for one editor and the actions that menu holds. The
 * constructor creates one VariableAction per supported scope, a text-file action next to the
 * compiler scope, a key-creation action next to the I18N scope, and optional file and directory
 * path actions. createMenu lays them out, and the getters let factories registered by name fetch
 * single actions. Variable actions insert formatted references, while path actions insert the
 * chosen path string as it is.
 */
package com.install4j.editor.variable.action;

import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.internal.gui.ActionBase;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.melmedor.config.ConfigProvider;
import com.melmedor.b.settings.LanguageSettings;
import com.install4j.Dialogs;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.editor.variables.AbstractVariableChooserButton;
import com.install4j.editor.variables.VariableDialogFactory;
import com.install4j.gui.i18n.I18nKeyUtils;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class VariableMenu extends ActionBase {
    /**
     * These are the scopes for which insert actions are registered by name; a single editor's menu
     * may hold fewer.
     */
    public static final Set<VariableScope> SUPPORTED_VARIABLE_TYPES = Collections.unmodifiableSet(EnumSet.of(VariableScope.COMPILER, VariableScope.INSTALLER_RUNTIME, VariableScope.I18N));

    public static final String TEXT_FILE_KEY = "textFile";
    public static final String FILE_PATH_KEY = "filePath";
    public static final String DIRECTORY_PATH_KEY = "directoryPath";
    public static final String CREATE_I18N_KEY = "createI18nKey";
    private static final SvgIcon VARIABLE_ICON = Dialogs.loadSvgIcon("variable_popup.svg");

    /**
     * An EnumMap iterates in the enum's declared order, so the menu order does not depend on the
     * iteration order of the supported set.
     */
    private EnumMap<VariableScope, VariableAction> actionsByType = new EnumMap<>(VariableScope.class);
    private VariableAction compilerAction;
    private I18nKeyAction i18nAction;
    private FilePathAction filePathAction;
    private DirectoryPathAction directoryPathAction;

    public VariableMenu(EditorComponent editor, VariableDialogFactory config, Set<VariableScope> supportedVariableTypes, boolean withFilePath, boolean withDirectoryPath, boolean withoutTextFile) {
        for (VariableScope type : supportedVariableTypes) {
            actionsByType.put(type, new VariableAction(editor, type, config));
            // The text-file action exists only when COMPILER is supported and withoutTextFile is
            // false; otherwise compilerAction stays null and the menu leaves it out.
            if (type == VariableScope.COMPILER && !withoutTextFile) {
                compilerAction = new TextFileAction(editor, type, config);
            } else if (type == VariableScope.I18N) {
                i18nAction = new I18nKeyAction(editor, type, config);
            }
        }

        if (withFilePath) {
            filePathAction = new FilePathAction(editor, config.getMainFrame());
        }
        if (withDirectoryPath) {
            directoryPathAction = new DirectoryPathAction(editor, config.getMainFrame());
        }

        // The action keeps its own menu here; createMenu builds a new JMenu on every call, so each
        // placement gets a separate component over the same actions.
        setMenu(createMenu(), 0);
        setLocalizedName("Insert Variable");
        putValue(Action.SHORT_DESCRIPTION, "Insert an installer runtime variable, a compiler variable or an I18N message into the code editor");
        VARIABLE_ICON.installOn(this);
        putValue("toolbarText", new String[] {"Insert", "Variable"});
        putValue("buttonGroupTag", "editor");
    }

    public EnumMap<VariableScope, VariableAction> getActionsByType() {
        return actionsByType;
    }

    public VariableAction getCompilerAction() {
        return compilerAction;
    }

    public FilePathAction getFilePathAction() {
        return filePathAction;
    }

    public DirectoryPathAction getDirectoryPathAction() {
        return directoryPathAction;
    }

    public I18nKeyAction getI18nAction() {
        return i18nAction;
    }

    @Override
    protected void updateActionState() {
        super.updateActionState();
        // Keeps the key-creation action's state in line with the current selection whenever this
        // action updates; the field is null when I18N is not supported.
        if (i18nAction != null) {
            i18nAction.updateState();
        }
    }

    public JMenu createMenu() {
        JMenu menu = new GuiConstants("Insert Variable");
        menu.setIcon(VARIABLE_ICON.getIcon());

        // Each extra item follows its own scope's item. For example, with COMPILER and I18N
        // supported and file paths on, the compiler item is followed by the text-file item and the
        // I18N item by the key-creation item, the two pairs come in enum order, and the file path
        // item comes last.
        for (VariableAction action : actionsByType.values()) {
            menu.add(action);
            if (action.getVariable() == VariableScope.COMPILER && compilerAction != null) {
                menu.add(compilerAction);
            } else if (action.getVariable() == VariableScope.I18N) {
                // No null check is needed, because the constructor creates i18nAction whenever
                // I18N is among the supported scopes.
                menu.add(i18nAction);
            }
        }

        if (filePathAction != null) {
            menu.add(filePathAction);
        }
        if (directoryPathAction != null) {
            menu.add(directoryPathAction);
        }

        return menu;
    }

    @Override
    protected boolean isToggle() {
        return false;
    }

    /**
     * Inserts a compiler variable chosen through a text-file chooser instead of the variable
     * dialog, under the component name textFile.
     */
    private static class TextFileAction extends VariableAction {
        private final VariableDialogFactory dialogFactory;

        public TextFileAction(EditorComponent editor, VariableScope variable, VariableDialogFactory config) {
            super(editor, variable, config, AbstractVariableChooserButton.textFileIcon, TEXT_FILE_KEY);
            this.dialogFactory = config;
        }

        @Override
        protected ValueContext resolveVariableValue() {
            // Casts the factory's base config to ProjectConfig, so the factory must supply one.
            return AbstractVariableChooserButton.chooseTextFileVariable((ProjectConfig) dialogFactory.getBaseConfig());
        }

        @NotNull
        @Nls
        @Override
        protected String getActionKey() {
            return "Insert Contents Of Text File";
        }

    }

    public static class I18nKeyAction extends VariableAction {
        public I18nKeyAction(EditorComponent editor, VariableScope variable, VariableDialogFactory config) {
            super(editor, variable, config, null, CREATE_I18N_KEY);
        }

        // Creates a message key for the selected text
        @Override
        protected ValueContext resolveVariableValue() {
            // The selected text is looked up or given a new message key. That key becomes the name
            // of a value with an empty second field, so the editor formats it like any other I18N
            // reference. A null key inserts nothing.
            String key = I18nKeyUtils.findOrCreateI18nKey(getSelectedTextValue(), getEditorSettings());
            if (key != null) {
                return new VariableDefinition(key, "");
            } else {
                return null;
            }
        }

        @NotNull
        @Nls
        @Override
        protected String getActionKey() {
            return "Create I18N Key";
        }

        @Override
        public void updateState() {
            super.updateState();

            // After the base update, the key utilities adjust this action from the selection and
            // the project's principal language.
            I18nKeyUtils.updateReplaceAction(this, getSelectedTextValue(), getEditorSettings().getPrincipalLanguage());
        }

        private String getSelectedTextValue() {
            return getEditor().getSelectedText();
        }

        private LanguageSettings getEditorSettings() {
            // Walks from the main frame through the project and its application settings on every
            // call, so the result follows the current project.
            return getBaseConfig().getProject2().getApplicationSettings().getLanguageSettings();
        }
    }

    /**
     * Base for actions that insert a chosen path string as it is, with no variable formatting.
     * Subclasses only supply the chooser through getInsertedPath, and a null path inserts nothing.
     */
    public static abstract class PathInsertAction extends EditorAction<EditorComponent> {
        private ConfigProvider configProvider;

        public PathInsertAction(EditorComponent editor, Icon icon, String variableName, ConfigProvider config) {
            super(editor);
            this.configProvider = config;
            this.putValue(Action.SMALL_ICON, icon);
            this.putValue("componentName", variableName);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The config provider's base config must be a ProjectConfig, or this cast fails.
            final String chosenPath = getInsertedPath((ProjectConfig) configProvider.getBaseConfig());
            if (chosenPath != null) {
                insertText(chosenPath);
            }
        }

        protected abstract String getInsertedPath(ProjectConfig config);
    }

    public static class FilePathAction extends PathInsertAction {
        public FilePathAction(EditorComponent editor, ConfigProvider config) {
            super(editor, AbstractVariableChooserButton.fileIcon, FILE_PATH_KEY, config);
        }

        @NotNull
        @Nls
        @Override
        protected String getActionKey() {
            return "Insert File Path";
        }

        @Override
        protected String getInsertedPath(ProjectConfig config) {
            // Hands the choice to the shared chooser helper; a null return skips the insertion in
            // actionPerformed.
            return AbstractVariableChooserButton.chooseFilePath(config);
        }
    }

    public static class DirectoryPathAction extends PathInsertAction {
        public DirectoryPathAction(EditorComponent editor, ConfigProvider config) {
            super(editor, AbstractVariableChooserButton.directoryIcon, DIRECTORY_PATH_KEY, config);
        }

        @NotNull
        @Nls
        @Override
        protected String getActionKey() {
            return "Insert Directory Path";
        }

        @Override
        protected String getInsertedPath(ProjectConfig config) {
            return AbstractVariableChooserButton.chooseDirectoryPath(config);
        }
    }
}
