package com.install4j.variable.editor;

import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;

/**
 * Number editor for int values: the field allows up to 10 digits, and isValidNumber then rejects
 * values outside the int range, so "3000000000" parses as a long but fails because it exceeds
 * 2147483647.
 */
public class IntegerValueEditor extends NumberValueEditor {
    public IntegerValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    protected int getMaxDigits() {
        return 10;
    }

    @Override
    protected boolean isValidNumber(long l) {
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE;
    }
}
