/*
 * Marks a form screen bean info as a template. Its constructors flag the bean descriptor with
 * "formTemplate" = TRUE, and the short constructor defaults to the "Form templates" category with
 * a null sort key. The template icon replaces the form-screen icon unless hasTemplateIcon is
 * overridden to return false. On bean initialization, scrolling is turned off when a subclass
 * reports vertical filling.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.Dialogs;
import com.install4j.api.beaninfo.BeanInitializer;
import com.install4j.api.beans.Bean;
import com.install4j.config.actions.FormComponentsInitializer;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.welneria.internal.annotations.NullableArg;

import javax.swing.Icon;

public abstract class FormTemplateBeanInfo extends AbstractFormScreenBeanInfo implements BeanInitializer, FormComponentsInitializer {

    /**
     * Static, so it is already loaded when the superclass constructor calls the overridden icon
     * getters.
     */
    private static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("form_template.svg");

    protected FormTemplateBeanInfo(String displayName, @NullableArg String shortDescription, Class<? extends FormScreen> beanClass) {
        this(displayName, shortDescription, "Form templates", null, beanClass);
    }

    protected FormTemplateBeanInfo(String displayName, @NullableArg String shortDescription, String category, Integer sortKey, Class<? extends FormScreen> beanClass) {
        super(displayName, shortDescription, category, sortKey, beanClass);
        // Set after super() returns, so the flag is absent while AbstractFormScreenBeanInfo's
        // constructor is still running.
        getBeanDescriptor().setValue("formTemplate", Boolean.TRUE);
    }

    @Override
    protected Icon getSmallIcon() {
        if (hasTemplateIcon()) {
            return ICON.small();
        } else {
            return super.getSmallIcon();
        }
    }

    @Override
    protected Icon getLargeIcon() {
        if (hasTemplateIcon()) {
            return ICON.large();
        } else {
            return super.getLargeIcon();
        }
    }

    protected boolean hasTemplateIcon() {
        return true;
    }

    @Override
    public void initializeBean(Bean bean) {
        // With the default isFillVertical returning false, this method changes nothing. A subclass
        // that returns true gets new beans with scrolling disabled.
        if (isFillVertical()) {
            ((FormScreen)bean).setScrollable(false);
        }
    }

    protected boolean isFillVertical() {
        return false;
    }
}
