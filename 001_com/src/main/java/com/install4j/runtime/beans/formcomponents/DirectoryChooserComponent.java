package com.install4j.runtime.beans.formcomponents;

/**
 * A text field for a directory, optionally empty or required to exist.
 */
public class DirectoryChooserComponent extends AbstractFileChooserComponent {
    private boolean allowEmpty;
    private boolean mustExist;

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public boolean isMustExist() {
        return mustExist;
    }

    public void setMustExist(boolean mustExist) {
        this.mustExist = mustExist;
    }
}
