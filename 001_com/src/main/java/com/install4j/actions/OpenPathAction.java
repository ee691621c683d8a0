/*
 * Toolbar action that reveals a fixed file-system path, given at construction, through
 * Util.showPath; it shows an empty icon.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.api.Util;

import java.awt.event.ActionEvent;
import java.io.File;

public class OpenPathAction extends ToolBarAction {
    private File path;

    public OpenPathAction(String name, File path) {
        this.path = path;
        setLocalizedName(name);

        putValue(SMALL_ICON, BorderUtils.EMPTY_ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The stored File is turned into its path string here and is not checked for existence
        // first.
        Util.showPath(path.getPath());
    }
}
