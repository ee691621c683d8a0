package com.welneria.internal.gui.edit;

import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.w.RedoAction;

import javax.swing.KeyStroke;

/**
 * Icon and key stroke that every redo action shows.
 */
public class RedoActionStyle {
    public static final SvgIcon ICON = RedoAction.ICON;
    public static final KeyStroke ACCELERATOR = RedoAction.SHORTCUT;
}
