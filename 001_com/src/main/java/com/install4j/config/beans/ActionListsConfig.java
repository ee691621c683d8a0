package com.install4j.config.beans;

import com.melmedor.config.AbstractConfig;
import com.melmedor.config.ConfigContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;

public class ActionListsConfig extends AbstractConfig {

    private static final String ELEMENT_NAME = "actionLists";

    private List<ActionListConfig> actionLists;

    public ActionListsConfig(ConfigContext p) {
        super(p);
        actionLists = new ArrayList<ActionListConfig>();
    }

    public List<ActionListConfig> getActionLists() {
        return actionLists;
    }

    public boolean makePathsRelative(File oldRoot, File newRoot) {
        boolean madeRelative = false;
        for (ActionListConfig actionList : actionLists) {
            // |= keeps going through every list, so all paths get rewritten.
            madeRelative |= actionList.makePathsRelative(oldRoot, newRoot);
        }
        return madeRelative;
    }

    @Override
    public void setRoot(ConfigContext p, boolean storeBeans) {
        super.setRoot(p, storeBeans);
        for (ActionListConfig actionList : actionLists) {
            actionList.setRoot(p, storeBeans);
        }
    }

    @Override
    public void writeToXml(Element parent) {
        // An empty container writes no actionLists element at all. readFromXml treats that as an
        // empty list.
        if (!actionLists.isEmpty()) {
            Element element = new Element(ELEMENT_NAME);
            for (ActionListConfig actionList : actionLists) {
                actionList.writeToXml(element);
            }
            appendChild(element, parent);
        }
    }

    @Override
    public void readFromXml(Element parent) {
        // Cleared before the lookup, so XML without actionLists leaves this config empty rather
        // than keeping stale lists.
        actionLists.clear();
        Element actionListsElement = parent.getChild(ELEMENT_NAME);
        if (actionListsElement == null) {
            return;
        }
        for (Object listElementObject : actionListsElement.getChildren(ActionListConfig.ELEMENT_NAME)) {
            Element listElement = (Element) listElementObject;
            // Each list is bound to the current root before its content is read.
            ActionListConfig listConfig = new ActionListConfig(getRoot());
            listConfig.readFromXml(listElement);
            actionLists.add(listConfig);
        }
    }

    public boolean releaseBeanInstances(boolean thorough) {
        boolean modified = false;
        for (ActionListConfig actionList : actionLists) {
            modified |= actionList.releaseBeanInstances(thorough);
        }
        return modified;
    }

    public ActionListConfig findActionList(String id) {
        for (ActionListConfig actionList : actionLists) {
            // Returns the first list with a matching id, in list order.
            if (actionList.getId().equals(id)) {
                return actionList;
            }
        }
        return null;
    }

    public ActionListConfig addActionList() {
        // The new list shares this config's current root and is appended at the end.
        ActionListConfig result = new ActionListConfig(getRoot());
        actionLists.add(result);
        return result;
    }

    public void removeActionList(ActionListConfig actionListConfig) {
        actionLists.remove(actionListConfig);
    }

    public BeanConfig findAction(BeanConfig.Selector selector) {
        for (ActionListConfig actionList : actionLists) {
            // Lists are searched in order, and the first list holding a match wins.
            BeanConfig result = actionList.findAction(selector);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public List<String> getActionListIds() {
        // Ids come back in the same order as the lists.
        return actionLists.stream().map(ActionListConfig::getId).collect(Collectors.toList());
    }
}
