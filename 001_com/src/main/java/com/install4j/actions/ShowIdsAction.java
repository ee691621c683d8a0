/*
 * Toggle action for showing element IDs in the project, bound to Shift plus the menu shortcut key
 * and K. Clicking flips the global show-IDs setting. The action registers as an ID change listener
 * on the global settings, so its selected state follows the setting whatever changes it. It also
 * syncs once at construction.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.config.GlobalSettings;
import com.install4j.config.IdChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ShowIdsAction extends ToolBarAction implements IdChangeListener {
    private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_K, GuiConstants.MENU_SHORTCUT_MASK | InputEvent.SHIFT_DOWN_MASK);
    public static final SvgIcon ID_ICON = Dialogs.loadSvgIcon("id.svg");

    /**
     * Timestamp of the last handled event; it starts at 0.
     */
    private long lastEventWhen;

    public ShowIdsAction() {
        setLocalizedName("Show IDs");
        putValue(Action.SHORT_DESCRIPTION, "Show all IDs in the project");
        ID_ICON.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR);
        putValue("toolbarText", new String[]{"Show", "IDs"});

        GlobalSettings.getInstance().addIdChangeListener(this);

        // Initial sync, since no change notification has arrived yet.
        idDisplaySettingChanged();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // the same event may be delivered more than once, toggle only once per event time
        if (lastEventWhen == e.getWhen()) {
            // Example: two deliveries both carrying when=1700 flip the setting once, not twice,
            // which would leave it unchanged.
            return;
        }
        lastEventWhen = e.getWhen();
        // Only the global setting is flipped here; the selected state is set in
        // idDisplaySettingChanged.
        GlobalSettings.getInstance().toggleShowIds();
    }

    @Override
    public void idDisplaySettingChanged() {
        // Reads the current value instead of inverting the previous state, so repeated
        // notifications cannot drift out of step.
        setSelected(GlobalSettings.getInstance().isShowIds());
    }

}
