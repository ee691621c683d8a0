package com.install4j.propertyeditor;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Font;

/**
 * Renders a property that is entered as text instead of through its editor: the text, marked as
 * text mode.
 */
public class TextModeCellRenderer extends StyledValueRenderer {

    public TextModeCellRenderer() {
        super(ConverterContext.DEFAULT_CONTEXT);
    }

    @Override
    protected void appendValue(Object value, StyledLabelBuilder builder) {
        builder.add("  (text)", Font.ITALIC, Color.GRAY);
    }
}
