package com.install4j.config.beans;

import java.io.Serializable;

/**
 * How the properties of an action are shown on the property sheet of its screen: in an expandable
 * group with the given name.
 */
public class PromotionOptions implements Serializable {
    private boolean expandable;
    private String expandableName = "";

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public String getExpandableName() {
        return expandableName;
    }

    public void setExpandableName(String expandableName) {
        this.expandableName = expandableName == null ? "" : expandableName;
    }
}
