/*
 * Describes a formatted text field whose value is a java.util.Date stored in a variable. The
 * constructor registers a date type plus separate date and time display styles in the Format
 * category. It also registers an initial date value. An enumeration mapper, keyed by the
 * "defaultEnumContext" context, turns the int style values into readable choices. The inherited
 * initial-text handling is turned off because the start value is a date, not text.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.EnumerationMapEntry;
import com.install4j.api.beaninfo.EnumerationMapper;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;

import java.text.DateFormat;
import java.util.Date;

@BeanInfo
public class DateTextfieldComponentBeanInfo extends FormattedTextfieldComponentBeanInfo {
    /**
     * This is the bean class whose properties the descriptors below refer to by name.
     */
    private static final Class<DateTextfieldComponent> BEAN_CLASS = DateTextfieldComponent.class;

    private static final String PROPERTY_DATE_TYPE = "dateType";
    private static final String PROPERTY_DATE_STYLE = "dateStyle";
    private static final String PROPERTY_TIME_STYLE = "timeStyle";
    private static final String PROPERTY_INITIAL_VALUE = "initialValue";

    /**
     * Passes a null version to the superclass.
     */
    public DateTextfieldComponentBeanInfo() {
        super("Text field with date format", "A text field with an optional leading label and a date format. The user " +
                "input (a <tt>java.util.Date</tt>) is saved to a variable.", null, BEAN_CLASS);
        addPropertyDescriptor(categoryFormat(Install4JPropertyDescriptor.create(PROPERTY_DATE_TYPE, getBeanClass(), "Date format",
                "The date format specifies the components of the date that should be editable. The available options are date, time or date and time.")));
        // The "defaultEnumContext" context links this property and timeStyle to the enumeration
        // mapper registered below, so both show the Short to Full choices instead of raw ints.
        addPropertyDescriptor(categoryFormat(Install4JPropertyDescriptor.create(PROPERTY_DATE_STYLE, getBeanClass(), "Date display style", "The date display style specifies the verbosity of the date component.", "defaultEnumContext")));
        addPropertyDescriptor(categoryFormat(Install4JPropertyDescriptor.create(PROPERTY_TIME_STYLE, getBeanClass(), "Time display style", "The time display style specifies the verbosity of the time component.", "defaultEnumContext")));
        // The "dateTime" context marks this initial value as a date and time value, unlike the
        // text-based initial value of other text fields.
        addPropertyDescriptor(categoryFormat(Install4JPropertyDescriptor.create(PROPERTY_INITIAL_VALUE, getBeanClass(), "Initial value", "The initial date in the text field.", "dateTime")));

        // The mapper applies to int values only within its context; other int properties of this
        // bean info are left alone.
        BeanInfoUtil.addEnumerationMapper(new EnumerationMapper() {
            @Override
            public Class getEnumerationClass() {
                return int.class;
            }

            @Override
            public EnumerationMapEntry[] getEnumerationMapEntries() {
                // The values are DateFormat's SHORT, MEDIUM, LONG and FULL style constants, so a
                // chosen display name stores the matching int that DateFormat expects.
                return new EnumerationMapEntry[] {
                        new EnumerationMapEntry("Short", DateFormat.SHORT),
                        new EnumerationMapEntry("Medium", DateFormat.MEDIUM),
                        new EnumerationMapEntry("Long", DateFormat.LONG),
                        new EnumerationMapEntry("Full", DateFormat.FULL)
                };
            }

            @Override
            public String getContext() {
                return "defaultEnumContext";
            }
        }, this);
    }

    /**
     * Returns false to say this component has no initial text; its starting content comes from the
     * initialValue date property instead.
     */
    @Override
    protected boolean hasInitialText() {
        return false;
    }

    /**
     * The variable that receives the user input holds a Date.
     */
    @Override
    protected Class getVariableValueClass() {
        return Date.class;
    }
}
