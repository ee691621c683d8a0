/*
 * Lays out form components with their help in a caller's panel. Most methods funnel into
 * addWithHelp, which puts the component and a KeyMappings item built from the help text into a
 * one-row sub-panel and adds that row to the panel. The description and hint methods instead add a
 * separate component on the following row whose enabled state follows the component, through
 * BorderUtils.bindEnabled. The constraint strings are MigLayout ones ("wrap", "spanx", "newline"),
 * so the target panel is expected to use MigLayout. The rest are small builders for labels, titled
 * check boxes, combo boxes, button groups and spinners.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Adds form components to MigLayout panels together with their help: a help marker beside the
 * component whose tool tip holds the help text (enabled with the component), or a visible hint
 * line below it.
 */
public class ComponentUtils {

    /** The component and its help marker in one row, added with the given constraints. */
    public static void addWithHelp(JComponent component, String constraints, Container panel, String help) {
        // hidemode 3 makes a hidden cell take no space in this row.
        JPanel row = new JPanel(new MigLayout("insets 0, fillx, hidemode 3", "[grow, fill]rel[]"));
        row.setOpaque(false);
        row.add(component);
        // The KeyMappings item gets the help text and the component, and sits at the top of its
        // cell so it stays level with the first line of a tall component.
        row.add(new KeyMappings(help, new JComponent[]{component}), "aligny top");
        // BorderUtils.bindVisibility ties the row to the component, so the row's visibility
        // follows the component's.
        BorderUtils.bindVisibility(row, component);
        // a "|" ends the row after the component
        panel.add(row, constraints.replace("|", ", wrap, "));
    }

    /**
     * The overloads from here through addHint all pass the help text to addWithHelp unchanged;
     * they differ only in the constraints they supply: "" when none are given, "growx" in
     * addFieldWithTooltip.
     */
    public static void addWithHelp(JComponent component, Container panel, String help) {
        addWithHelp(component, "", panel, help);
    }

    public static void addWithHelpAndConstraints(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addWithHelpConstrained(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addWithHelpText(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addCheckBoxWithHelp(JComponent checkBox, String constraints, Container panel, String help) {
        addWithHelp(checkBox, constraints, panel, help);
    }

    public static void addFieldWithHelp(JComponent field, String constraints, Container panel, String help) {
        addWithHelp(field, constraints, panel, help);
    }

    public static void addField(JComponent field, String constraints, Container panel, String help) {
        addWithHelp(field, constraints, panel, help);
    }

    public static void addCompactFieldWithHelp(JComponent field, Container panel, String help) {
        addWithHelp(field, "", panel, help);
    }

    public static void addWithTooltip(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addFieldWithTooltip(JComponent field, Container panel, String help) {
        addWithHelp(field, "growx", panel, help);
    }

    public static void addRowWithTooltip(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addWithInlineHelp(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addWithInlineHelp(JComponent component, Container panel, String help) {
        addWithHelp(component, "", panel, help);
    }

    public static void attachHelp(JComponent component, Container panel, String help) {
        addWithHelp(component, "", panel, help);
    }

    public static void attachHelp(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addHintedRow(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addHintedGrowRow(JComponent component, String constraints, Container panel, String help) {
        addWithHelp(component, constraints, panel, help);
    }

    public static void addHint(JComponent component, Container panel, String help) {
        addWithHelp(component, "", panel, help);
    }

    /** The help text in a popup no wider than the given width in pixels. */
    public static void addComboWithHelp(JComponent component, String constraints, Container panel, String help, int width) {
        // The help is wrapped as it is, so it may hold HTML of its own; for example, width 300
        // gives "<div style=\"width: 300px\">" + help + "</div>".
        addWithHelp(component, constraints, panel, "<div style=\"width: " + width + "px\">" + help + "</div>");
    }

    public static void addSizedField(JComponent component, String constraints, Container panel, String help, int width) {
        addComboWithHelp(component, constraints, panel, help, width);
    }

    /** The component, then a hint component on the next row. */
    public static void addWithHint(JComponent component, String constraints, Container panel, JComponent hint) {
        panel.add(component, constraints);
        // "newline" starts a new row for the hint even when the caller's constraints did not wrap;
        // the hint spans all columns and grows across them.
        panel.add(BorderUtils.bindEnabled(hint, component), "newline, growx, spanx");
    }

    /** The component, then the description as a visible hint on the next row. */
    public static void addWithDescription(JComponent component, Container panel, String description) {
        panel.add(component, "wrap");
        // The hint's left gap is ButtonSizes.CHECKBOX_INDENT; the overload below adds no gap.
        panel.add(BorderUtils.bindEnabled(new HintComponent(description), component), "growx, spanx, wrap, gapleft " + ButtonSizes.CHECKBOX_INDENT);
    }

    /** As above, with constraints for the component; a trailing "|" ends the row after it. */
    public static void addWithDescription(JComponent component, String constraints, Container panel, String description) {
        // The component always ends its row here, so a "|" is only stripped: "growx|" gives
        // "growx, wrap", "|" gives "wrap" and "span 2" gives "span 2, wrap".
        String mig = constraints.endsWith("|") ? constraints.substring(0, constraints.length() - 1) : constraints;
        panel.add(component, mig.isEmpty() ? "wrap" : mig + ", wrap");
        panel.add(BorderUtils.bindEnabled(new HintComponent(description), component), "growx, spanx, wrap");
    }

    public static void addInfoText(JComponent component, Container panel, String info) {
        addWithHelp(component, "", panel, info);
    }

    /** The info may be a text or an object whose toString gives the text. */
    public static void setInfoText(JComponent component, String constraints, Container panel, Object info) {
        // String.valueOf turns a null info into the text "null".
        addWithHelp(component, constraints, panel, String.valueOf(info));
    }

    public static void setInfoText(JComponent component, Container panel, Object info) {
        setInfoText(component, "", panel, info);
    }

    /** A check box and a component it enables, with help, in one row. */
    public static void addWithCheckBoxAndHelp(AbstractButton checkBox, JComponent component, String constraints, Container panel, String help) {
        JPanel row = new JPanel(new MigLayout("insets 0, fillx", "[]rel[grow, fill]"));
        row.setOpaque(false);
        row.add(checkBox);
        // Inside the row the component takes the growing column and is enabled only while the
        // check box is; the help item is then added after the pair, not after the component alone.
        row.add(BorderUtils.bindEnabled(component, checkBox));
        addWithHelp(row, constraints, panel, help);
    }

    public static void addPairWithHelp(AbstractButton checkBox, JComponent component, String constraints, Container panel, String help) {
        addWithCheckBoxAndHelp(checkBox, component, constraints, panel, help);
    }

    public static void addCheckBoxRow(AbstractButton checkBox, JComponent component, String constraints, Container panel, String help) {
        addWithCheckBoxAndHelp(checkBox, component, constraints, panel, help);
    }

    public static void addLabeled(JComponent component, String constraints, Container panel, String label) {
        JLabel jLabel = new JLabel(label);
        jLabel.setLabelFor(component);
        // The label's enabled state follows the component; it is added without constraints, just
        // before the component.
        panel.add(BorderUtils.bindEnabled(jLabel, component));
        panel.add(component, constraints);
    }

    /** A check box that heads a section: bold text. */
    public static void addTitledCheckBox(AbstractButton checkBox, String constraints, Container panel, String title) {
        // The given title replaces any text the check box had, and the bold font comes from the
        // check box's current font.
        checkBox.setText(title);
        checkBox.setFont(checkBox.getFont().deriveFont(java.awt.Font.BOLD));
        panel.add(checkBox, constraints);
    }

    /** Selects the default when nothing is selected yet and adds the combo box. */
    public static void addComboBox(JComboBox<?> comboBox, Container panel, Object defaultValue) {
        // An existing selection is kept; for a non-editable combo box, JComboBox ignores a default
        // that is not among its items.
        if (comboBox.getSelectedItem() == null) {
            comboBox.setSelectedItem(defaultValue);
        }
        panel.add(comboBox);
    }

    public static void bindSeparators(JComboBox<?> comboBox, Container panel, Object defaultValue) {
        addComboBox(comboBox, panel, defaultValue);
    }

    public static <T extends Component> T bindEnabled(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    /**
     * attachTo, applyStyle and alignWith behave exactly as bindEnabled and return BorderUtils'
     * result, which the callers above add directly to a panel.
     */
    public static <T extends Component> T attachTo(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    public static <T extends Component> T applyStyle(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    public static <T extends Component> T alignWith(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }

    public static JPanel createTitledPanel(String title) {
        return BorderUtils.createTitledPanel(title);
    }

    /** A titled panel holding the buttons of a group, one per row. */
    public static JPanel createLabeledGroup(String title, EnumButtonGroup<?, ?, ?> group) {
        JPanel panel = createTitledPanel(title);
        // "wrap" after each button gives one button per row.
        group.addTo(panel, "wrap");
        return panel;
    }

    public static String createBulletList(String... items) {
        return BorderUtils.htmlList(items);
    }

    /** A number spinner from the minimum up, with the given editor width in columns. */
    public static JSpinner createSpinner(int columns, int minimum, String name) {
        // The spinner starts at its minimum and steps by 1 up to Integer.MAX_VALUE; for example,
        // minimum 1 allows 1 through 2147483647.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(minimum, minimum, Integer.MAX_VALUE, 1));
        spinner.setName(name);
        // Only a DefaultEditor has a text field whose column count can be set; any other editor
        // keeps its own width.
        if (spinner.getEditor() instanceof JSpinner.DefaultEditor editor) {
            editor.getTextField().setColumns(columns);
        }
        return spinner;
    }
}
