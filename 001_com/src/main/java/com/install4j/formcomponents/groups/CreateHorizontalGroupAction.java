/*
 * Action labelled for creating a horizontal group from the selection, with the horizontal group
 * icon and a shortcut. CreateGroupAction does the work and takes the group type from
 * getSelectedItem.
 */
package com.install4j.formcomponents.groups;

import com.install4j.api.formcomponents.GroupType;
import com.install4j.runtime.beans.groups.HorizontalFormComponentGroupBeanInfo;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.editor.beans.actions.CreateGroupAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class CreateHorizontalGroupAction extends CreateGroupAction {
    /**
     * Alt+Shift+H. Adding the two masks gives the same value as OR-ing them, since they are
     * separate bits.
     */
    private static final KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK);

    public CreateHorizontalGroupAction(BeanTreeTableSelector selFromModel) {
        super(selFromModel);
        setLocalizedName("Create Horizontal Group From Selection");
        putValue(SMALL_ICON, HorizontalFormComponentGroupBeanInfo.ICON.small());
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    @Override
    protected Object getSelectedItem() {
        return GroupType.HORIZONTAL;
    }
}
