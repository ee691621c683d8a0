/*
 * Gives the code editor's keymap handling a storage location and default key bindings for the
 * installer-specific insert actions. getKeymapFile places keymaps.xml in a CONFIG_DIR_NAME
 * subdirectory of the user config directory. addStyleShortcuts lets the base class add its own
 * shortcuts first, then registers each action constant declared here with a key stroke under one
 * shared modifier mask.
 */
package com.install4j.config.editor;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.actions.KeymapStyle;
import com.install4j.config.ConfigConstants;
import com.install4j.runtime.util.UserDirs;
import com.jidesoft.shortcut.ShortcutSchema;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.KeyStroke;

public class CodeEditorShortcuts extends KeymapManager {

    /**
     * These strings serve as the action names in the shortcut schema; renaming one changes the
     * name its key binding is registered under.
     */
    public final static String INSERT_INSTALLER_VARIABLE_ACTION = "Insert Installer Runtime Variable";
    public static final String INSERT_COMPILER_VARIABLE_ACTION = "Insert Compiler Variable";
    public static final String INSERT_TEXT_FILE_ACTION = "Insert Contents Of Text File";
    public static final String INSERT_FILE_PATH_ACTION = "Insert File Path";
    public static final String INSERT_DIRECTORY_PATH_ACTION = "Insert Directory Path";
    public static final String INSERT_I18N_MESSAGE_ACTION = "Insert I18N Message";
    public static final String INSERT_ENVIRONMENT_VARIABLE_ACTION = "Insert Environment Variable";
    public static final String INSERT_LAUNCHER_VARIABLE_ACTION = "Insert Launcher Variable";
    public static final String CREATE_I18N_KEY_ACTION = "Create I18N Key";
    public static final String INSERT_COMPONENT_ID_ACTION = "Insert ID Of Configuration Component";
    public static final String INSERT_FROM_CODE_GALLERY_ACTION = "Insert From Code Gallery";
    public static final String OVERRIDE_SYSTEM_MESSAGE_ACTION = "Override System Message";

    /**
     * One mask covers every default binding here, so changing it moves all of them at once; the
     * mask constant comes from the base class.
     */
    private static final int SHORTCUT_MODIFIERS = MENU_ALT_SHIFT_MASK;

    @Override
    protected File getKeymapFile() {
        // Two nested File objects build the path configDir/<CONFIG_DIR_NAME>/keymaps.xml.
        return new File(new File(UserDirs.getConfigDir(), ConfigConstants.CONFIG_DIR_NAME), "keymaps.xml");
    }

    @Override
    protected void addStyleShortcuts(List<String> actionNames, ShortcutSchema schema, KeymapStyle defaultSchema) {
        // The base shortcuts are registered before the ones below.
        super.addStyleShortcuts(actionNames, schema, defaultSchema);
        // Digits 1 to 5 go to the variable and message inserts, and the letters F, P, D, C, I, G
        // and M go to the rest; a new action should take a key outside this set so that it does
        // not share a stroke under the same mask.
        addShortcutIfAbsent(INSERT_INSTALLER_VARIABLE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_1, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_COMPILER_VARIABLE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_2, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_TEXT_FILE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_F, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_FILE_PATH_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_P, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_DIRECTORY_PATH_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_D, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_I18N_MESSAGE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_3, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_ENVIRONMENT_VARIABLE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_4, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_LAUNCHER_VARIABLE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_5, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(CREATE_I18N_KEY_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_C, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_COMPONENT_ID_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_I, SHORTCUT_MODIFIERS), schema, actionNames);
        addShortcutIfAbsent(INSERT_FROM_CODE_GALLERY_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_G, SHORTCUT_MODIFIERS), schema, actionNames);
        // registered without a default key stroke
        addShortcutIfAbsent(RESCAN_CUSTOM_CODE_ACTION, null, schema, actionNames);
        addShortcutIfAbsent(OVERRIDE_SYSTEM_MESSAGE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_M, SHORTCUT_MODIFIERS), schema, actionNames);
    }
}
