/*
 * Page that creates its normal and selected navigation icons once in the constructor, then builds
 * itself; getViewIcon and getIcon hand out the cached pair.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.Icon2;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class IconPage extends PagePanel {

    private Icon2 normalIcon;
    private Icon2 selectedIcon;

    public IconPage(MainFrame frame) {
        super(frame);
        // The icons are created during construction, so getIconName and getIconColor overrides run
        // before subclass fields are initialized and must not rely on them.
        normalIcon = createIcon(false);
        selectedIcon = createIcon(true);
        buildPage();
    }

    @NotNull
    protected abstract String getIconName(boolean selected);

    @NotNull
    protected abstract Color getIconColor();

    public final Icon2 getIcon(boolean active) {
        return active ? selectedIcon : normalIcon;
    }

    private Icon2 createIcon(boolean active) {
        // The active icon is 36x36 and tinted with getIconColor; the inactive one is 16x16 and
        // left untinted.
        int size = active ? 36 : 16;
        Icon2 ret = Dialogs.loadIcon(getIconName(active), size, size);
        return active ? ret.withColor(getIconColor()) : ret;
    }

    @Override
    public boolean isIconPage() {
        return true;
    }

    @Override
    public Icon getViewIcon(boolean active) {
        return getIcon(active);
    }

}
