/*
 * Holds an ordered list of action configs, saved as one "actionList" element whose children are
 * the actions, each named by its own tag. Reading hands the element to ActionConfig.parseActions,
 * which fills the same list object. Root changes, path relocation, bean release and match searches
 * are passed on to the actions in list order.
 */
package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.ComponentConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class ActionItemContainer extends ComponentConfig implements BeanConfigContainer {

    public final static String ELEMENT_NAME = "actionList";

    private List<BeanConfig> actions;

    public ActionItemContainer(TransformableConfig context) {
        super(context, ELEMENT_NAME);
        actions = new ArrayList<BeanConfig>();
    }

    /**
     * The live list, so any change a caller makes here is what writeElement later saves.
     */
    @Override
    public List<BeanConfig> getBeanConfigs() {
        return actions;
    }

    public void setBeanConfigs(List<BeanConfig> actions) {
        this.actions = actions;
    }

    @Override
    protected boolean isNamed() {
        return false;
    }

    @Override
    protected void writeElement(Element parent) {
        super.writeElement(parent);
        for (BeanConfig action : actions) {
            // Each action gets its own element named by its tag, added after the base class
            // content and in list order.
            Element actionElement = new Element(action.getTagName());
            action.writeElement(actionElement);
            parent.addContent(actionElement);
        }
    }

    @Override
    protected void readElement(Element parent) {
        super.readElement(parent);
        // The actions are parsed into the existing list instance, so a list set through
        // setBeanConfigs is the one that gets filled.
        ActionConfig.parseActions(parent, actions, getRoot());
    }

    @Override
    public void setRoot(TransformableConfig root, boolean storeBeans) {
        super.setRoot(root, storeBeans);
        // A new ID is only drawn when storeBeans is true; the actions move to the new root either
        // way.
        if (storeBeans) {
            setId(String.valueOf(root.nextSequence()));
        }
        for (BeanConfig action : actions) {
            action.setRoot(root, storeBeans);
        }
    }

    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        boolean madeRelative = false;
        for (BeanConfig action : actions) {
            // The results are ORed, so every action is visited and the result is true if any path
            // changed.
            madeRelative |= action.makeAllPathsRelative(oldRoot, newRoot);
        }
        return madeRelative;
    }

    public boolean releaseBeanInstances(boolean thorough) {
        boolean modified = false;
        for (BeanConfig action : actions) {
            modified |= action.releaseBeanInstance(thorough);
        }
        return modified;
    }

    public BeanConfig findMatch(BeanConfig.BeanMatcher matcher) {
        for (BeanConfig action : actions) {
            // The first match in list order wins; each action's own children are searched too.
            BeanConfig match = action.findMatch(matcher);
            if (match != null) {
                return match;
            }
        }
        return null;
    }
}
