/*
 * Builds a submenu of recent files from a RecentFilesHandler. Its items are rebuilt whenever the
 * menu is selected, and for every live instance when rebuildAll runs. Each item reopens its path
 * with the parameters the handler returns for it at click time, and the last item clears the list.
 */
package com.welneria.internal.gui.recent;

import com.welneria.internal.gui.Messages2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A submenu with the recently opened files, rebuilt each time it opens, and an entry that clears
 * the list.
 */
public class ReopenMenu {
    /**
     * Weak keys, so a menu no longer referenced elsewhere can be garbage collected and then drops
     * out of rebuildAll.
     */
    private static final Set<ReopenMenu> MENUS = Collections.newSetFromMap(new WeakHashMap<>());

    private final JMenu menu;
    private final RecentFilesHandler handler;

    public ReopenMenu(String title, RecentFilesHandler handler) {
        this.handler = handler;
        menu = new JMenu(title);
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                rebuild();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        rebuild();
        MENUS.add(this);
    }

    /**
     * Rebuilds every reopen menu, for example after a file was added to the recent list.
     */
    public static void rebuildAll() {
        // Loops over a copy, so changes to the set during the loop do not disturb it.
        for (ReopenMenu menu : new ArrayList<>(MENUS)) {
            menu.rebuild();
        }
    }

    private void rebuild() {
        menu.removeAll();
        int index = 1;
        for (String path : handler.getRecentFiles()) {
            // Only the first nine items get a number prefix and a mnemonic: the first shows as "1
            // name" with the digit key 1, and the tenth shows just its name. The tooltip carries
            // the full path.
            JMenuItem item = new JMenuItem((index < 10 ? index + " " : "") + new File(path).getName());
            item.setToolTipText(path);
            if (index < 10) {
                item.setMnemonic('0' + index);
            }
            item.addActionListener(e -> handler.openRecentFile(path, handler.getRecentFileParameters(path)));
            menu.add(item);
            index++;
        }
        if (menu.getItemCount() > 0) {
            menu.addSeparator();
        }
        JMenuItem clear = new JMenuItem(Messages2.getString("clear.list.action"));
        // Enabled only while the handler reports at least one file.
        clear.setEnabled(!handler.getRecentFiles().isEmpty());
        clear.addActionListener(e -> {
            handler.clearRecentFiles();
            rebuild();
        });
        menu.add(clear);
    }

    public void setEnabled(boolean enabled) {
        menu.setEnabled(enabled);
    }

    public void addTo(JMenu parent) {
        parent.add(menu);
    }
}
