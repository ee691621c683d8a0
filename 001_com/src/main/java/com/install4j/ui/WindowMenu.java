/*
 * Window menu that lists every open main frame and offers commands to cycle between them. Its
 * first items are the two cycle actions, and their count is stored as baseItemCount. Each time the
 * menu is selected, everything after them is removed and rebuilt from WindowStack, with this
 * menu's own frame shown as selected. The cycle actions start disabled until setCycleEnabled turns
 * them on.
 */
package com.install4j.ui;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BaseMenu;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.install4j.Dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WindowMenu extends BaseMenu {
    /**
     * Read once from a system property when the class loads. Integer.getInteger returns 60 when
     * the property is unset or is not a valid integer.
     */
    public static final Integer maxFileLength = Integer.getInteger("install4j.windowListMaxFileLength", 60);

    private WindowMenu.CycleWindowAction nextAction;
    private WindowMenu.CycleWindowAction previousAction;
    /**
     * Number of fixed items at the top of the popup. Rebuilt entries always start at this index.
     */
    private int baseItemCount;
    private MainFrame project;

    public WindowMenu(MainFrame project) {
        super("Window");
        this.project = project;
        nextAction = new WindowMenu.CycleWindowAction("Cycle To Next Window");
        previousAction = new WindowMenu.CycleWindowAction("Cycle To Previous Window");
        // Must come after both actions exist; the owner enables them when cycling becomes
        // possible.
        setCycleEnabled(false);
        setMnemonic('W');
        // Shortcut modifier plus F2 selects the previous window, and shortcut modifier plus F3
        // selects the next.
        add(previousAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, GuiConstants.SHORTCUT_MASK));
        add(nextAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, GuiConstants.SHORTCUT_MASK));
        // Counts everything added so far, so it must be read after the fixed items and before any
        // window entry is added.
        baseItemCount = getPopupMenu().getComponentCount();

        final WindowListPopupListener popupListener = new WindowListPopupListener();
        getPopupMenu().addPopupMenuListener(popupListener);
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // menuSelected fires before the popup is shown, so the entries reflect the windows
                // that are open at that moment.
                popupListener.rebuildWindowList();
            }

            @Override
            public void menuDeselected(MenuEvent e) {

            }

            @Override
            public void menuCanceled(MenuEvent e) {

            }
        });
    }

    public void setCycleEnabled(boolean enabled) {
        nextAction.setEnabled(enabled);
        previousAction.setEnabled(enabled);
    }

    /**
     * Its popup callbacks are empty. Only rebuildWindowList does any work, and it is called from
     * the menu listener.
     */
    private class WindowListPopupListener implements  PopupMenuListener {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {

        }

        public void rebuildWindowList() {
            JPopupMenu popupMenu = getPopupMenu();
            // Removing from the end down to baseItemCount keeps the indices valid and drops the
            // old separator and window entries. For example, with 2 base items and 5 components,
            // indices 4, 3 and 2 are removed.
            for (int i = popupMenu.getComponentCount() - 1; i >= baseItemCount; i--) {
                popupMenu.remove(i);
            }
            // Added again on every rebuild because the loop above removed the previous separator.
            addSeparator();
            List<MainFrame> windowList = WindowStack.getWindows();
            for (MainFrame window : windowList) {
                WindowSelectAction action = new WindowSelectAction(window);
                JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(action);
                // Identity comparison marks only this menu's own frame. The radio items are in no
                // ButtonGroup, so selection is set only here.
                menuItem.setSelected(window == project);
                add(menuItem);
            }
        }
    }

    private class CycleWindowAction extends AbstractAction {
        private CycleWindowAction(String s) {
            super(s, BorderUtils.DEFAULT_ICON);
        }

        /**
         * Invoked when an action occurs.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // One class serves both directions, and the two instances are told apart by identity
            // against the two fields.
            if (this == previousAction) {
                WindowStack.activateNeighbour(false, project);
            } else if (this == nextAction) {
                WindowStack.activateNeighbour(true, project);
            }
        }
    }

    private static class WindowSelectAction extends AbstractAction {
        /**
         * Loaded once and shared by every window entry.
         */
        public static final Icon icon = Dialogs.loadIcon("window.svg");

        private MainFrame window;

        private WindowSelectAction(MainFrame window) {
            // The label is taken when the menu is rebuilt, so later title changes appear only
            // after the next rebuild.
            super(window.getTitleWithPath());
            putValue(SMALL_ICON, icon);
            this.window = window;
        }

        /**
         * Invoked when an action occurs.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // The cast requires each listed MainFrame to be a BaseFrame at run time.
            WindowStack.bringToFront((BaseFrame) window);
        }
    }
}
