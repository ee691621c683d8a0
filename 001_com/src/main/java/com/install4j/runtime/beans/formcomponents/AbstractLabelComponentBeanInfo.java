/*
 * Bean info base for label form components. It does not register label properties itself.
 * Subclasses call addLabelProperties to add an optional text property and widget style properties
 * in a category such as "Label" or "Leading Label". isFocusable decides whether the text
 * description includes mnemonic help. validateBean is empty and does not call the superclass.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.NotLocalized;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractLabelComponentBeanInfo extends SystemFormComponentBeanInfo implements BeanValidator {
    public static final String PROPERTY_LABEL_TEXT = "labelText";
    public static final String PROPERTY_LABEL_WIDGET_STYLE_ID = "labelWidgetStyleId";
    public static final String PROPERTY_LABEL_WIDGET_STYLE = "labelWidgetStyle";

    protected AbstractLabelComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose, Integer order,
                                             Class<? extends AbstractLabelComponent> beanClass) {
        super(formComponentName, typeId, typeVerbose, order, beanClass);
    }

    protected AbstractLabelComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose, Integer order,
                                             Class<? extends AbstractLabelComponent> beanClass, Class beanBindingClass) {
        super(formComponentName, typeId, typeVerbose, order, beanClass, beanBindingClass);
    }

    protected void addLabelProperties(@Nullable String labelSourceText, @Nullable String labelProperty, String labelWidgetStylePropertyId,
                                      String labelWidgetStyleProperty, boolean filterForIcon) {
        // A source of "Leading" gives "leading label" for the description text, and null gives
        // "label".
        String textLabelTypeName = (labelSourceText == null ? "" : labelSourceText.toLowerCase() + " ") + "label";
        // A null property name skips the text property, but the widget style properties are still
        // added.
        if (labelProperty != null) {
            // Mnemonic help is appended only for focusable labels, which is false unless a
            // subclass overrides isFocusable.
            addPropertyDescriptor(categoryLabel(Install4JPropertyDescriptor.create(labelProperty, getBeanClass(), "Text", "The text of the " + textLabelTypeName + ". Can be empty." +
                            (isFocusable() ? FormComponentUtil.getMnemonicHelp("label text", "form component") : "")),
                    labelSourceText));
        }
        BeanInfoUtil.addWidgetStyleProperties(this,
                "Label widget style", getLabelCategory(labelSourceText),
                property -> filterIconProperty(property, filterForIcon),
                labelWidgetStylePropertyId, labelWidgetStyleProperty);
    }

    /**
     * With filterForIcon set, iconTextGap and disabledForegroundColor are left out. Without it,
     * every widget style property is kept.
     */
    private boolean filterIconProperty(String property, boolean filterForIcon) {
        if (filterForIcon) {
            return !(property.equals("iconTextGap") || property.equals("disabledForegroundColor"));
        } else {
            return true;
        }
    }

    protected void addHyperlinkLabelProperties() {
        // Passes null as the category argument, unlike the label style properties, which use
        // getLabelCategory.
        BeanInfoUtil.addWidgetStyleProperties(this, "Hyperlink widget style", null);
    }

    protected boolean isFocusable() {
        return false;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
    }

    protected Install4JPropertyDescriptor categoryLabel(Install4JPropertyDescriptor pd, String labelSourceText) {
        pd.setPropertyCategory(getLabelCategory(labelSourceText));
        return pd;
    }

    @NotNull
    protected String getLabelCategory(@Nullable String labelSourceText) {
        // Unlike the description text, case is kept: "Leading" gives "Leading Label", and null
        // gives "Label".
        return (labelSourceText == null ? "" : labelSourceText + " ") + "Label";
    }

    /**
     * Null means no prefix, so label properties fall into the plain "Label" category.
     */
    protected String getLabelCategoryPrefix() {
        return null;
    }
}
