package com.install4j.runtime.beans.formcomponents;

import java.text.DateFormat;
import java.text.Format;

/**
 * A text field for a date in one of the styles of {@link DateFormat}.
 */
public class DateTextfieldComponent extends FormattedTextfieldComponent {
    private int dateStyle = DateFormat.SHORT;

    public int getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(int dateStyle) {
        this.dateStyle = dateStyle;
    }

    @Override
    protected Format createFormat() {
        return DateFormat.getDateInstance(dateStyle);
    }
}
