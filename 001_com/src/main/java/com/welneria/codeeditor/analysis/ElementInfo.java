package com.welneria.codeeditor.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * The overloads of the method invoked at an offset, the one whose arguments match and the argument
 * the offset is in.
 */
public class ElementInfo implements Serializable {
    private final List<ParameterEntry> overloads;
    private final Integer initialSelection;
    private final Integer activeIndex;

    public ElementInfo(List<ParameterEntry> overloads, Integer initialSelection, Integer activeIndex) {
        this.overloads = overloads;
        this.initialSelection = initialSelection;
        this.activeIndex = activeIndex;
    }

    public List<ParameterEntry> getOverloads() {
        return overloads;
    }

    /**
     * The index of the overload whose arguments match, or null.
     */
    public Integer getInitialSelection() {
        return initialSelection;
    }

    /**
     * The index of the argument that the offset is in, or null.
     */
    public Integer getActiveIndex() {
        return activeIndex;
    }
}
