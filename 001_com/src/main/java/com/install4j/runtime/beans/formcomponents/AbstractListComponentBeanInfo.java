/*
 * Bean info base for list-style form components. It registers a variable binding and the list
 * entries, initially selected index and fill-horizontal properties in a category named by
 * getListTypeVerbose. It also adds a selection change script in the user input category. The
 * abstract hooks are called while this constructor runs, before subclass constructor bodies, so
 * their results must not depend on subclass fields. Validation adds the variable check and a
 * non-empty entries check to the inherited checks.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.NotLocalized;

public abstract class AbstractListComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {
    private static final String PROPERTY_INITIALLY_SELECTED_INDEX = "initiallySelectedIndex";
    private static final String PROPERTY_LIST_ENTRIES = "listEntries";
    private static final String PROPERTY_FILL_HORIZONTAL = "fillHorizontal";
    private static final String PROPERTY_SELECTION_CHANGED_SCRIPT = "selectionChangedScript";

    protected AbstractListComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose, Integer order,
                                            Class<? extends AbstractListComponent> beanClass) {
        super(formComponentName, typeId, typeVerbose, order, beanClass);

        // The subclass decides the extra help text and the value class of the bound variable.
        FormComponentUtil.addVariableDescriptor(this, getAdditionalVariableText(), getVariableValueClass());
        addPropertyDescriptor(categoryList(Install4JPropertyDescriptor.create(PROPERTY_LIST_ENTRIES, getBeanClass(),
                getListTypeVerbose() + " entries", "The items in the " + getListTypeVerbose().toLowerCase() +
                        "." + BeanInfoUtil.getStringArrayHelp("items"), "item")));
        // The description points to the bound variable as the way to set the index at runtime, by
        // assigning it a java.lang.Integer before the screen is shown.
        addPropertyDescriptor(categoryList(Install4JPropertyDescriptor.create(PROPERTY_INITIALLY_SELECTED_INDEX, getBeanClass(),
                "Initially selected index",
                "The zero-based index of the initially selected item in the " + getListTypeVerbose().toLowerCase() + "." +
                        "If you would like to compute this value at runtime, please set the bound variable to a <tt>java.lang.Integer</tt> value before this screen is shown.")));
        addPropertyDescriptor(categoryList(Install4JPropertyDescriptor.create(PROPERTY_FILL_HORIZONTAL, getBeanClass(),
                "Fill horizontal space", "If set, the " + getListTypeVerbose().toLowerCase() + " will fill all the available horizontal space, " +
                        "otherwise it will be as wide as required for the widest item.")));
        // The script returns void and receives the form environment, the selected item and its
        // index as an Integer.
        addPropertyDescriptor(FormComponentUtil.categoryUserInput(
                        ScriptPropertyDescriptor.create(PROPERTY_SELECTION_CHANGED_SCRIPT, getBeanClass(), "Selection change script",
                                "A script that is executed when the selection is changed by the user. This script is only required" +
                                        " for advanced customizations of the form screen. The return type is <tt>void</tt>.",
                                void.class,
                                new ScriptParameter("formEnvironment", FormEnvironment.class),
                                new ScriptParameter("selectedItem", Object.class),
                                new ScriptParameter("selectedIndex", Integer.class)))
        );
    }

    protected abstract String getListTypeVerbose();

    protected abstract String getAdditionalVariableText();

    protected abstract Class getVariableValueClass();

    /**
     * Groups a descriptor under the list type's name, so all list settings share one category.
     */
    protected Install4JPropertyDescriptor categoryList(Install4JPropertyDescriptor pd) {
        pd.setPropertyCategory(getListTypeVerbose());
        return pd;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Inherited checks run first, then the variable binding, then the requirement that at
        // least one entry exists.
        super.validateBean(bean);
        FormComponentUtil.validateVariable(bean, this);
        checkNotEmpty(PROPERTY_LIST_ENTRIES, bean);
    }
}
