/*
 * Base of form component groups. It holds the group's anchor, insets and visibility script, and
 * makes each subclass name its own group type.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.Anchor;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.formcomponents.GroupType;

import java.awt.Insets;

/**
 * A group of form components that is laid out together.
 */
public abstract class FormComponentGroup extends Group {
    /**
     * Defaults to NORTHWEST, while the insets and the visibility script default to null.
     */
    private Anchor anchor = Anchor.NORTHWEST;
    private Insets insets;
    private ScriptProperty visibilityScript;
    /**
     * Each concrete group returns a fixed GroupType, such as HORIZONTAL, SINGLE_TAB or
     * TABBED_PANE.
     */
    public abstract GroupType getGroupType();

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public ScriptProperty getVisibilityScript() {
        return visibilityScript;
    }

    public void setVisibilityScript(ScriptProperty visibilityScript) {
        this.visibilityScript = visibilityScript;
    }
}
