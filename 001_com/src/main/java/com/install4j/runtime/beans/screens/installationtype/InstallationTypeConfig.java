/*
 * Plain data holder for one installation type. It stores the type's id, name, description, display
 * flags and how components are selected. getDisplayedId is the only method that computes a value.
 */
package com.install4j.runtime.beans.screens.installationtype;

import java.util.ArrayList;
import java.util.List;

/**
 * An installation type of the installation type screen: its name and description and which
 * components it selects. The customized id, if set, replaces the generated id for references.
 */
public class InstallationTypeConfig {
    private String id = "";
    /**
     * Empty by default, which leaves getDisplayedId returning id.
     */
    private String customizedId = "";
    private String name = "";
    private String description = "";
    /**
     * Only displayDescription starts true; hideHelpButton and userCanCustomize start false.
     */
    private boolean displayDescription = true;
    private boolean hideHelpButton;
    private boolean userCanCustomize;
    /**
     * Defaults to ALL.
     */
    private ComponentsSelectionType componentsSelectionType = ComponentsSelectionType.ALL;
    private List<String> selectedComponentIds = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomizedId() {
        return customizedId;
    }

    public void setCustomizedId(String customizedId) {
        this.customizedId = customizedId;
    }

    public String getDisplayedId() {
        // Falls back to id when customizedId is null or empty. For example, with id "a1" and
        // customizedId "" the result is "a1", and with customizedId "typical" it is "typical". A
        // customizedId of only spaces is not empty, so it is returned as is.
        return customizedId == null || customizedId.isEmpty() ? id : customizedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(boolean displayDescription) {
        this.displayDescription = displayDescription;
    }

    public boolean isHideHelpButton() {
        return hideHelpButton;
    }

    public void setHideHelpButton(boolean hideHelpButton) {
        this.hideHelpButton = hideHelpButton;
    }

    public boolean isUserCanCustomize() {
        return userCanCustomize;
    }

    public void setUserCanCustomize(boolean userCanCustomize) {
        this.userCanCustomize = userCanCustomize;
    }

    public ComponentsSelectionType getComponentsSelectionType() {
        return componentsSelectionType;
    }

    public void setComponentsSelectionType(ComponentsSelectionType componentsSelectionType) {
        this.componentsSelectionType = componentsSelectionType;
    }

    public List<String> getSelectedComponentIds() {
        // Returns the stored list itself, and the setter keeps the given list without copying, so
        // edits on either side are shared.
        return selectedComponentIds;
    }

    public void setSelectedComponentIds(List<String> selectedComponentIds) {
        this.selectedComponentIds = selectedComponentIds;
    }
}
