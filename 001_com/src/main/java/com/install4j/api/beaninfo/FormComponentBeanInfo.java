/*
 * Bean info base for form components. The two shorter constructors delegate to the full one with
 * horizontal set to false. The full constructor always passes true for multiple instances and
 * false for installed files required up to Install4JBeanInfo.
 */
package com.install4j.api.beaninfo;

import com.install4j.api.formcomponents.FormComponent;

/**
 * Bean info of a form component. Horizontal components can be placed in horizontal groups.
 */
public class FormComponentBeanInfo extends Install4JBeanInfo {

    protected FormComponentBeanInfo(String displayName, String shortDescription, String category, Integer sortKey, Class<? extends FormComponent> beanClass) {
        this(displayName, shortDescription, category, false, sortKey, beanClass, null);
    }

    protected FormComponentBeanInfo(String displayName, String shortDescription, String category, Integer sortKey, Class<? extends FormComponent> beanClass, Class customizerClass) {
        this(displayName, shortDescription, category, false, sortKey, beanClass, customizerClass);
    }

    protected FormComponentBeanInfo(String displayName, String shortDescription, String category, boolean horizontal, Integer sortKey, Class<? extends FormComponent> beanClass, Class customizerClass) {
        super(displayName, shortDescription, category, true, false, sortKey, beanClass, customizerClass);
        // The superclass constructor has already created the descriptor, so it is non-null here;
        // the flag is stored as a Boolean.
        getBeanDescriptor().setValue("horizontal", horizontal);
    }
}
