/*
 * Depth-first walk over bean configs that reports each enabled bean, and each of its bean
 * properties, to a BeanVisitor. walkBean pushes a tree item for the bean onto a shared deque,
 * visits the bean, walks its properties and then its child lists, and pops the item again. The
 * visitor therefore always sees the path from the current bean up to the root, innermost first.
 * Properties of type ActionList add a PropertyItem to the path before the actions stored for them
 * are walked.
 */
package com.install4j.gui.configtree;

import com.install4j.api.beans.ActionList;
import com.install4j.config.beans.BeanConfigContainer;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ActionItemContainer;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BeanTreeWalker {

    /**
     * One deque serves all roots; each walkBean pops what it pushed, so the deque is empty again
     * before the next root starts.
     */
    public static void walkAll(List<? extends BeanConfig> configs, BeanVisitor beanVisitor) {
        Deque<TreeItem> path = new ArrayDeque<>();
        for (BeanConfig config : configs) {
            walkBean(config, beanVisitor, path);
        }
    }

    /**
     * Application configs become ContainerEntry items and every other bean becomes a BeanEntry.
     */
    @NotNull
    private static TreeItem createNode(BeanConfig config) {
        if (config instanceof ApplicationConfig) {
            return new ContainerEntry((ApplicationConfig) config);
        } else {
            return new BeanEntry(config);
        }
    }

    public static void walk(BeanConfig beanConfig, BeanVisitor beanVisitor) {
        walkBean(beanConfig, beanVisitor, new ArrayDeque<>());
    }

    /**
     * A disabled bean is skipped together with all of its properties and children. The pop in
     * finally keeps the path balanced even when the visitor throws. Example: an application A with
     * screen S holding action X gives visitBean calls with paths [A], [S, A] and [X, S, A].
     */
    private static void walkBean(BeanConfig beanConfig, BeanVisitor beanVisitor, Deque<TreeItem> path) {
        if (!beanConfig.isEnabled()) {
            return;
        }
        path.push(createNode(beanConfig));
        try {
            beanVisitor.visitBean(beanConfig, path);
            walkProperties(beanConfig, beanVisitor, path);
            // The instanceof checks run in order and only the first match contributes children; an
            // application walks its screens before the startup screen's actions.
            if (beanConfig instanceof ApplicationConfig) {
                walkList(((ApplicationConfig) beanConfig).getScreens(), beanVisitor, path);
                walkList(((ApplicationConfig) beanConfig).getStartupScreen().getActions(), beanVisitor, path);
            } else if (beanConfig instanceof BeanScreenConfig) {
                walkList(((BeanScreenConfig) beanConfig).getActions(), beanVisitor, path);
                walkList(((BeanScreenConfig) beanConfig).getFormComponentConfigs(), beanVisitor, path);
            } else if (beanConfig instanceof ActionItem) {
                walkList(((ActionItem<?>) beanConfig).getBeanConfigs(), beanVisitor, path);
            } else if (beanConfig instanceof BeanConfigContainer) {
                walkList(((BeanConfigContainer) beanConfig).getBeanConfigs(), beanVisitor, path);
            }
        } finally {
            path.pop();
        }
    }

    private static void walkList(List<? extends BeanConfig> list, BeanVisitor beanVisitor, Deque<TreeItem> path) {
        for (BeanConfig beanConfig : list) {
            walkBean(beanConfig, beanVisitor, path);
        }
    }

    /**
     * Every property descriptor goes to visitProperty. For an ActionList property the value is
     * read through its getter on the bean, which is instantiated if needed, and any failure is
     * printed while the loop goes on.
     */
    private static void walkProperties(BeanConfig parent, BeanVisitor beanVisitor, Deque<TreeItem> path) {
        BeanInfo beanInfo = parent.getBeanInfo();
        if (beanInfo == null) return;
        final PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
        if (propertyDescriptors == null) return;
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            beanVisitor.visitProperty(propertyDescriptor, parent, path);
            if (propertyDescriptor.getPropertyType() == ActionList.class) {
                try {
                    walkActionList((ActionList) propertyDescriptor.getReadMethod().invoke(parent.getOrInstantiateBean()), propertyDescriptor, parent, beanVisitor, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The actions are looked up among the parent's child beans by the list id; a null list or no
     * matching container walks nothing.
     */
    private static void walkActionList(ActionList actionList, PropertyDescriptor propertyDescriptor, BeanConfig parent, BeanVisitor beanVisitor, Deque<TreeItem> path) {
        if (actionList == null) return;
        final ActionItemContainer actionItemContainer = parent.getChildBeans().findContainer(actionList.getId());
        if (actionItemContainer != null) {
            path.push(new PropertyItem(propertyDescriptor.getName(), propertyDescriptor.getDisplayName()));
            try {
                for (BeanConfig config : actionItemContainer.getBeanConfigs()) {
                    walkBean(config, beanVisitor, path);
                }
            } finally {
                path.pop();
            }
        }
    }
}
