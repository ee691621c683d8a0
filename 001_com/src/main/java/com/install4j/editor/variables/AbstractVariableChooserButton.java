/*
 * Button attached to a text component that builds a menu of insert actions from boolean client
 * properties on that component. The actions insert a variable reference or name for each allowed
 * scope, a file or directory path, a text file's contents as a compiler variable reference, or an
 * i18n message. Each action produces a string and passes it to the subclass's insertText or
 * replaceText, chosen by replaceSelection. When the list holds exactly one item, a click runs it
 * directly. The last directory picked in any path dialog is kept in a static field shared by all
 * buttons.
 */
package com.install4j.editor.variables;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ButtonStyler;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.util.StringUtils;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.gui.i18n.I18nKeyUtils;
import com.install4j.runtime.filechooser.AbstractFileSystemChooser;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.runtime.filechooser.FileChooserQuestion;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AbstractVariableChooserButton<T extends JComponent> extends MenuButton {
    public static final Icon variableIcon = Dialogs.loadIcon("variable_chooser.svg", 12);
    public static final Icon fileIcon = Icons.FILE;
    public static final Icon directoryIcon = Icons.FOLDER;
    public static final Icon textFileIcon = Dialogs.loadSvgIcon("text_file.svg");

    /**
     * Alt+V, with the platform menu shortcut modifier added on macOS; VariableChooserButton binds
     * it on the text field.
     */
    public static final KeyStroke shortcut = KeyStroke.getKeyStroke('V', Util.isMacOS() ? InputEvent.ALT_DOWN_MASK | GuiConstants.MENU_SHORTCUT_MASK : InputEvent.ALT_DOWN_MASK);

    /**
     * These names go under the componentName key of the path, text file and i18n menu items.
     */
    public static final String INSERT_FILE_PATH_NAME = "insertFilePath";
    public static final String INSERT_DIRECTORY_PATH_NAME = "insertDirectoryPath";
    public static final String INSERT_TEXT_FILE_NAME = "insertTextFileContents";
    public static final String CREATE_I18N_NAME = "createI18nMessage";

    /**
     * Static, so every button and the static choose methods share it; after each successful
     * selection it is replaced with the chosen file's parent.
     */
    private static String lastDirectory = "";

    /**
     * Filled only by createPopupMenu; hasMultipleItems, updateMenuItems and fireActionPerformed
     * read it and need that call to have happened.
     */
    private List<BaseMenuItem> menuItems;

    private VariableDialogFactory context;
    /**
     * When true, results go to replaceText rather than insertText.
     */
    private boolean replaceSelection;
    private T component;

    /**
     * A missing property counts as false; a non-Boolean value makes the cast throw
     * ClassCastException.
     */
    protected static boolean getBooleanProperty(JComponent component, String name) {
        Object v = component.getClientProperty(name);
        return v != null && (boolean) v;
    }

    /**
     * Fields are assigned first because the tooltip and label read client properties of the
     * component. Without a vertical position the button gets a text label that depends on
     * hasVariableName. The tooltip ends with the shortcut text.
     */
    public AbstractVariableChooserButton(T component, VariableDialogFactory context, boolean replaceSelection, boolean hasVerticalPosition) {
        super(variableIcon, null);
        this.component = component;
        this.context = context;
        this.replaceSelection = replaceSelection;
        setToolTipText(getTooltipBase() + ActionBindings.getKeyStrokeText(shortcut));
        if (!hasVerticalPosition) {
            setText(hasVariableName() ? "Insert Variable Name" : "Insert Variable");
        }
        initMenu();
        ButtonStyler.apply(this);
    }

    @Override
    protected boolean isArrowShown() {
        return false;
    }

    /**
     * Either name flag makes insertVariable insert the bare variable name instead of a formatted
     * reference.
     */
    protected boolean hasVariableName() {
        return isFlagSet("installerVariableName") || isFlagSet("compilerVariableName");
    }

    private String getTooltipBase() {
        // If both name flags are set, the installer wording wins.
        if (isFlagSet("installerVariableName")) {
            return "Insert the name of a predefined or already bound variable";
        } else if (isFlagSet("compilerVariableName")) {
            return "Insert the name of compiler variable";
        }
        return "Insert variable";
    }

    protected abstract void insertText(String value);

    protected abstract void replaceText(String value);

    protected T getComponent() {
        return component;
    }

    protected abstract String getComponentText();

    @Override
    protected AppPopupMenu createPopupMenu() {
        // The list is rebuilt on every call, so changes to client properties are picked up; with
        // zero or one item, null is returned and no popup is built.
        menuItems = buildMenuItems();
        if (!hasMultipleItems()) {
            return null;
        }
        AppPopupMenu popupMenu = new AppPopupMenu();
        for (ToolBarAction menuItem : menuItems) {
            popupMenu.add(menuItem.createMenuItem());
        }
        return popupMenu;
    }

    public boolean hasMultipleItems() {
        return menuItems.size() > 1;
    }

    @Override
    protected void updateMenuItems() {
        super.updateMenuItems();
        // Only CreateI18nItem does anything in update; the other items keep the no-op hook.
        for (BaseMenuItem menuItem : menuItems) {
            menuItem.update();
        }
    }

    private List<BaseMenuItem> buildMenuItems() {
        List<BaseMenuItem> items = new ArrayList<>();
        // Adds one item per scope in getVariableTypes order, with the I18N scope followed directly
        // by the create-message item. For a field flagged only with showInstallerRuntimeVariables,
        // the scopes are INSTALLER_RUNTIME, I18N and COMPILER, which gives four items.
        for (VariableScope variableType : getVariableTypes()) {
            items.add(new TextFileItem(variableType, this));
            if (variableType == VariableScope.I18N) {
                items.add(new CreateI18nItem(this));
            }
        }
        if (isFlagSet("showInsertFilePath")) {
            items.add(new InsertFilePathItem(this));
        }
        if (isFlagSet("showInsertDirectoryPath")) {
            items.add(new InsertDirectoryPathItem(this));
        }
        // Only text areas get the text file contents item.
        if (component instanceof JTextArea) {
            items.add(new InsertTextFileItem(this));
        }

        return items;
    }

    @Override
    protected void fireActionPerformed(ActionEvent e) {
        super.fireActionPerformed(e);

        // With exactly one menu item that item runs directly. Otherwise the button model is
        // set to pressed instead.
        if (menuItems.size() == 1) {
            menuItems.getFirst().actionPerformed(e);
        } else {
            getModel().setPressed(true);
        }
    }

    private void insertVariable(VariableScope variableType) {
        // dialogParent is null when the button is not inside a window.
        Window dialogParent = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);

        // A null result means nothing was chosen, so nothing is inserted.
        ValueContext valueContext = context.createDialog(dialogParent, variableType).selectVariable(isFlagSet("hideSystemVariables"));
        if (valueContext != null) {
            String varStr;
            if (hasVariableName()) {
                varStr = valueContext.getName();
            } else {
                varStr = variableType.formatReference(valueContext);
            }
            insertValue(varStr);
            // Focus goes back to the text component after an insert.
            component.requestFocus();
        }
    }

    private void insertValue(String varStr) {
        if (replaceSelection)
            replaceText(varStr);
        else
            insertText(varStr);
    }

    private void insertPath(boolean directory) {
        // The base config must be a ProjectConfig, or the cast fails.
        ProjectConfig projectConfig = getVariableConfig();
        String name = directory ? chooseDirectoryPath(projectConfig) : chooseFilePath(projectConfig);
        if (name != null) {
            insertValue(name);
            component.requestFocus();
        }
    }

    private void insertTextFileContents() {
        ValueContext textFileValue = chooseTextFileVariable(getVariableConfig());
        if (textFileValue != null) {
            // Text file contents are always referenced in the COMPILER scope, whatever scopes the
            // menu shows, and focus is not moved here.
            String variableText = VariableScope.COMPILER.formatReference(textFileValue);
            insertValue(variableText);
        }
    }

    public static String chooseDirectoryPath(ProjectConfig config) {
        return chooseFileSystemPath(DirectoryChooser.create().title("Insert Directory Path"), config);
    }

    public static String chooseFilePath(ProjectConfig config) {
        return chooseFileSystemPath(FileChooser.create().title("Insert File Path"), config);
    }

    private void createI18nMessage() {
        // Finds or creates an i18n key for the component's whole current text. A null result
        // leaves the text alone; otherwise replaceText is used, regardless of replaceSelection.
        String text = I18nKeyUtils.findOrCreateI18nKey(getComponentText(), getI18nConfig());
        if (text != null) {
            replaceText(I18nKeyUtils.resolveI18nValue(text));
        }
    }

    private Language getLocalizedNames() {
        return getI18nConfig().getPrincipalLanguage();
    }

    private LanguageSettings getI18nConfig() {
        return context.getMainFrame().getConfig().getApplicationSettings().getLanguageSettings();
    }

    private ProjectConfig getVariableConfig() {
        return (ProjectConfig) context.getBaseConfig();
    }

    /**
     * Wraps the chosen path in a VariableDefinition whose name is file("path") and whose value is
     * empty; returns null if nothing was chosen.
     */
    public static ValueContext chooseTextFileVariable(ProjectConfig projectConfig) {
        String name = chooseFileSystemPath(FileChooser.create().title("Select Text File"), projectConfig);
        if (name != null) {
            return new VariableDefinition("file(\"" + name + "\")", "");
        }
        return null;
    }

    public static String chooseFileSystemPath(AbstractFileSystemChooser<?> chooser, ProjectConfig projectConfig) {
        // The relative path checkbox is offered only for a project that is not new and has a
        // config file. When it is ticked, absolute choices are passed through resolvePath.
        boolean relativePathQuestion = !projectConfig.isNewConfig() && projectConfig.getConfigFile() != null;
        FileChooserQuestion question = new FileChooserQuestion("Relative path to config file", true);
        chooser.parent(BaseFrame.getActiveFrame()).currentDirectory(new File(lastDirectory));
        if (relativePathQuestion) {
            chooser.addFileChooserQuestion(question);
        }
        if (chooser.select()) {
            File absoluteFile = chooser.getSelectedFile();
            // The parent of the chosen file becomes the starting directory next time.
            lastDirectory = absoluteFile.getParent();
            String path = absoluteFile.getPath();
            // Relative selections, or an unticked box, return the path unchanged.
            if (absoluteFile.isAbsolute() && relativePathQuestion && question.isSelected()) {
                return projectConfig.resolvePath(path);
            }
            return path;
        }

        return null;
    }

    /**
     * The scope order is INSTALLER_RUNTIME, LAUNCHER_RUNTIME, I18N, COMPILER, RUNTIME_ENVIRONMENT,
     * each added only when its rule holds. With installerVariableName set, only INSTALLER_RUNTIME
     * can appear, and only if its flag is set. Otherwise COMPILER is always included.
     */
    private List<VariableScope> getVariableTypes() {
        List<VariableScope> result = new ArrayList<>();
        boolean showInstallerRuntimeVariables = isFlagSet("showInstallerRuntimeVariables");
        if (showInstallerRuntimeVariables) {
            result.add(VariableScope.INSTALLER_RUNTIME);
        }

        if (!isFlagSet("installerVariableName")) {
            if (isFlagSet("showLauncherRuntimeVariables")) {
                result.add(VariableScope.LAUNCHER_RUNTIME);
            }

            Object o = component.getClientProperty("showI18nVariables");
            // && binds tighter than ||. When installer runtime variables are shown, I18N is on
            // unless showI18nVariables is explicitly Boolean.FALSE. Otherwise it needs that
            // property to be true.
            if (showInstallerRuntimeVariables && !Boolean.FALSE.equals(o) || isFlagSet("showI18nVariables")) {
                result.add(VariableScope.I18N);
            }
            result.add(VariableScope.COMPILER);
            if (isFlagSet("environmentVariables")) {
                result.add(VariableScope.RUNTIME_ENVIRONMENT);
            }
        }

        return result;
    }

    protected boolean isFlagSet(String propertyName) {
        return getBooleanProperty(component, propertyName);
    }

    /**
     * Menu action with an update hook that does nothing by default.
     */
    private static abstract class BaseMenuItem extends ToolBarAction {
        public void update() {

        }
    }

    /**
     * Inserts a reference or name for one scope; its label, icon and mnemonic come from that
     * scope.
     */
    private static class TextFileItem extends BaseMenuItem {
        private VariableScope variable;
        private AbstractVariableChooserButton owner;

        private TextFileItem(VariableScope variable, AbstractVariableChooserButton owner) {
            setLocalizedName("Insert " + StringUtils.capitalize(variable.getDisplayName()));
            putValue(Action.SMALL_ICON, variable.getIcon());
            // componentName is the scope's enum constant name.
            putValue("componentName", variable.name());
            putValue(Action.MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(variable.getMnemonic()));
            this.variable = variable;
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            owner.insertVariable(variable);
        }
    }

    private static class InsertFilePathItem extends BaseMenuItem {
        private AbstractVariableChooserButton owner;

        public InsertFilePathItem(AbstractVariableChooserButton owner) {
            this.owner = owner;
            setLocalizedName("Insert File Path");
            putValue(Action.SMALL_ICON, fileIcon);
            putValue("componentName", INSERT_FILE_PATH_NAME);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.insertPath(false);
        }
    }

    private static class InsertDirectoryPathItem extends BaseMenuItem {
        private AbstractVariableChooserButton owner;

        public InsertDirectoryPathItem(AbstractVariableChooserButton owner) {
            this.owner = owner;
            setLocalizedName("Insert Directory Path");
            putValue(Action.SMALL_ICON, directoryIcon);
            putValue("componentName", INSERT_DIRECTORY_PATH_NAME);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.insertPath(true);
        }
    }

    private static class InsertTextFileItem extends BaseMenuItem {
        private AbstractVariableChooserButton owner;

        public InsertTextFileItem(AbstractVariableChooserButton owner) {
            this.owner = owner;
            setLocalizedName("Insert Contents Of Text File");
            putValue(Action.SMALL_ICON, textFileIcon);
            putValue("componentName", INSERT_TEXT_FILE_NAME);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.insertTextFileContents();
        }

    }

    /**
     * No name is set here; on each update the item is passed to I18nKeyUtils.updateReplaceAction
     * with the trimmed component text and the principal language.
     */
    private static class CreateI18nItem extends BaseMenuItem {

        private AbstractVariableChooserButton owner;

        public CreateI18nItem(AbstractVariableChooserButton owner) {
            this.owner = owner;
            putValue("componentName", CREATE_I18N_NAME);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            owner.createI18nMessage();
        }

        @Override
        public void update() {
            super.update();
            I18nKeyUtils.updateReplaceAction(this, owner.getComponentText().trim(), owner.getLocalizedNames());
        }

    }

}
