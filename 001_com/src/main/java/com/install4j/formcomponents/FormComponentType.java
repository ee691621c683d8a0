/*
 * Form-specific components panel that reports the form label and the name "Form" and turns
 * component support on. It keeps its dialogs in one static map shared by all instances.
 */
package com.install4j.formcomponents;

import com.install4j.config.beans.ConfigType;
import com.install4j.ui.MainFrame;

import java.util.WeakHashMap;

public class FormComponentType extends FormComponentsPanel {
    /**
     * With weak keys, a dialog entry can go away once nothing else refers to its main frame.
     */
    private static WeakHashMap<MainFrame, FormComponentsDialog> cache = new WeakHashMap<>();

    public FormComponentType(FormComponentHost context) {
        super(context);
    }

    @Override
    public String getComponentTitle() {
        return ConfigType.FORM_COMPONENT.getLabelFor(null);
    }

    @Override
    protected String getComponentName() {
        return "Form";
    }

    @Override
    protected boolean supportsComponents() {
        return true;
    }

    @Override
    protected WeakHashMap<MainFrame, FormComponentsDialog> getDialogsByFrame() {
        return cache;
    }
}
