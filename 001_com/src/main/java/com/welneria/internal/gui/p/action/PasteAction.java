/*
 * Toolbar action that makes a FileSelector read from the clipboard. Its tooltip text is asked from
 * the target selector itself, so it varies with the target.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.selector2.FileSelector;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class PasteAction extends ItemAction<FileSelector> {

    /**
     * Loaded once per class and shared by every PasteAction instance; this action sets no
     * accelerator.
     */
    private static final SvgIcon ICON = Icons.loadSvgIcon("copy.svg");

    public PasteAction(FileSelector target) {
        super(target);
        setLocalizedName(Messages2.getString("copy.from.clipboard.action"));
        putValue(Action.SHORT_DESCRIPTION, target.getPasteDescription());
        ICON.applyTo(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getTarget().pasteFromClipboard();
    }

}
