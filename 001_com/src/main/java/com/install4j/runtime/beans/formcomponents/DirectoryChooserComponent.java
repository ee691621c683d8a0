/*
 * Holds the settings of a directory text field as plain bean properties: a description, a standard
 * directory name, and the flags allowEmpty, mustExist, onlyWritable and nextOnEnter.
 */
package com.install4j.runtime.beans.formcomponents;

/**
 * A text field for a directory, optionally empty or required to exist.
 */
public class DirectoryChooserComponent extends AbstractFileChooserComponent {
    private String directoryDescription = "";
    private boolean nextOnEnter;
    private boolean onlyWritable;
    private String standardDirectoryName = "";
    /**
     * allowEmpty and mustExist match the property names that DirectorySelectorUtil adds
     * descriptors for. All flags start false.
     */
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

    public String getDirectoryDescription() {
        // Resolved on each call; both text properties keep raw text in their fields.
        return replaceVariables(directoryDescription);
    }

    public void setDirectoryDescription(String directoryDescription) {
        this.directoryDescription = directoryDescription;
    }

    public boolean isNextOnEnter() {
        return nextOnEnter;
    }

    public void setNextOnEnter(boolean nextOnEnter) {
        this.nextOnEnter = nextOnEnter;
    }

    public boolean isOnlyWritable() {
        return onlyWritable;
    }

    public void setOnlyWritable(boolean onlyWritable) {
        this.onlyWritable = onlyWritable;
    }

    public String getStandardDirectoryName() {
        // Uses the same variable replacement as the description.
        return replaceVariables(standardDirectoryName);
    }

    public void setStandardDirectoryName(String standardDirectoryName) {
        this.standardDirectoryName = standardDirectoryName;
    }
}
