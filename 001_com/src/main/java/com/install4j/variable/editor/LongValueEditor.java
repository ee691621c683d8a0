package com.install4j.variable.editor;

import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;

/**
 * Number editor for long values: 19 is the digit count of Long.MAX_VALUE, and isValidNumber
 * accepts every long, so only a failed parse in the formatter rejects input.
 */
public class LongValueEditor extends NumberValueEditor {
    public LongValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    protected int getMaxDigits() {
        return 19;
    }

    @Override
    protected boolean isValidNumber(long l) {
        return true;
    }
}
