/*
 * Factory contract that turns a text field into a component that is added to layouts, plus string
 * keys that callers set as client properties on such fields, as HINT_TEXT, ENVIRONMENT_VARIABLES
 * and COMPILER_VARIABLE_NAME are in this package.
 */
package com.melmedor.ui.variables;

import javax.swing.JComponent;
import javax.swing.JTextField;

public interface VariableButtonFactory {
    String SHOW_LAUNCHER_RUNTIME_VARIABLES = "showLauncherRuntimeVariables";
    String SHOW_I18N_VARIABLES = "showI18nVariables";
    String SHOW_INSTALLER_RUNTIME_VARIABLES = "showInstallerRuntimeVariables";
    String ENVIRONMENT_VARIABLES = "environmentVariables";
    String SHOW_INSERT_FILE_PATH = "showInsertFilePath";
    String SHOW_INSERT_DIRECTORY_PATH = "showInsertDirectoryPath";
    String BUTTON_FOCUSSABLE = "buttonFocussable";
    String BUTTON_VISIBLE = "buttonVisible";
    String HIDE_SYSTEM_VARIABLES = "hideSystemVariables";
    String REPLACE_ALL = "replaceAll";
    String INSTALLER_VARIABLE_NAME = "installerVariableName";
    String COMPILER_VARIABLE_NAME = "compilerVariableName";
    String HINT_TEXT = "hintText";

    /**
     * ChooserEntryPanel, EnvironmentVariableEntryPanel and VariableEditorPanel add the returned
     * component to their layouts in place of the raw field.
     */
    JComponent createVariableButton(JTextField textField);

    JComponent createVariableButton(JTextField textField, boolean hideSystemVars);
}
