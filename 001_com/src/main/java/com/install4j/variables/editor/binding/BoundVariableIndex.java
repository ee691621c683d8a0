/*
 * Indexes which variable names are bound by properties of an application config. collectBindings
 * walks the config's bean tree. For every property whose descriptor carries the context attribute
 * variableName, it reads the property value as one or more names and records a Binding with the
 * property's value type, its path and the property itself. Names are kept in a sorted map, so
 * getVariableNames returns them in natural string order, each with its own list of bindings.
 */
package com.install4j.variables.editor.binding;

import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.VariableSet;
import com.install4j.gui.configtree.BeanTreeWalker;
import com.install4j.gui.configtree.BeanVisitor;
import com.install4j.gui.configtree.PropertyItem;
import com.install4j.gui.configtree.TreeItem;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class BoundVariableIndex {
    public static class Binding {
        /**
         * Declared type of the values the variable receives through this binding; Object when the
         * property does not say.
         */
        private Class valueType;
        private List<TreeItem> path;
        private PropertyItem property;

        public Binding(Class valueType, List<TreeItem> path, PropertyItem property) {
            this.valueType = valueType;
            this.path = path;
            this.property = property;
        }

        public Class getValueType() {
            return valueType;
        }

        public List<TreeItem> getPath() {
            return path;
        }

        public TreeItem getProperty() {
            return property;
        }

        public String getDescription() {
            // Builds styled-label text: the property's display text, then [variable of type and
            // the class name in grey, then a closing bracket. The class name is escaped so its
            // characters are not read as style markup.
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(property.getDisplayText());
            stringBuilder.append(" {[variable of type ");
            stringBuilder.append(StyledLabelUtil.escapeStyledText(valueType.getCanonicalName()));
            stringBuilder.append(":f:(128,128,128)}]");
            return stringBuilder.toString();
        }
    }

    /**
     * Sorted by name. Each list holds every binding found for that name, in walk order, so a name
     * bound by several properties has several entries.
     */
    private TreeMap<String, List<Binding>> bindingsByName = new TreeMap<>();
    private boolean excludePredefined;
    private ApplicationConfig context;
    private VariableSet variableSet;

    public BoundVariableIndex(ApplicationConfig context, VariableSet set, boolean excludePredefined) {
        this.context = context;
        this.variableSet = set;
        this.excludePredefined = excludePredefined;
    }

    public void collectBindings() {
        BeanTreeWalker.walk(context, new BeanVisitor() {
            @Override
            public void visitProperty(PropertyDescriptor propertyDescriptor, BeanConfig obj, Deque<TreeItem> path) {
                final String contextName = ObjectCopier.getAttribute((FeatureDescriptor) propertyDescriptor, "context", (String) null);
                if ("variableName".equals(contextName)) {
                    Class valueType = ObjectCopier.getAttributeOfType(propertyDescriptor, "variableValueClass", null, Class.class);
                    if (valueType == null) {
                        valueType = Object.class;
                    }
                    for (String name : readValues(obj, propertyDescriptor)) {
                        // Null and empty names are skipped.
                        if (name != null && !name.isEmpty()) {
                            // With excludePredefined set, names already present in the variable
                            // set are skipped.
                            if (!excludePredefined || getVariableSet().findVariable(name) == null) {
                                addBinding(name, valueType, path, propertyDescriptor.getName(), propertyDescriptor.getDisplayName());
                            }
                        }
                    }
                }
            }
        });
    }

    @NotNull
    private List<String> readValues(BeanConfig obj, PropertyDescriptor propertyDescriptor) {
        final Method readMethod = propertyDescriptor.getReadMethod();
        Object value;
        try {
            value = readMethod.invoke(obj.getOrInstantiateBean());

            if (value instanceof String) {
                return Collections.singletonList((String) value);
            } else if (value instanceof String[]) {
                return Arrays.asList((String[]) value);
            } else if (value instanceof List) {
                return (List) ((List)value).stream().map(e->e.toString()).collect(Collectors.toList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    public List<String> getVariableNames() {
        return new ArrayList<>(bindingsByName.keySet());
    }

    public List<Binding> getBindings(String name) {
        // Null for a name that was never bound.
        return bindingsByName.get(name);
    }

    private VariableSet getVariableSet() {
        // An explicitly given set wins over the context's own variable set.
        if (variableSet != null) {
            return variableSet;
        }

        return context.getVariableSet();
    }

    private void addBinding(String name, Class valueType, Deque<TreeItem> path, String propertyName, String propertyDisplayName) {
        // The path deque is copied, so the binding keeps the path as it was at this property.
        bindingsByName.computeIfAbsent(name, k -> new ArrayList<>()).add(new Binding(valueType, new ArrayList<>(path), new PropertyItem(propertyName, propertyDisplayName)));
    }
}
