/*
 * Holds the framework's SVG icons as constants loaded from one resource folder, plus factories
 * that load any icon from that folder by file name. An instance also renders styled table cells:
 * each cell passes through the base renderer, then the customizeRenderer hook, then a highlight of
 * the quick-search match on the final text. The quick-search query is stored per renderer, so it
 * applies to every cell that renderer draws.
 */
package com.welneria.internal.gui;

import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.swing.StyleRange;
import com.welneria.internal.gui.quicksearch.QuickSearchMatcher;
import com.welneria.internal.gui.quicksearch.SearchQuery;

import java.awt.Font;

import javax.swing.JTable;

/**
 * The framework's icons, read from com/welneria/internal/gui/icons/. An instance is the styled
 * table cell renderer of the framework's tables: subclasses adjust it in customizeRenderer, and the
 * match of a quick search is highlighted.
 */
public class Icons extends StyledTableCellRenderer {
    /**
     * Prefix for every name passed to the loaders; names are relative to it and use forward
     * slashes, as class path resource names do.
     */
    private static final String PATH = "com/welneria/internal/gui/icons/";

    /**
     * Each constant is one shared instance, created when the class initializes.
     */
    public static final SvgIcon ADD = loadSvgIcon("add.svg");
    public static final SvgIcon ADD_FILE = loadSvgIcon("add_file.svg");
    public static final SvgIcon ADD_FILES_ICON = loadSvgIcon("add_files.svg");
    public static final SvgIcon BACKWARD = loadSvgIcon("backward.svg");
    public static final SvgIcon BROWSE = loadSvgIcon("browse.svg");
    public static final SvgIcon COLORIZE = loadSvgIcon("colorize.svg");
    public static final SvgIcon COPY = loadSvgIcon("copy.svg");
    public static final SvgIcon DELETE = loadSvgIcon("delete.svg");
    public static final SvgIcon DIALOG_ICON = loadSvgIcon("dialog.svg");
    public static final SvgIcon DROP_DOWN = loadSvgIcon("drop_down.svg");
    public static final SvgIcon DUPLICATE = loadSvgIcon("duplicate.svg");
    public static final SvgIcon EDIT = loadSvgIcon("edit.svg");
    public static final SvgIcon ENABLE_ACTIONS = loadSvgIcon("enable_actions.svg");
    public static final SvgIcon ENTER_KEY = loadSvgIcon("enter_key.svg");
    public static final SvgIcon EVALUATE = loadSvgIcon("evaluate.svg");
    public static final SvgIcon FILE = loadSvgIcon("file.svg");
    public static final SvgIcon FOLDER = loadSvgIcon("folder.svg");
    public static final SvgIcon FOLDER_OPEN = loadSvgIcon("folder_open.svg");
    public static final SvgIcon FORWARD = loadSvgIcon("forward.svg");
    public static final SvgIcon HAMBURGER = loadSvgIcon("hamburger.svg");
    public static final SvgIcon HELP = loadSvgIcon("help.svg");
    public static final SvgIcon INPUT_ICON = loadSvgIcon("input.svg");
    public static final SvgIcon JDK_RELEASE = loadSvgIcon("jdk_release.svg");
    public static final SvgIcon KEY_ICON = loadSvgIcon("key.svg");
    public static final SvgIcon LIBRARY = loadSvgIcon("library.svg");
    public static final SvgIcon MOVE_DOWN = loadSvgIcon("move_down.svg");
    public static final SvgIcon MOVE_UP = loadSvgIcon("move_up.svg");
    public static final SvgIcon NEW = loadSvgIcon("new.svg");
    public static final SvgIcon NOT_FOUND = loadSvgIcon("not_found.svg");
    public static final SvgIcon PASSWORD_ICON = loadSvgIcon("password.svg");
    public static final SvgIcon PREVIOUS_ROOT = loadSvgIcon("previous_root.svg");
    public static final SvgIcon REGISTRY = loadSvgIcon("registry.svg");
    public static final SvgIcon REMOVE = loadSvgIcon("remove.svg");
    public static final SvgIcon RENAME = loadSvgIcon("rename.svg");
    public static final SvgIcon RESET_ROOT = loadSvgIcon("reset_root.svg");
    public static final SvgIcon SEARCH_ICON = loadSvgIcon("search.svg");
    public static final SvgIcon SET_ROOT = loadSvgIcon("set_root.svg");
    public static final SvgIcon SYNC = loadSvgIcon("sync.svg");
    public static final SvgIcon TIP = loadSvgIcon("tip.svg");
    public static final SvgIcon TOOLS_ICON = loadSvgIcon("tools.svg");
    public static final SvgIcon URL = loadSvgIcon("url.svg");
    public static final SvgIcon VARIABLES = loadSvgIcon("variables.svg");
    public static final SvgIcon WEB_LINK = loadSvgIcon("web_link.svg");
    /**
     * Aliases hold the same instances as their targets, so FOLDER == DIRECTORY is true and no file
     * is loaded twice.
     */
    public static final SvgIcon ADD_ICON = ADD;
    public static final SvgIcon CLOSED_FOLDER = FOLDER;
    public static final SvgIcon CLOSED_NODE = FOLDER;
    public static final SvgIcon DEFAULT_NODE = FILE;
    public static final SvgIcon DIRECTORY = FOLDER;
    public static final SvgIcon FOLDER_CLOSED = FOLDER;
    public static final SvgIcon FOLDER_ICON = FOLDER;
    public static final SvgIcon HELP_ICON = HELP;
    public static final SvgIcon OPEN_FOLDER = FOLDER_OPEN;
    public static final SvgIcon OPEN_NODE = FOLDER_OPEN;
    public static final SvgIcon TREE_CLOSED_ICON = FOLDER;
    public static final SvgIcon TREE_LEAF_ICON = FILE;
    public static final SvgIcon TREE_OPEN_ICON = FOLDER_OPEN;
    public static final SvgIcon URL_ICON = URL;
    public static final SvgIcon FILE_ASSOCIATION = FILE;
    public static final SvgIcon URL_HANDLER = URL;
    public static final SvgIcon WEBSITE_ICON = WEB_LINK;

    public static SvgIcon loadSvgIcon(String name) {
        return new SvgIcon(PATH + name);
    }

    /**
     * Creates a new SvgIcon on each call rather than returning the shared constant, so
     * getIcon("folder.svg") != FOLDER.
     */
    public static SvgIcon getIcon(String name) {
        return loadSvgIcon(name);
    }

    public static Icon2 getIcon(String name, int size) {
        return load(name, size);
    }

    /**
     * Square, at SvgIcon.SIZE for both sides.
     */
    public static Icon2 load(String name) {
        return load(name, SvgIcon.SIZE);
    }

    /**
     * Width and height both take size, so load("add.svg", 24) gives a 24 by 24 icon.
     */
    public static Icon2 load(String name, int size) {
        return new Icon2(PATH + name, size, size);
    }

    public static Icon2 loadSizedIcon(String name, int size) {
        return load(name, size);
    }

    /**
     * Set on the renderer, not per cell, so the same query is searched in every cell it renders
     * until replaced.
     */
    private SearchQuery quickSearchData;

    /** A null query removes the highlight. */
    public void setQuickSearchData(SearchQuery quickSearchData) {
        this.quickSearchData = quickSearchData;
    }

    /**
     * Hook for subclasses, empty by default; it runs after the base renderer sets text and style,
     * so text it sets is what the quick search examines.
     */
    protected void customizeRenderer(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The base call must come first, since it sets the text that the hook and the highlight
        // read.
        super.customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
        customizeRenderer(table, value, isSelected, hasFocus, row, column);
        if (quickSearchData != null && getText() != null) {
            // The range indexes into the text just rendered; e.g. a start of 1 and a length of 3
            // on "Folder" marks "old".
            QuickSearchMatcher.Range range = QuickSearchMatcher.search(getText(), quickSearchData, null);
            if (range.isMatched()) {
                // The match gets the quick-search background as an added style range; text without
                // a match gets no extra range.
                addStyleRange(new StyleRange(range.getStart(), range.getLength(), Font.PLAIN, null, IconColor.QUICK_SEARCH_BACKGROUND, 0));
            }
        }
    }
}
