package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * The child bean configs of a bean config, such as the members of a group. They are stored below
 * a "beans" element, each under the tag name of its config.
 */
public class ChildBeans implements Serializable {
    private static final String BEANS_TAG = "beans";
    private static final Map<String, Class<?>> CONFIG_CLASSES = Map.of(
            "action", ActionConfig.class,
            "screen", BeanScreenConfig.class,
            "formComponent", FormComponentConfig.class,
            "group", GroupConfig.class,
            "link", LinkConfig.class,
            "style", StyleConfig.class,
            "widgetStyle", WidgetStyleConfig.class);

    private transient TransformableConfig root;
    private final List<BeanConfig> beanConfigs = new ArrayList<>();

    public ChildBeans(TransformableConfig root) {
        this.root = root;
    }

    public List<BeanConfig> getBeanConfigs() {
        return beanConfigs;
    }

    public void setBeanConfigs(List<BeanConfig> configs) {
        if (configs != beanConfigs) {
            beanConfigs.clear();
            beanConfigs.addAll(configs);
        }
    }

    /**
     * A missing "beans" element leaves no children. Elements of unknown kinds are skipped.
     */
    public void read(Element element) {
        beanConfigs.clear();
        Element beansElement = element.getChild(BEANS_TAG);
        if (beansElement == null) {
            return;
        }
        for (Element child : beansElement.getChildren()) {
            Class<?> configClass = CONFIG_CLASSES.get(child.getName());
            if (configClass != null) {
                BeanConfig config = create(configClass);
                config.readElement(child);
                beanConfigs.add(config);
            }
        }
    }

    public void write(Element element) {
        if (beanConfigs.isEmpty()) {
            return;
        }
        Element beansElement = new Element(BEANS_TAG);
        for (BeanConfig config : beanConfigs) {
            Element child = new Element(config.getTagName());
            config.writeElement(child);
            beansElement.addContent(child);
        }
        element.addContent(beansElement);
    }

    /**
     * The config class is built through its constructor that takes the root.
     */
    private BeanConfig create(Class<?> configClass) {
        try {
            for (Constructor<?> constructor : configClass.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(root)) {
                    return (BeanConfig) constructor.newInstance(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No root constructor in " + configClass.getName());
    }

    public BeanConfig findMatch(BeanConfig.BeanMatcher matcher) {
        for (BeanConfig config : beanConfigs) {
            BeanConfig match = config.findMatch(matcher);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * The IDs of all descendants in pre-order.
     */
    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        for (BeanConfig config : beanConfigs) {
            ids.add(config.getId());
            ids.addAll(config.getChildBeans().getIds());
        }
        return ids;
    }

    /**
     * With onlyChildren the children are moved into the new root with new IDs, as for a copy.
     */
    public void setRoot(TransformableConfig newRoot, boolean onlyChildren) {
        root = newRoot;
        for (BeanConfig config : beanConfigs) {
            if (onlyChildren) {
                config.setId(String.valueOf(newRoot.nextSequence()));
            }
            config.setRoot(newRoot, onlyChildren);
        }
    }

    public boolean releaseBeanInstances(boolean child) {
        boolean released = false;
        for (BeanConfig config : beanConfigs) {
            released |= config.releaseBeanInstance(child);
        }
        return released;
    }

    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        boolean changed = false;
        for (BeanConfig config : beanConfigs) {
            changed |= config.makeAllPathsRelative(oldRoot, newRoot);
        }
        return changed;
    }
}
