/*
 * Configures the chooser dialog for actions. It passes ACTION as the config type, together with
 * the given sequence and preselected classes, and overrides the hooks to supply the actions
 * bean-info resource path, the "action" suffix, and the header text. The renderer is a non-compact
 * ActionBeanIcons, with the dialog itself as its ShowIdsOption.
 */
package com.install4j.actionbeans;

import com.install4j.beans.chooser.BeanTreeDialog;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;

import org.jetbrains.annotations.Nls;

public class ActionsBeanInfo extends BeanTreeDialog {
    public static final String ACTIONS_BEANINFO_PATH = "/com/install4j/gui/views/installer/beaninfos/actions.mf";

    public ActionsBeanInfo(ElementEditorPanel elementEditorPanel, BeanMode screenSequence, Class[] preSelectionClasses) {
        super(elementEditorPanel, ConfigType.ACTION, screenSequence, preSelectionClasses, null);
    }

    @Override
    protected String getSelectedLabel() {
        return ACTIONS_BEANINFO_PATH;
    }

    @Override
    protected String getItemSuffix() {
        return "action";
    }

    @Override
    @Nls
    protected String getHeaderText() {
        return "Available actions:";
    }

    @Override
    protected ConfigItemRenderer collectSelectedValues() {
        return new ActionBeanIcons(false, this);
    }
}
