/*
 * A JDK selector whose model holds a placeholder entry first, then every JDK setting from the
 * registry's editor, and optionally a bare name string for a name that matches no configured JDK.
 * populate rebuilds the whole model on each call, and the getters tell the three kinds of entry
 * apart by their type. The renderer draws each kind in a different style.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.FlexComboBox;
import com.welneria.internal.gui.MessageBundle;
import com.welneria.internal.gui.renderer.LabelBuilderListRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

public class JdkComboBox<C extends EditableSetting>
            extends FlexComboBox<Object> {

    /**
     * Identity sentinel for the "select one" entry; every getter treats it as no JDK, with an
     * empty name and id and a null setting.
     */
    private static final Object PLACEHOLDER = new Object();

    public static final Color GRAY_COLOR = new Color(128, 128, 128);

    private ComponentFactory<C> registry;

    public JdkComboBox(ComponentFactory<C> registry) {
        this.registry = registry;

        setRenderer(new JdkComboRenderer());
    }

    /**
     * currentItem must not be null, since isEmpty is called on it. For example, with ("X", "") and
     * no JDK having that id or name, "X" is appended at the end as a string and selected; with
     * ("", "") and no match, the placeholder is selected.
     */
    public void populate(String currentItem, String currentId) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(PLACEHOLDER);
        List<C> jdks = registry.createEditor().getJdks();
        for (C jdk : jdks) {
            model.addElement(jdk);
        }

        Object selection = null;
        C jdk = findJdk(currentItem, currentId);
        if (jdk == null) {
            if (!currentItem.isEmpty()) {
                model.addElement(currentItem);
                selection = currentItem;
            } else {
                selection = PLACEHOLDER;
            }
        } else {
            selection = jdk;
        }
        model.setSelectedItem(selection);
        setModel(model);
    }

    /**
     * An id match wins over a name match, so a renamed JDK is still found through its id even when
     * the name argument is stale.
     */
    private C findJdk(String name, String id) {
        List<C> jdks = registry.createEditor().getJdks();

        // first look for id
        for (C jdk : jdks) {
            if (jdk.getId().equals(id)) {
                return jdk;
            }
        }

        // second, look for name
        for (C jdk : jdks) {
            if (jdk.getName().equals(name)) {
                return jdk;
            }
        }
        return null;
    }

    public C getSelectedJdk() {
        Object selected = getSelectedItem();
        // String entries and the placeholder both yield null.
        return selected instanceof EditableSetting ? (C) selected : null;
    }

    public String getSelectedName() {
        Object selected = getSelectedItem();
        if (selected instanceof String) {
            return (String) selected;
        } else if (selected instanceof EditableSetting) {
            return ((EditableSetting) selected).getName();
        }
        return "";
    }

    public String getSelectedId() {
        Object selected = getSelectedItem();
        if (selected instanceof EditableSetting) {
            return ((EditableSetting) selected).getId();
        }
        return "";
    }

    // inner classes

    private static class JdkComboRenderer
                extends LabelBuilderListRenderer {

        @Override
        protected void buildLabel(StyledLabelBuilder _css, JList<?> list, Object value,
                                               int index, boolean isSelected, boolean cellHasFocus) {

            // An unconfigured name is drawn in the inactive colour, followed by a "not configured"
            // suffix.
            if (value instanceof String) {
                Color color = adjustColor(ButtonSizes.INACTIVE_FOREGROUND);
                _css.add((String) value, color);
                _css.add(" [" + MessageBundle.getString("not.configured.label") + "]", color);
            } else if (value instanceof EditableSetting) {
                EditableSetting jdk = (EditableSetting) value;
                _css.add(jdk.getName());
                Color color = adjustColor(GRAY_COLOR);
                _css.add(" [", color);
                _css.add(jdk.getJavaHome(), color);
                _css.add("]", color);
            } else if (value == PLACEHOLDER) {
                _css.add("[" + MessageBundle.getString("select.one.label") + "]");
            }
        }
    }
}
