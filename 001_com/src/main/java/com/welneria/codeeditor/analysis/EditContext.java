/*
 * Immutable half-open source range built through the create factory. Offset is another name for
 * start, and length is end minus start, so create(5, 9) has offset 5 and length 4.
 */
package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * A range of the source, from start (inclusive) to end (exclusive).
 */
public class EditContext implements Serializable {
    private final int start;
    private final int end;

    private EditContext(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static EditContext create(int start, int end) {
        return new EditContext(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return start;
    }

    public int getLength() {
        // Start and end are not compared, so a range whose end is before its start gives a
        // negative length.
        return end - start;
    }
}
