package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;

/**
 * A button group with one button per enum constant, labelled with the constant's toString. Each
 * button carries the group under GROUP_PROPERTY. In layout constraints, a trailing "|" starts a
 * new row after the button.
 */
public abstract class EnumButtonGroup<E extends Enum<E>, B extends AbstractButton, T extends B> extends ButtonGroup {
    public static final String GROUP_PROPERTY = "enumButtonGroup";

    protected final List<AbstractButton> buttons = new ArrayList<>();
    private final Map<E, AbstractButton> buttonsByValue = new LinkedHashMap<>();
    private Consumer<? super AbstractButton> buttonDecorator;
    private String title;
    private String layoutConstraints;

    protected EnumButtonGroup(EnumSet<E> items) {
        this(new ArrayList<>(items));
    }

    protected EnumButtonGroup(E[] items) {
        this(List.of(items));
    }

    private EnumButtonGroup(List<E> items) {
        for (E item : items) {
            AbstractButton button = createButton();
            button.setText(toLabel(item));
            button.setName(getNamePrefix() + item.name());
            button.setEnabled(isEnabledFor(item));
            button.putClientProperty(GROUP_PROPERTY, this);
            button.setSelected(buttons.isEmpty());
            buttons.add(button);
            buttonsByValue.put(item, button);
            add(button);
        }
    }

    /** Put in front of the constant's name to give the button's name; empty by default. */
    protected String getNamePrefix() {
        return "";
    }

    /** Whether the constant's button can be chosen; every one by default. */
    protected boolean isEnabledFor(E item) {
        return true;
    }

    /** The button text for the constant; its toString by default. */
    protected String toLabel(E item) {
        return item.toString();
    }

    protected abstract Class<? extends T> buttonType();

    protected abstract AbstractButton createButton();

    @SuppressWarnings("unchecked")
    protected Collection<T> allButtons() {
        List<T> result = new ArrayList<>();
        for (AbstractButton button : buttons) {
            result.add((T)buttonType().cast(button));
        }
        return result;
    }

    public AbstractButton buttonFor(E value) {
        return buttonsByValue.get(value);
    }

    public T getButton(E value) {
        return buttonType().cast(buttonFor(value));
    }

    public AbstractButton getButtonComponent(E value) {
        return buttonFor(value);
    }

    public AbstractButton getWrapper(E value) {
        return buttonFor(value);
    }

    public AbstractButton getSelectedButton() {
        for (AbstractButton button : buttons) {
            if (button.getModel() == getSelection()) {
                return button;
            }
        }
        return null;
    }

    public E getSelectedValue() {
        for (Map.Entry<E, AbstractButton> entry : buttonsByValue.entrySet()) {
            if (entry.getValue().getModel() == getSelection()) {
                return entry.getKey();
            }
        }
        return null;
    }

    public E getSelected() {
        return getSelectedValue();
    }

    public E getValue() {
        return getSelectedValue();
    }

    public E getSelectedElement() {
        return getSelectedValue();
    }

    public void setSelectedValue(E value) {
        AbstractButton button = buttonFor(value);
        if (button != null) {
            button.setSelected(true);
        }
    }

    public void setSelected(E value) {
        setSelectedValue(value);
    }

    public void select(E value) {
        setSelectedValue(value);
    }

    public void setValue(E value) {
        setSelectedValue(value);
    }

    public void selectElement(E value) {
        setSelectedValue(value);
    }

    @Override
    public void setSelected(ButtonModel model, boolean selected) {
        super.setSelected(model, selected);
    }

    public boolean isSelected(E value) {
        return getSelectedValue() == value;
    }

    public boolean isValue(E value) {
        return isSelected(value);
    }

    /** Whether an event source is one of the buttons. */
    public boolean containsSource(Object source) {
        return source instanceof AbstractButton button && buttons.contains(button);
    }

    public boolean isSource(Object source) {
        return containsSource(source);
    }

    public boolean isSourceOf(Object source) {
        return containsSource(source);
    }

    public void addActionListener(ActionListener listener) {
        for (AbstractButton button : buttons) {
            button.addActionListener(listener);
        }
    }

    public void addItemListener(ItemListener listener) {
        for (AbstractButton button : buttons) {
            button.addItemListener(listener);
        }
    }

    public void setEnabled(boolean enabled) {
        for (AbstractButton button : buttons) {
            button.setEnabled(enabled);
        }
    }

    /** The buttons are enabled while the master is (and, for a check box, while it is selected). */
    public void bindTo(Component master) {
        for (AbstractButton button : buttons) {
            BorderUtils.bindEnabled(button, master);
        }
    }

    /** Runs on each button as it is added to a panel. */
    public void setButtonDecorator(Consumer<? super AbstractButton> buttonDecorator) {
        this.buttonDecorator = buttonDecorator;
    }

    /** A label added before the buttons by addTo; null or empty for none. */
    public void setTitle(String title) {
        this.title = title;
    }

    public void addButton(Container panel, E value) {
        addButton(panel, value, "");
    }

    public void addButton(Container panel, E value, String constraints) {
        AbstractButton button = buttonFor(value);
        if (buttonDecorator != null) {
            buttonDecorator.accept(button);
        }
        String migConstraints = toMigConstraints(constraints);
        if (migConstraints.isEmpty() && layoutConstraints != null) {
            migConstraints = layoutConstraints;
        }
        panel.add(button, migConstraints);
    }

    /** Layout constraints of the buttons that addButton adds without constraints of their own. */
    public void setLayoutConstraints(String layoutConstraints) {
        this.layoutConstraints = layoutConstraints;
    }

    public void addTo(Container panel, E value, String constraints) {
        addButton(panel, value, constraints);
    }

    public void addTo(Container panel) {
        addTo(panel, "");
    }

    /** Adds the title, if any, and all buttons, each with the same constraints. */
    public void addTo(Container panel, String constraints) {
        if (title != null && !title.isEmpty()) {
            panel.add(new JLabel(title), "wrap");
        }
        for (E value : buttonsByValue.keySet()) {
            addButton(panel, value, constraints);
        }
    }

    public void addButtons(Container panel) {
        addTo(panel, "");
    }

    public void addButtons(Container panel, String constraints) {
        addTo(panel, constraints);
    }

    public void addButtonsTo(Container panel) {
        addTo(panel, "");
    }

    /** Adds the buttons with one constraint each; missing ones count as empty. */
    public void addToPanel(Container panel, String... constraints) {
        int i = 0;
        for (E value : buttonsByValue.keySet()) {
            addButton(panel, value, i < constraints.length ? constraints[i] : "");
            i++;
        }
    }

    private static String toMigConstraints(String constraints) {
        if (constraints == null) {
            return "";
        }
        if (constraints.endsWith("|")) {
            String rest = constraints.substring(0, constraints.length() - 1);
            return rest.isEmpty() ? "wrap" : rest + ", wrap";
        }
        return constraints;
    }
}
