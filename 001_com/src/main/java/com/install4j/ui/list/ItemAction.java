/*
 * Builds a toolbar action from an icon, a localized name, a tooltip, an accelerator key and a
 * component name stored under the "componentName" key; subclasses supply actionPerformed.
 */
package com.install4j.ui.list;

import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;

import javax.swing.KeyStroke;

public abstract class ItemAction extends ToolBarAction {
    public ItemAction(SvgIcon icon, String name, String shortDescription, KeyStroke stroke, String componentName) {
        setLocalizedName(name);
        putValue(SHORT_DESCRIPTION, shortDescription);
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, stroke);
        putValue("componentName", componentName);
    }

}
