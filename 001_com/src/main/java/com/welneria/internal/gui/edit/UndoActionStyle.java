package com.welneria.internal.gui.edit;

import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.w.UndoAction;

import javax.swing.KeyStroke;

/**
 * Icon and key stroke that every undo action shows.
 */
public class UndoActionStyle {
    public static final SvgIcon ICON = UndoAction.ICON;
    public static final KeyStroke ACCELERATOR = UndoAction.SHORTCUT;
}
