/*
 * Panel that applies a shared look to the components handed to it. Components are made transparent
 * and take the host's foreground, titled borders are recolored, and JIDE combo boxes get the text
 * field foreground. A panel with a parent forwards component styling to that parent and takes its
 * enabled flag from the root of the chain. Items styled while styling is enabled are remembered,
 * so applyStyles can reapply current colors later.
 */
package com.welneria.internal.gui.p.editor;

import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.OptionComboBox;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.jidesoft.combobox.AbstractComboBox;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for panels wishing to implement standardized styles
 */
public class StyleablePanel extends JPanel {
    
    /**
     * Components that should have foreground set to the style host's foreground
     */
    private Set<JComponent> components = new HashSet<>();
    
    /**
     * Titled borders that should have title color set to the style host's foreground
     */
    private Set<TitledBorder> titledBorders = new HashSet<>();
    
    /**
     * Combo boxes that should have foreground set to default text fg
     */
    private Set<AbstractComboBox> comboBoxes = new HashSet<>();

    /**
     * Null for a root panel; otherwise the panel that owns the style decisions for this one.
     */
    private StyleablePanel parent;
    
    public StyleablePanel() {
        this(null);
    }
    
    public StyleablePanel(StyleablePanel stylePanel) {
        this.parent = stylePanel;
    }
    
    /**
     * Reapplies styling to every remembered item, for example after the host's foreground changes.
     * Re-adding the same instance to a HashSet has no effect, so items are not duplicated.
     */
    public void applyStyles() {
        for (JComponent component : components) {
            if (component != null) {
                styleComponent(component);
            }
        }

        for (TitledBorder titledBorder : titledBorders) {
            styleBorder(titledBorder);
        }
        
        for (AbstractComboBox comboBox : comboBoxes) {
            styleJideComboBox(comboBox);
        }
    }
    
    public <C extends JComponent> C styleComponent(C component) {
        if (parent != null) {
            // With a parent, styling and remembering happen in the parent, so the parent's
            // applyStyles also covers this child's components.
            return parent.styleComponent(component);
        }
        
        // When styling is disabled, the component is neither changed nor remembered.
        if (shouldStyle()) {
            component.setOpaque(false);
            component.setForeground(getStyleHost().getForeground());
            components.add(component);
        }
        return component;
    }
    
    public JButton styleButton(JButton button) {
        if (shouldStyle()) {
            button.setOpaque(false);
        }
        return button;
    }
    
    protected <T extends Enum<T>> EnumRadioButtonGroup<T>
        styleRadioGroup(EnumRadioButtonGroup<T> group) {
        for (JRadioButton button : group.getButtons()) {
            styleComponent(button);
        }
        return group;
    }

    /**
     * Text fields and JComboBoxes are made transparent regardless of shouldStyle and are not
     * remembered.
     */
    public JTextField styleTextField(JTextField field) {
        field.setOpaque(false);
        return field;
    }
    public <C extends JComboBox> C styleComboBox(C comboBox) {
        comboBox.setOpaque(false);
        return comboBox;
    }
    
    public <E extends OptionComboBox> E styleWrapper(E wrapper) {
        styleComboBox(wrapper.getComboBox());
        return wrapper;
    }
    
    public TitledBorder styleBorder(TitledBorder titledBorder) {
        if (shouldStyle()) {
            titledBorder.setTitleColor(getStyleHost().getForeground());
            titledBorders.add(titledBorder);
        }
        return titledBorder;
    }
    
    public AbstractComboBox styleJideComboBox(AbstractComboBox comboBox) {
        if (shouldStyle()) {
            // Resolved through the UI manager's text field foreground rather than the host color.
            comboBox.setForeground(new LazyUiManagerColor("TextField.foreground", true));
            comboBoxes.add(comboBox);
        }
        return comboBox;
    }
    
    protected boolean shouldStyle() {
        return isStyleEnabled();
    }
    
    /**
     * Walks up to the root of the chain and uses the root's isStyleDefault, so an override of
     * isStyleDefault in a child panel has no effect.
     */
    private boolean isStyleEnabled() {
        if (parent == null) {
            return isStyleDefault();
        }
        return parent.isStyleEnabled();
    }
    
    protected boolean isStyleDefault() {
        return true;
    }
    
    /**
     * @return the parent panel if one is set, otherwise this panel
     */
    @NotNull
    protected JComponent getStyleHost() {
        return parent != null ? parent : this;
    }

}
