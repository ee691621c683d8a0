/*
 * Builds a modal option dialog and shows it through JOptionPane. create starts an alert without
 * buttons. addEnumButtons and addButtons each return a new alert typed by the new buttons, while
 * the other setters change this alert and return it. show stacks the heading, the message lines
 * and the check box in a vertical panel, then maps the option the user chose back to a button.
 * Because adding buttons makes a new alert, set defaultButton and cancelButton after adding the
 * buttons.
 */
package com.install4j.runtime.alert;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Builder for a modal alert with a title, a message, buttons and an optional "do not show again"
 * check box. Without buttons an OK button is shown.
 */
public class Alert<E> {
    private final Component parent;
    private final String applicationName;
    private final String title;
    private final String message;
    /**
     * Holds the buttons in dialog order; the index that JOptionPane returns points into this list.
     */
    private final List<E> buttons = new ArrayList<>();
    private E defaultButton;
    private E cancelButton;
    private boolean suppressionShown;
    private boolean mainMessageRedundant;
    private AlertType alertType = AlertType.INFORMATION;

    private Alert(Component parent, String applicationName, String title, String message) {
        this.parent = parent;
        this.applicationName = applicationName;
        this.title = title;
        this.message = message;
    }

    public static Alert<Object> create(Component parent, String applicationName, String title, String message) {
        return new Alert<>(parent, applicationName, title, message);
    }

    /**
     * Copies the settings into a new alert. The buttons of this alert are dropped, so a second
     * addButtons call keeps only its own labels. The default and cancel buttons are not copied,
     * since their type changes.
     */
    private <F> Alert<F> withButtons(List<F> newButtons) {
        Alert<F> alert = new Alert<>(parent, applicationName, title, message);
        alert.buttons.addAll(newButtons);
        alert.suppressionShown = suppressionShown;
        alert.mainMessageRedundant = mainMessageRedundant;
        alert.alertType = alertType;
        return alert;
    }

    /**
     * Adds all constants of the enum of the given constant as buttons.
     */
    public <F extends Enum<F>> Alert<F> addEnumButtons(F constant) {
        // Any constant of the enum gives all of its constants in declaration order. For example,
        // passing NO of an enum {YES, NO} gives the buttons YES and NO.
        return withButtons(Arrays.asList(constant.getDeclaringClass().getEnumConstants()));
    }

    public Alert<String> addButtons(String... labels) {
        return withButtons(Arrays.asList(labels));
    }

    public Alert<E> defaultButton(E defaultButton) {
        this.defaultButton = defaultButton;
        return this;
    }

    public Alert<E> cancelButton(E cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    public Alert<E> suppressionShown(boolean suppressionShown) {
        this.suppressionShown = suppressionShown;
        return this;
    }

    public Alert<E> mainMessageRedundant(boolean mainMessageRedundant) {
        this.mainMessageRedundant = mainMessageRedundant;
        return this;
    }

    public Alert<E> alertType(AlertType alertType) {
        this.alertType = alertType;
        return this;
    }

    /**
     * With a redundant main message only the message is shown; otherwise the title is shown as
     * heading above it. Without a message the title is shown alone.
     */
    public AlertResult<E> show() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The title is shown unless a message is present and marked redundant, so a null message
        // with a title still shows the title.
        if ((!mainMessageRedundant || message == null) && title != null) {
            JLabel heading = new JLabel(title);
            heading.setFont(heading.getFont().deriveFont(java.awt.Font.BOLD));
            panel.add(heading);
        }
        // A limit of -1 keeps trailing empty lines, and each empty line becomes a one-space label
        // so it keeps its height. For example, "a\n\nb" gives three labels.
        for (String line : message == null ? new String[0] : message.split("\n", -1)) {
            panel.add(new JLabel(line.isEmpty() ? " " : line));
        }
        // The box is always created so that its state can be read after the dialog closes, but it
        // is added only when suppression is shown.
        JCheckBox suppressionBox = new JCheckBox("Do not show this message again");
        if (suppressionShown) {
            panel.add(suppressionBox);
        }
        // A null options array makes JOptionPane show its own OK button under DEFAULT_OPTION.
        Object[] options = buttons.isEmpty() ? null : buttons.toArray();
        int index = JOptionPane.showOptionDialog(parent, panel, applicationName, JOptionPane.DEFAULT_OPTION, alertType.getOptionType(), null, options,
                defaultButton);
        E selected;
        // A negative index means the window was closed. The result then names the cancel button
        // and its position, or -1 if there is no cancel button or it is not in the list.
        if (index < 0) {
            selected = cancelButton;
            index = cancelButton == null ? -1 : buttons.indexOf(cancelButton);
        } else {
            // With no buttons the OK button gives index 0 and no selected button.
            selected = buttons.isEmpty() ? null : buttons.get(index);
        }
        // The suppression only counts if the box was shown.
        return new AlertResult<>(selected, index, suppressionShown && suppressionBox.isSelected());
    }
}
