/*
 * Keeps a project's action lists and stores them below one "actionLists" element, each list as an
 * "actionList" child. Root changes, path relocation, bean release and match searches go to every
 * list in order. findContainer and getIds work on the lists' IDs. read replaces the whole list
 * from the element, building each container against the current root.
 */
package com.install4j.config.beans;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;

public class ChildBeans extends RootedConfig {

    private static final String ELEMENT_NAME = "actionLists";

    private List<ActionItemContainer> actionLists;

    public ChildBeans(TransformableConfig root) {
        super(root);
        actionLists = new ArrayList<ActionItemContainer>();
    }

    /**
     * This is the live list, and addActionList and removeActionList change this same instance.
     */
    public List<ActionItemContainer> getActionLists() {
        return actionLists;
    }

    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        boolean madeRelative = false;
        for (ActionItemContainer actionList : actionLists) {
            madeRelative |= actionList.makeAllPathsRelative(oldRoot, newRoot);
        }
        return madeRelative;
    }

    @Override
    public void setRoot(TransformableConfig root, boolean storeBeans) {
        super.setRoot(root, storeBeans);
        for (ActionItemContainer actionList : actionLists) {
            actionList.setRoot(root, storeBeans);
        }
    }

    @Override
    public void write(Element parent) {
        // An empty container writes no actionLists element at all. read treats that as an
        // empty list.
        if (!actionLists.isEmpty()) {
            Element element = new Element(ELEMENT_NAME);
            for (ActionItemContainer actionList : actionLists) {
                actionList.writeTo(element);
            }
            addChild(element, parent);
        }
    }

    @Override
    public void read(Element parent) {
        // The list is cleared first, so reading twice does not duplicate containers. A missing
        // element leaves the list empty.
        actionLists.clear();
        Element actionListsElement = parent.getChild(ELEMENT_NAME);
        if (actionListsElement == null) {
            return;
        }
        // Only children named "actionList" are read, and any other children of the element are
        // ignored.
        for (Object listElementObject : actionListsElement.getChildren(ActionItemContainer.ELEMENT_NAME)) {
            Element listElement = (Element) listElementObject;
            ActionItemContainer listConfig = new ActionItemContainer(getRoot());
            // The container reads its content from the element, and the lists keep the order of
            // the elements.
            listConfig.readFrom(listElement);
            actionLists.add(listConfig);
        }
    }

    public boolean releaseBeanInstances(boolean thorough) {
        boolean modified = false;
        for (ActionItemContainer actionList : actionLists) {
            modified |= actionList.releaseBeanInstances(thorough);
        }
        return modified;
    }

    public ActionItemContainer findContainer(String id) {
        for (ActionItemContainer actionList : actionLists) {
            // The first container whose ID equals the argument is returned, or null when none
            // does.
            if (actionList.getId().equals(id)) {
                return actionList;
            }
        }
        return null;
    }

    public ActionItemContainer addActionList() {
        // The new container is created against the current root and appended at the end of the
        // list.
        ActionItemContainer result = new ActionItemContainer(getRoot());
        actionLists.add(result);
        return result;
    }

    public void removeActionList(ActionItemContainer actionListConfig) {
        // Removal goes by equals on the container, and a container that is not in the list leaves
        // it unchanged.
        actionLists.remove(actionListConfig);
    }

    public BeanConfig findMatch(BeanConfig.BeanMatcher matcher) {
        for (ActionItemContainer actionList : actionLists) {
            // The search stops at the first list that yields a match, so earlier lists take
            // precedence.
            BeanConfig result = actionList.findMatch(matcher);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public List<String> getIds() {
        // The IDs come back in list order, one for each container.
        return actionLists.stream().map(ActionItemContainer::getId).collect(Collectors.toList());
    }
}
