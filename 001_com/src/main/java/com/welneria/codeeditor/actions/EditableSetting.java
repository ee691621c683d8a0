package com.welneria.codeeditor.actions;

import com.welneria.internal.chooser.Named;

/**
 * A named setting with id, key, label and title that can be enabled or disabled and reports its
 * parent.
 */
public interface EditableSetting extends Named {

    String getId();

    String getLabel();

    void setLabel(String label);

    String getTitle();

    void setTitle(String title);

    String getKey();

    void setKey(String key);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    EditableSetting getParent();
}
