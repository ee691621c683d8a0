package com.welneria.internal.gui;

/**
 * Icons of the code editor's find and help actions.
 */
public class GuiIcons {
    public static final SvgIcon FIND_ICON = Icons.loadSvgIcon("find.svg");
    public static final SvgIcon HELP_ICON = Icons.HELP;
}
