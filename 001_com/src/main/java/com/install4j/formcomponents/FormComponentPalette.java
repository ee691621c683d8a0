/*
 * Chooser dialog listing the available form components. It uses FORM_COMPONENT as its config type,
 * the suffix "form component" and a header text, and it renders entries with small
 * FormComponentItem icons.
 */
package com.install4j.formcomponents;

import com.install4j.beans.chooser.BeanTreeDialog;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.config.beans.ConfigType;

import org.jetbrains.annotations.Nls;

public class FormComponentPalette extends BeanTreeDialog {

    public static final String BEANINFO_PATH = "/com/install4j/gui/views/installer/beaninfos/formcomponents.mf";

    public FormComponentPalette(ElementEditorPanel editorPanel, String title) {
        // The two null arguments are passed through to BeanTreeDialog unchanged.
        super(editorPanel, ConfigType.FORM_COMPONENT, null, null, title);
    }

    @Override
    protected String getSelectedLabel() {
        return BEANINFO_PATH;
    }

    @Override
    protected String getItemSuffix() {
        return "form component";
    }

    @Nls
    @Override
    protected String getHeaderText() {
        return "Available form components:";
    }

    @Override
    protected ConfigItemRenderer collectSelectedValues() {
        // Creates a new renderer on each call, with large set to false and this dialog as the
        // ShowIdsOption.
        return new FormComponentItem(false, this);
    }
}
