/*
 * Keeps the editor's keymaps: it registers each built-in editor action a second time under a
 * localized name, and it builds the default shortcut schema for each KeymapStyle. initialize
 * creates the single instance from a ConfigSource and installs the schema manager through
 * ensureInstalled. When no keymap file exists yet, it either activates a default style or opens a
 * selection dialog. applyStyle later moves shortcuts from the built-in names onto the localized
 * names, overlays the chosen style's keys, then fills in style-level actions through
 * addStyleShortcuts. The static actionIds map links those two steps, and getInstance throws until
 * initialize has run.
 */
package com.welneria.codeeditor.actions;

import static com.welneria.codeeditor.EditorMessages.getString;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.GuiMessages;
import com.install4j.api.Util;
import com.jidesoft.editor.DefaultSettings;
import com.jidesoft.editor.action.DefaultInputHandler;
import com.jidesoft.editor.action.InputHandler;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutSchema;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nls;

/**
 * Manages the editor keymaps and the default shortcuts of each keymap style.
 */
public abstract class KeymapManager {
  /**
   * Each constant is a display text read from the editor's message bundle when the class loads,
   * and the same text is used as the action id in the input handler and the shortcut schema.
   * Changing a bundle entry therefore changes the id under which shortcuts are stored.
   */
  @Nls
  public static final String BACKSPACE_ACTION = getString("backspace.action");
  @Nls
  public static final String DELETE_TO_WORD_START_ACTION = getString("delete.to.word.start.action");
  @Nls
  public static final String DELETE_ACTION = getString("delete.action");
  @Nls
  public static final String DELETE_TO_WORD_END_ACTION = getString("delete.to.word.end.action");
  @Nls
  public static final String DELETE_CURRENT_LINE_ACTION = getString("delete.current.line.action");
  @Nls
  public static final String INSERT_LINE_BREAK_ACTION = getString("insert.line.break.action");
  @Nls
  public static final String SPLIT_LINE_ACTION = getString("split.line.action");
  @Nls
  public static final String START_NEW_LINE_ACTION = getString("start.new.line.action");
  @Nls
  public static final String INDENT_SELECTION_ACTION = getString("indent.selection.action");
  @Nls
  public static final String UNINDENT_SELECTION_ACTION = getString("unindent.selection.action");
  @Nls
  public static final String JOIN_LINES_ACTION = getString("join.lines.action");
  @Nls
  public static final String TOGGLE_INSERT_ACTION = getString("toggle.insert.action");
  @Nls
  public static final String RECTANGULAR_SELECTION_ACTION = getString("rectangular.selection.action");
  @Nls
  public static final String MOVE_CARET_TO_LINE_START_ACTION = getString("move.caret.to.line.start.action");
  @Nls
  public static final String MOVE_CARET_TO_LINE_END_ACTION = getString("move.caret.to.line.end.action.action");
  @Nls
  public static final String SELECT_ALL_ACTION = getString("select.all.action");
  @Nls
  public static final String SELECT_TO_LINE_START_ACTION = getString("select.to.line.start.action");
  @Nls
  public static final String SELECT_TO_LINE_END_ACTION = getString("select.to.line.end.action");
  @Nls
  public static final String MOVE_CARET_TO_DOCUMENT_START_ACTION = getString("move.caret.to.document.start.action");
  @Nls
  public static final String MOVE_CARET_TO_DOCUMENT_END_ACTION = getString("move.caret.to.document.end.action");
  @Nls
  public static final String SELECT_TO_DOCUMENT_START_ACTION = getString("select.to.document.start.action");
  @Nls
  public static final String SELECT_TO_DOCUMENT_END_ACTION = getString("select.to.document.end.action");
  @Nls
  public static final String PAGE_UP_ACTION = getString("page.up.action");
  @Nls
  public static final String PAGE_DOWN_ACTION = getString("page.down.action");
  @Nls
  public static final String SELECT_TO_PREVIOUS_PAGE_ACTION = getString("select.to.previous.page.action");
  @Nls
  public static final String SELECT_TO_NEXT_PAGE_ACTION = getString("select.to.next.page.action");
  @Nls
  public static final String MOVE_CARET_TO_PREVIOUS_CHAR_ACTION = getString("move.caret.to.previous.char.action");
  @Nls
  public static final String SELECT_PREVIOUS_CHAR_ACTION = getString("select.previous.char.action");
  @Nls
  public static final String MOVE_CARET_TO_PREVIOUS_WORD_ACTION = getString("move.caret.to.previous.word.action");
  @Nls
  public static final String SELECT_PREVIOUS_WORD_ACTION = getString("select.previous.word.action");
  @Nls
  public static final String MOVE_CARET_TO_NEXT_CHAR_ACTION = getString("move.caret.to.next.char.action");
  @Nls
  public static final String SELECT_NEXT_CHAR_ACTION = getString("select.next.char.action");
  @Nls
  public static final String MOVE_CARET_TO_NEXT_WORD_ACTION = getString("move.caret.to.next.word.action");
  @Nls
  public static final String SELECT_NEXT_WORD_ACTION = getString("select.next.word.action");
  @Nls
  public static final String MOVE_CARET_TO_PREVIOUS_LINE_ACTION = getString("move.caret.to.previous.line.action");
  @Nls
  public static final String SELECT_PREVIOUS_LINE_ACTION = getString("select.previous.line.action");
  @Nls
  public static final String MOVE_CARET_TO_NEXT_LINE_ACTION = getString("move.caret.to.next.line.action");
  @Nls
  public static final String SELECT_NEXT_LINE_ACTION = getString("select.next.line.action");
  @Nls
  public static final String GOTO_LINE_ACTION = getString("goto.line.action");
  @Nls
  public static final String SELECT_WORD_AT_CARET_ACTION = getString("select.word.at.caret.action");
  @Nls
  public static final String DUPLICATE_LINE_ACTION = getString("duplicate.line.action");
  @Nls
  public static final String LINE_COMMENT_ACTION = getString("line.comment.action");
  @Nls
  public static final String BLOCK_COMMENT_ACTION = getString("block.comment.action");
  /**
   * The undo, redo, copy, paste, cut and help names come from the shared GUI bundle instead of the
   * editor bundle, so they match the texts the rest of the GUI uses for these commands.
   */
  @Nls
  public static final String UNDO_ACTION = GuiMessages.getString("undo.action");
  @Nls
  public static final String REDO_ACTION = GuiMessages.getString("redo.action");
  @Nls
  public static final String COPY_ACTION = GuiMessages.getString("copy.action");
  @Nls
  public static final String PASTE_ACTION = GuiMessages.getString("paste.action");
  @Nls
  public static final String PASTE_WITH_DIALOG_ACTION = getString("paste.with.dialog.action");
  @Nls
  public static final String CUT_ACTION = GuiMessages.getString("cut.action");
  @Nls
  public static final String FIND_ACTION = getString("find.action");
  @Nls
  public static final String FIND_NEXT_ACTION = getString("find.next.action");
  @Nls
  public static final String FIND_PREVIOUS_ACTION = getString("find.previous.action");
  @Nls
  public static final String REPLACE_ACTION = getString("replace.action");
  @Nls
  public static final String QUICK_SEARCH_ACTION = getString("quick.search.action");
  @Nls
  public static final String REPEAT_ACTION = getString("repeat.action");
  @Nls
  public static final String TOGGLE_CASE_ACTION = getString("toggle.case.action");
  @Nls
  public static final String ESCAPE_ACTION = getString("escape.action");
  /**
   * The constants from here down are not in actionIds, so they get no built-in editor action in
   * ensureInstalled. Their default shortcuts come only from addStyleShortcuts.
   */
  @Nls
  public static final String KEY_MAP_ACTION = getString("key.map.action");
  @Nls
  public static final String JAVA_EDITOR_SETTINGS_ACTION = getString("java.editor.settings.action");
  @Nls
  public static final String TEST_COMPILE_ACTION = getString("test.compile.action");
  @Nls
  public static final String COMPLETE_CODE_ACTION = getString("complete.code.action");
  @Nls
  public static final String PARAMETER_INFO_ACTION = getString("parameter.info.action");
  @Nls
  public static final String RENAME_ACTION = getString("rename.action");
  @Nls
  public static final String REFORMAT_CODE_ACTION = getString("reformat.code.action");
  @Nls
  public static final String OPTIMIZE_IMPORTS_ACTION = getString("optimize.imports.action");
  @Nls
  public static final String QUICK_FIX_ACTION = getString("quick.fix.action");
  @Nls
  public static final String REFACTOR_ACTION = getString("refactor.action");
  @Nls
  public static final String PREVIOUS_PROBLEM_ACTION = getString("previous.problem.action");
  @Nls
  public static final String NEXT_PROBLEM_ACTION = getString("next.problem.action");
  @Nls
  public static final String SHRINK_SELECTION_ACTION = getString("shrink.selection.action");
  @Nls
  public static final String EXTEND_SELECTION_ACTION = getString("extend.selection.action");
  @Nls
  public static final String RESCAN_CUSTOM_CODE_ACTION = getString("rescan.custom.code.action");
  @Nls
  public static final String SHOW_JAVADOC_ACTION = getString("show.javadoc.action");
  @Nls
  public static final String JAVADOC_OVERVIEW_ACTION = getString("javadoc.overview.action");
  @Nls
  public static final String HELP_ACTION = GuiMessages.getString("help.action");

  /**
   * Static fields are initialized in source order, and every name constant above is declared
   * before this field. That is why createActionMap sees real strings instead of nulls; moving this
   * field above them would put null values into the map.
   */
  private static Map<String, String> actionIds = createActionMap();

  // Maps the editor's built-in action names to the localized action names
  private static Map<String, String> createActionMap() {
    // A LinkedHashMap keeps insertion order, so ensureInstalled and applyStyle both visit the
    // actions in the order listed below.
    Map<String, String> map = new LinkedHashMap();

    map.put("Backspace", BACKSPACE_ACTION);
    map.put("Delete to Word Start", DELETE_TO_WORD_START_ACTION);
    map.put("Delete", DELETE_ACTION);
    map.put("Delete to Word End", DELETE_TO_WORD_END_ACTION);
    map.put("Delete Current Line", DELETE_CURRENT_LINE_ACTION);
    map.put("Insert Line Break", INSERT_LINE_BREAK_ACTION);
    map.put("Split Line", SPLIT_LINE_ACTION);
    map.put("Start New Line", START_NEW_LINE_ACTION);
    map.put("Indent Selection", INDENT_SELECTION_ACTION);
    map.put("Unindent Selection", UNINDENT_SELECTION_ACTION);
    map.put("Join Lines", JOIN_LINES_ACTION);
    map.put("Toggle Insert/Overwrite", TOGGLE_INSERT_ACTION);
    map.put("Toggle Rectangular Selection", RECTANGULAR_SELECTION_ACTION);
    map.put("Move Caret to Line Start", MOVE_CARET_TO_LINE_START_ACTION);
    map.put("Move Caret to Line End", MOVE_CARET_TO_LINE_END_ACTION);
    map.put("Select All", SELECT_ALL_ACTION);
    map.put("Select to Line Start", SELECT_TO_LINE_START_ACTION);
    map.put("Select to Line End", SELECT_TO_LINE_END_ACTION);
    map.put("Move Caret to Document Start", MOVE_CARET_TO_DOCUMENT_START_ACTION);
    map.put("Move Caret to Document End", MOVE_CARET_TO_DOCUMENT_END_ACTION);
    map.put("Select to Document Start", SELECT_TO_DOCUMENT_START_ACTION);
    map.put("Select to Document End", SELECT_TO_DOCUMENT_END_ACTION);
    map.put("Page Up", PAGE_UP_ACTION);
    map.put("Page Down", PAGE_DOWN_ACTION);
    map.put("Select to Previous Page", SELECT_TO_PREVIOUS_PAGE_ACTION);
    map.put("Select to Next Page", SELECT_TO_NEXT_PAGE_ACTION);
    map.put("Move Caret to Previous Char", MOVE_CARET_TO_PREVIOUS_CHAR_ACTION);
    map.put("Select Previous Char", SELECT_PREVIOUS_CHAR_ACTION);
    map.put("Move Caret to Previous Word", MOVE_CARET_TO_PREVIOUS_WORD_ACTION);
    map.put("Select Previous Word", SELECT_PREVIOUS_WORD_ACTION);
    map.put("Move Caret to Next Char", MOVE_CARET_TO_NEXT_CHAR_ACTION);
    map.put("Select Next Char", SELECT_NEXT_CHAR_ACTION);
    map.put("Move Caret to Next Word", MOVE_CARET_TO_NEXT_WORD_ACTION);
    map.put("Select Next Word", SELECT_NEXT_WORD_ACTION);
    map.put("Move Caret to Previous Line", MOVE_CARET_TO_PREVIOUS_LINE_ACTION);
    map.put("Select Previous Line", SELECT_PREVIOUS_LINE_ACTION);
    map.put("Move Caret to Next Line", MOVE_CARET_TO_NEXT_LINE_ACTION);
    map.put("Select Next Line", SELECT_NEXT_LINE_ACTION);
    map.put("Goto Line", GOTO_LINE_ACTION);
    // The built-in name used here is bound to the duplicate-line constant, so the style overrides
    // for DUPLICATE_LINE_ACTION in applyStyle act on this action.
    map.put("Duplication Selection", DUPLICATE_LINE_ACTION);
    map.put("Line Comments", LINE_COMMENT_ACTION);
    map.put("Block Comments", BLOCK_COMMENT_ACTION);
    map.put("Undo", UNDO_ACTION);
    map.put("Redo", REDO_ACTION);
    map.put("Clipboard Copy", COPY_ACTION);
    map.put("Clipboard Paste", PASTE_ACTION);
    map.put("Clipboard Paste with Dialog", PASTE_WITH_DIALOG_ACTION);
    map.put("Clipboard Cut", CUT_ACTION);
    map.put("Find", FIND_ACTION);
    map.put("Find Next Occurrence", FIND_NEXT_ACTION);
    map.put("Find Previous Occurrence", FIND_PREVIOUS_ACTION);
    map.put("Replace", REPLACE_ACTION);
    map.put("Quick Search", QUICK_SEARCH_ACTION);
    map.put("Repeat", REPEAT_ACTION);
    map.put("Toggle Case", TOGGLE_CASE_ACTION);
    map.put("Escape", ESCAPE_ACTION);
    return map;
  }


  /**
   * On macOS the menu key is the platform shortcut mask from GuiConstants, and everywhere else it
   * is Ctrl, so every MENU_ combination below changes with the platform. For example,
   * MENU_SHIFT_MASK off macOS is CTRL_DOWN_MASK (128) OR SHIFT_DOWN_MASK (64), which is 192.
   */
  public static final int MENU_MASK = Util.isMacOS() ? GuiConstants.MENU_SHORTCUT_MASK : InputEvent.CTRL_DOWN_MASK;
  public static final int CTRL_MASK = InputEvent.CTRL_DOWN_MASK;
  public static final int ALT_MASK = InputEvent.ALT_DOWN_MASK;
  public static final int SHIFT_MASK = InputEvent.SHIFT_DOWN_MASK;
  /**
   * The combined masks are bitwise ORs of the single modifier masks. Off macOS, MENU_ALT_MASK is
   * 128 OR 512, which is 640, so it is the same value as CTRL_ALT_MASK there.
   */
  public static final int MENU_ALT_MASK = MENU_MASK | ALT_MASK;
  public static final int ALT_SHIFT_MASK = ALT_MASK | SHIFT_MASK;
  public static final int MENU_ALT_SHIFT_MASK = MENU_MASK | ALT_MASK | SHIFT_MASK;
  public static final int MENU_SHIFT_MASK = MENU_MASK | SHIFT_MASK;
  public static final int CTRL_SHIFT_MASK = CTRL_MASK | SHIFT_MASK;
  public static final int CTRL_ALT_MASK = CTRL_MASK | ALT_MASK;

  protected static final String KEYMAPS_FILE_NAME = "keymaps.xml";
  /**
   * Set once by initialize and never cleared afterwards, so every later call returns the same
   * instance.
   */
  private static KeymapManager instance;

  /**
   * Stays null until the first ensureInstalled call; that null check is what makes the
   * installation run only once per instance.
   */
  private KeymapManager2 schemaManager;

  /**
   * Only the first call has any effect, and later calls are ignored even when they pass a
   * different source. ensureInstalled runs before the file check so that the schema manager exists
   * before a style is activated or the dialog is shown.
   */
  public static void initialize(ConfigSource source) {
    if (instance == null) {
      instance = source.getSettings();
      instance.ensureInstalled();
      // The selection step runs when no keymap file exists yet, which is the first run, or when
      // the named system property is set to true.
      if (!instance.getKeymapFile().exists() || Boolean.getBoolean("install4j.showInitialKeymapDialog")) {
        // In silent mode no dialog can be shown, so the style is chosen from the platform:
        // INTELLIJ_MACOS on macOS and INTELLIJ elsewhere.
        if (AppServices.getInstance().isSilentMode()) {
          KeymapManager.getInstance().getSchemaManager().activate(isMacOs() ? KeymapStyle.INTELLIJ_MACOS : KeymapStyle.INTELLIJ);
        } else {
          new KeymapSelectionDialog(BaseFrame.getActiveFrame()).setVisible(true);
        }
      }
    }
  }

  /**
   * Throws an IllegalStateException until initialize has stored an instance, so no caller may use
   * the manager earlier.
   */
  public static KeymapManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Not initialized");
    }
    return instance;
  }

  protected KeymapManager() {
  }

  /**
   * Its existence decides in initialize whether the first-run keymap selection happens.
   */
  protected abstract File getKeymapFile();

  /**
   * Calls ensureInstalled first, so the returned manager is never null.
   */
  public KeymapManager2 getSchemaManager() {
    ensureInstalled();
    return schemaManager;
  }

  /**
   * Works on the shared DefaultSettings input handler, so the change reaches every editor that
   * uses the defaults. The cast throws a ClassCastException if the default handler is not a
   * DefaultInputHandler.
   */
  public void ensureInstalled() {
    if (schemaManager == null) {
      DefaultSettings defaults = DefaultSettings.getDefaults();
      InputHandler inputHandler = defaults.getInputHandler();
      DefaultInputHandler defaultInputHandler = (DefaultInputHandler) inputHandler;
      schemaManager = new KeymapManager2(this);
      // The schema manager is attached before the actions are added, so shortcut lookups go
      // through it from this point on.
      defaultInputHandler.setShortcutSchemaManager(schemaManager);
      // For each entry, the Action found under the built-in name is added again under the
      // localized name. Both ids then point to the same Action object, and the built-in id stays
      // registered.
      for (Map.Entry<String, String> entry : actionIds.entrySet()) {
        String oldId = entry.getKey();
        String newId = entry.getValue();
        Action action = inputHandler.getAction(oldId);
        if (action == null) {
          throw new IllegalStateException(oldId);
        }
        inputHandler.addAction(newId, action);
      }
    }
  }

  /**
   * Adds defaults for the style-level actions, skipping any action whose name is already in
   * existingKeys, so shortcuts already in the schema are kept. A null stroke registers the action
   * with no shortcut, so it still shows up in the schema; JAVA_EDITOR_SETTINGS_ACTION and
   * JAVADOC_OVERVIEW_ACTION are added this way.
   */
  protected void addStyleShortcuts(List<String> existingKeys, ShortcutSchema targetSchema, KeymapStyle style) {
    addShortcutIfAbsent(KEY_MAP_ACTION, KeymapManager.getKeyMapStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(JAVA_EDITOR_SETTINGS_ACTION, null, targetSchema, existingKeys);
    // Test compile and code completion use the same keys in every style. MENU_ALT_MASK changes
    // with the platform, but CTRL_MASK is always Ctrl, even on macOS.
    addShortcutIfAbsent(TEST_COMPILE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_T, MENU_ALT_MASK), targetSchema, existingKeys);
    addShortcutIfAbsent(COMPLETE_CODE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeymapManager.CTRL_MASK), targetSchema, existingKeys);
    addShortcutIfAbsent(PARAMETER_INFO_ACTION, KeymapManager.getParameterInfoStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(RENAME_ACTION, KeymapManager.getRenameStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(REFORMAT_CODE_ACTION, KeymapManager.getReformatStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(OPTIMIZE_IMPORTS_ACTION, KeymapManager.getOptimizeImportsStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(QUICK_FIX_ACTION, KeymapManager.getQuickFixStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(REFACTOR_ACTION, KeymapManager.getRefactorStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(PREVIOUS_PROBLEM_ACTION, KeymapManager.getPreviousProblemStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(NEXT_PROBLEM_ACTION, KeymapManager.getNextProblemStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(EXTEND_SELECTION_ACTION, getSelectionStroke(style, true), targetSchema, existingKeys);
    addShortcutIfAbsent(SHRINK_SELECTION_ACTION, getSelectionStroke(style, false), targetSchema, existingKeys);
    addShortcutIfAbsent(SHOW_JAVADOC_ACTION, KeymapManager.getJavadocStroke(style), targetSchema, existingKeys);
    addShortcutIfAbsent(JAVADOC_OVERVIEW_ACTION, null, targetSchema, existingKeys);
    addShortcutIfAbsent(HELP_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), targetSchema, existingKeys);
  }

  /**
   * Each stroke helper below is a switch expression over KeymapStyle with no default branch, so
   * adding a constant to the enum stops them from compiling until a case is added. INTELLIJ,
   * INTELLIJ_MACOS and VS_CODE share Menu+Shift+K here.
   */
  private static KeyStroke getKeyMapStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS, VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_K, KeymapManager.MENU_SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_K, KeymapManager.ALT_SHIFT_MASK);
    };
  }

  private static KeyStroke getParameterInfoStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_P, KeymapManager.CTRL_MASK);
      case VS_CODE ->
              KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeymapManager.MENU_SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeymapManager.CTRL_SHIFT_MASK);
    };
  }

  private static KeyStroke getRenameStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeymapManager.SHIFT_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_R, KeymapManager.ALT_SHIFT_MASK);
    };
  }

  private static KeyStroke getReformatStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_L, KeymapManager.MENU_ALT_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_F, KeymapManager.ALT_SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_F, KeymapManager.MENU_ALT_MASK);
    };
  }

  /**
   * INTELLIJ and INTELLIJ_MACOS differ only in their modifiers: MENU_ALT_MASK against
   * CTRL_ALT_MASK. Off macOS those two are the same value, and on macOS they are different key
   * combinations.
   */
  private static KeyStroke getOptimizeImportsStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ -> KeyStroke.getKeyStroke(KeyEvent.VK_O, KeymapManager.MENU_ALT_MASK);
      case INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_O, KeymapManager.CTRL_ALT_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_O, KeymapManager.ALT_SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_O, KeymapManager.MENU_SHIFT_MASK);
    };
  }

  private static KeyStroke getQuickFixStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeymapManager.ALT_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeymapManager.MENU_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_1, KeymapManager.MENU_MASK);
    };
  }

  /**
   * The INTELLIJ_MACOS case uses plain Ctrl+T, while INTELLIJ adds Menu+Alt+Shift to T.
   */
  private static KeyStroke getRefactorStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ -> KeyStroke.getKeyStroke(KeyEvent.VK_T, KeymapManager.MENU_ALT_SHIFT_MASK);
      case INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_T, KeymapManager.CTRL_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_R, KeymapManager.CTRL_SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_T, KeymapManager.ALT_SHIFT_MASK);
    };
  }

  private static KeyStroke getPreviousProblemStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeymapManager.SHIFT_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_8, KeymapManager.SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, KeymapManager.MENU_MASK);
    };
  }

  /**
   * Each style pairs this stroke with the previous-problem stroke. INTELLIJ uses F2 and Shift+F2,
   * VS_CODE uses 8 and Shift+8, and ECLIPSE uses Menu+period and Menu+comma.
   */
  private static KeyStroke getNextProblemStroke(KeymapStyle style) {
    return switch (style) {
      case INTELLIJ, INTELLIJ_MACOS -> KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_8, 0);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeymapManager.MENU_MASK);
    };
  }


  /**
   * The extend flag picks the direction inside each case. For INTELLIJ, extend gives Menu+W and
   * shrink adds Shift, giving Menu+Shift+W. INTELLIJ_MACOS and ECLIPSE use Up for extend and Down
   * for shrink, with different modifiers.
   */
  private static KeyStroke getSelectionStroke(KeymapStyle style, boolean extend) {
    return switch (style) {
      case INTELLIJ -> KeyStroke.getKeyStroke(KeyEvent.VK_W, KeymapManager.MENU_MASK | (extend ? 0 : SHIFT_MASK));
      case INTELLIJ_MACOS ->
              KeyStroke.getKeyStroke(extend ? KeyEvent.VK_UP : KeyEvent.VK_DOWN, KeymapManager.ALT_MASK);
      case VS_CODE ->
              KeyStroke.getKeyStroke(extend ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, isMacOs() ? KeymapManager.CTRL_SHIFT_MASK : KeymapManager.ALT_SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(extend ? KeyEvent.VK_UP : KeyEvent.VK_DOWN, KeymapManager.ALT_SHIFT_MASK);
    };
  }

  private static KeyStroke getJavadocStroke(KeymapStyle style) {
    return switch (style) {
      // For both INTELLIJ styles the choice depends on the real platform: Ctrl+J on macOS,
      // otherwise Menu+Q, which is Ctrl+Q there.
      case INTELLIJ, INTELLIJ_MACOS ->
              isMacOs() ? KeyStroke.getKeyStroke(KeyEvent.VK_J, KeymapManager.CTRL_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeymapManager.MENU_MASK);
      case VS_CODE -> KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeymapManager.SHIFT_MASK);
      case ECLIPSE -> KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
    };
  }

  /**
   * A thin wrapper around the same platform check that MENU_MASK uses.
   */
  private static boolean isMacOs() {
    return Util.isMacOS();
  }

  /**
   * existingKeys is compared by equals on the action name. Passing the action's localized name is
   * what makes a name already in the schema count as present.
   */
  protected void addShortcutIfAbsent(@Nls String actionCommand, KeyStroke defaultStroke, ShortcutSchema targetSchema, List existingKeys) {
    boolean alreadyExists = existingKeys.contains(actionCommand);
    if (!alreadyExists) {
      KeyboardShortcut shortcut = defaultStroke != null ? new KeyboardShortcut(defaultStroke) : null;
      targetSchema.addShortcut(actionCommand, shortcut, true);
    }
  }

  /**
   * The order of steps matters. Shortcuts are moved first, fixed built-in bindings are cleared and
   * adjusted next, then the style overrides are applied, and addStyleShortcuts runs last so it
   * only adds actions the earlier steps did not define. The schema is made read-only at the very
   * end, after every change.
   */
  void applyStyle(ShortcutSchema s, KeymapStyle style) {
    // Move the shortcuts of the built-in action names over to the localized action names
    for (Map.Entry<String, String> entry : actionIds.entrySet()) {
      String oldId = entry.getKey();
      String newId = entry.getValue();
      // The built-in id's own shortcuts are read, that id is cleared, and the shortcuts are stored
      // under the localized id. A key therefore stays bound only through the localized name.
      Shortcut[] oldShortcuts = s.getLocalShortcuts(oldId);
      s.clearShortcuts(oldId);
      // The array is copied into a new ArrayList, so setShortcuts receives a resizable list
      // instead of the fixed-size view that Arrays.asList returns.
      s.setShortcuts(newId, new ArrayList<>(Arrays.asList(oldShortcuts)));
    }
    // These built-in action names are not in actionIds, so nothing moved their shortcuts; clearing
    // them leaves those actions with no key in the schema.
    s.clearShortcuts("Expand Folding");
    s.clearShortcuts("Collapse Folding");
    s.clearShortcuts("Expand All");
    s.clearShortcuts("Collapse All");
    s.clearShortcuts("Fold Selection");
    s.clearShortcuts("Select Word at Caret");
    s.clearShortcuts("Select to Matching Bracket");

    // VK_DIVIDE is the keypad slash. Line comment takes Menu plus that key and block comment adds
    // Shift, through addShortcut.
    s.addShortcut(KeymapManager.LINE_COMMENT_ACTION, new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, KeymapManager.MENU_MASK)));
    s.addShortcut(KeymapManager.BLOCK_COMMENT_ACTION, new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, KeymapManager.MENU_SHIFT_MASK)));

    // The macOS branch removes the Shift+Delete, Shift+Insert and Menu+Shift+Insert clipboard
    // bindings, while other platforms keep them. Other platforms instead remove the Menu+backslash
    // binding of rectangular selection.
    if (Util.isMacOS()) {
      s.removeShortcut(KeymapManager.CUT_ACTION, new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeymapManager.SHIFT_MASK)));
      s.removeShortcut(KeymapManager.PASTE_ACTION, new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeymapManager.SHIFT_MASK)));
      s.removeShortcut(KeymapManager.PASTE_WITH_DIALOG_ACTION, new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeymapManager.MENU_SHIFT_MASK)));
      s.setShortcuts(RECTANGULAR_SELECTION_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, KeymapManager.MENU_SHIFT_MASK))));
    } else {
      s.removeShortcut(KeymapManager.RECTANGULAR_SELECTION_ACTION, new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, KeymapManager.MENU_MASK)));
    }

    // setShortcuts here sets the action's list to the single stroke given. This common value
    // applies to every style unless the style switch below sets the same action again.
    s.setShortcuts(SPLIT_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, MENU_SHIFT_MASK))));
    s.setShortcuts(RECTANGULAR_SELECTION_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ALT_SHIFT_MASK))));

    // INTELLIJ has no overrides of its own and keeps the common shortcuts above. The other three
    // styles replace single actions, each with one stroke.
    switch (style) {
      case INTELLIJ -> {

      }
      case INTELLIJ_MACOS -> {
        s.setShortcuts(DELETE_TO_WORD_START_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, ALT_MASK))));
        s.setShortcuts(DELETE_TO_WORD_END_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ALT_MASK))));
        s.setShortcuts(DELETE_CURRENT_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, MENU_MASK))));
        s.setShortcuts(JOIN_LINES_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_J, CTRL_SHIFT_MASK))));
        s.setShortcuts(RECTANGULAR_SELECTION_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_8, MENU_SHIFT_MASK))));
        s.setShortcuts(TOGGLE_CASE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_U, MENU_SHIFT_MASK))));
        s.setShortcuts(DUPLICATE_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_D, MENU_MASK))));
        s.setShortcuts(GOTO_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_L, MENU_MASK))));
        s.setShortcuts(FIND_NEXT_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_G, MENU_MASK))));
        s.setShortcuts(FIND_PREVIOUS_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_G, MENU_SHIFT_MASK))));
      }
      case VS_CODE -> {
        s.setShortcuts(DELETE_CURRENT_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_K, MENU_SHIFT_MASK))));
        s.setShortcuts(DUPLICATE_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ALT_SHIFT_MASK))));
        // Off macOS, VS_CODE and ECLIPSE set redo to Menu+Y, which is Ctrl+Y there. On macOS the
        // moved built-in shortcuts for redo are left in place.
        if (!Util.isMacOS()) {
          s.setShortcuts(REDO_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU_MASK))));
        }
        s.setShortcuts(SPLIT_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, MENU_SHIFT_MASK))));
        s.setShortcuts(JOIN_LINES_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_J, CTRL_MASK))));
        // Replace depends on the platform inside VS_CODE: Menu+Alt+F on macOS and Menu+H
        // elsewhere.
        if (isMacOs()) {
          s.setShortcuts(REPLACE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU_ALT_MASK))));
        } else {
          s.setShortcuts(REPLACE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_H, MENU_MASK))));
        }
      }
      case ECLIPSE -> {
        s.setShortcuts(DELETE_CURRENT_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_D, MENU_MASK))));
        s.setShortcuts(DUPLICATE_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, MENU_ALT_MASK))));
        if (!Util.isMacOS()) {
          s.setShortcuts(REDO_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU_MASK))));
        }
        s.setShortcuts(JOIN_LINES_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_J, MENU_MASK))));
        s.setShortcuts(GOTO_LINE_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_L, MENU_MASK))));
        s.setShortcuts(FIND_NEXT_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_K, MENU_MASK))));
        s.setShortcuts(FIND_PREVIOUS_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_K, MENU_SHIFT_MASK))));
        s.setShortcuts(QUICK_SEARCH_ACTION, toShortcutList(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_J, MENU_MASK))));
      }
    }

    // Passes the schema's local keys as they are after all the edits above, so any action this
    // method already set keeps its shortcut and is not overwritten.
    addStyleShortcuts(s.getLocalShortcutKeys(), s, style);
    s.setEditable(false);
  }

  /**
   * Returns a new resizable list holding only the given shortcut, in the shape that setShortcuts
   * takes.
   */
  private List<Shortcut> toShortcutList(KeyboardShortcut shortcut) {
    List<Shortcut> list = new ArrayList<>();
    list.add(shortcut);
    return list;
  }

}
