package com.welneria.internal.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

import com.welneria.internal.util.IconMode;

/**
 * Lets the user choose the icon mode (large with text, large, small) of the tool bar buttons of
 * one button group tag (the context name), from a menu or the tool bar's context menu. The mode
 * is stored by the subclass.
 */
public abstract class IconModeSelector implements ToolBarConfigurator, ActionListener {

    protected abstract void setIconMode(IconMode iconMode);

    protected abstract IconMode getIconMode();

    /** The button group tag of the tool bar actions the mode applies to. */
    protected abstract String getContextName();

    /** Applies the stored mode and adds the choice to the tool bar's context menu. */
    public void attachTo(JToolBar toolBar) {
        applyIconMode(getIconMode());
        toolBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu popup = new JPopupMenu();
                    addItems(popup);
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    @Override
    public void populateMenu(JMenu menu) {
        addItems(menu.getPopupMenu());
    }

    private void addItems(JPopupMenu menu) {
        ButtonGroup group = new ButtonGroup();
        IconMode current = getIconMode();
        for (IconMode mode : IconMode.values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.toString(), mode == current);
            item.setActionCommand(mode.name());
            item.addActionListener(this);
            group.add(item);
            menu.add(item);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        IconMode mode = IconMode.valueOf(e.getActionCommand());
        setIconMode(mode);
        applyIconMode(mode);
    }

    private void applyIconMode(IconMode mode) {
        if (mode != null) {
            ToolBarAction.setIconMode(getContextName(), mode);
            ToolBarAction.updateAllButtons(getContextName());
        }
    }
}
