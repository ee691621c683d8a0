// Stands in for com.jidesoft.editor.caret.CaretPosition of the commercial JIDE Code Editor (not served): a
// line and column, both from 0.
package com.jidesoft.editor.caret;

public class CaretPosition {
    public int line;
    public int column;

    public CaretPosition(int line, int column) {
        this.line = line;
        this.column = column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CaretPosition p && p.line == line && p.column == column;
    }

    @Override
    public int hashCode() {
        return line * 31 + column;
    }

    @Override
    public String toString() {
        return (line + 1) + ":" + (column + 1);
    }
}
