package com.welneria.internal.gui;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A button that opens a popup menu below itself. A small arrow in the lower right corner shows
 * that it has a menu. Subclasses may build the menu each time in createPopupMenu.
 */
public class MenuButton extends JButton {
    private final JPopupMenu popupMenu;

    public MenuButton(Icon icon, JPopupMenu popupMenu) {
        this(null, icon, popupMenu);
    }

    public MenuButton(String text, Icon icon, JPopupMenu popupMenu) {
        super(text, icon);
        this.popupMenu = popupMenu;
        addActionListener(e -> showPopup());
    }

    /** The menu to show; by default the one given to the constructor. */
    protected JPopupMenu createPopupMenu() {
        return popupMenu;
    }

    /** Builds the menu once; subclasses call it when their fields are set. */
    protected void initMenu() {
        createPopupMenu();
    }

    /** Brings the items of the menu up to date before it is shown; subclasses with changing items override it. */
    protected void updateMenuItems() {
    }

    protected boolean isArrowShown() {
        return true;
    }

    private void showPopup() {
        JPopupMenu menu = createPopupMenu();
        if (menu != null) {
            updateMenuItems();
            menu.show(this, 0, getHeight());
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (isArrowShown()) {
            Insets insets = getInsets();
            int size = UIScale.scale(3);
            int x = getWidth() - insets.right - size * 2;
            int y = getHeight() - insets.bottom - size;
            g.setColor(isEnabled() ? getForeground() : UIManager.getColor("Button.disabledText"));
            g.fillPolygon(new int[]{x, x + size * 2, x + size}, new int[]{y - size, y - size, y}, 3);
        }
    }
}
