package com.welneria.codeeditor.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * The overloads of the method invoked at an offset, and the one whose arguments match, or null.
 */
public class ElementInfo implements Serializable {
    private final List<ParameterEntry> overloads;
    private final ParameterEntry initialSelection;

    public ElementInfo(List<ParameterEntry> overloads, ParameterEntry initialSelection) {
        this.overloads = overloads;
        this.initialSelection = initialSelection;
    }

    public List<ParameterEntry> getOverloads() {
        return overloads;
    }

    public ParameterEntry getInitialSelection() {
        return initialSelection;
    }
}
