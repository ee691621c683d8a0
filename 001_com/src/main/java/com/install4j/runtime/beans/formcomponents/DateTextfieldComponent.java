/*
 * Holds the style, type and initial value of a date field and supplies the format for it.
 */
package com.install4j.runtime.beans.formcomponents;

import java.text.DateFormat;
import java.text.Format;

/**
 * A text field for a date in one of the styles of {@link DateFormat}.
 */
public class DateTextfieldComponent extends FormattedTextfieldComponent {
    private String dateType = "";
    private String initialValue = "";
    /**
     * Zero by default, which is the value of DateFormat.FULL.
     */
    private int timeStyle;
    private int dateStyle = DateFormat.SHORT;

    public int getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(int dateStyle) {
        this.dateStyle = dateStyle;
    }

    @Override
    protected Format createFormat() {
        // Returns a new date-only format for the default locale on each call, built from
        // dateStyle.
        return DateFormat.getDateInstance(dateStyle);
    }

    public String getDateType() {
        return replaceVariables(dateType);
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getInitialValue() {
        // Variables are replaced on each call, not when the value is set.
        return replaceVariables(initialValue);
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }

    public int getTimeStyle() {
        return timeStyle;
    }

    public void setTimeStyle(int timeStyle) {
        this.timeStyle = timeStyle;
    }
}
