/*
 * Lists the installer applications of the main and merged projects, leaving out the applications
 * whose ids equal the install and uninstall mode keys. validateInstaller warns and moves focus
 * back when nothing is chosen. enabledFor returns a setup callback that waits until the box gets a
 * parent. It then finds an enum button group among its siblings and ties the box's enabled state
 * to that group's button for the given mode.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.EnumButtonGroup;
import com.welneria.internal.validation.ValidationContext;
import com.install4j.Dialogs;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.advanced.MergedProject;
import com.install4j.ui.MainFrame;
import com.install4j.editor.application.ApplicationNode;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nullable;

public class InstallerComboBox extends ConfigItemComboBox {

    public InstallerComboBox(MainFrame frame) {
        super(frame);
    }

    @Override
    protected Icon getItemIcon(ConfigItemEntry value) {
        // Every entry shares the small application icon.
        return ApplicationNode.APPLICATION_ICON.small();
    }

    @Override
    protected void populateItems(String filterText, ProjectConfig projectFor, @Nullable MergedProject configFilter) {
        for (ApplicationConfig ac : projectFor.getInstallerGuiConfig().getApplications()) {
            String id = ac.getId();
            // Only applications whose id differs from both mode keys are added.
            if (!id.equals(BeanMode.INSTALL.getKey()) &&
                    !id.equals(BeanMode.UNINSTALL.getKey())) {
                addEntry(ac, configFilter, filterText);
            }
        }
    }

    public boolean validateInstaller(ValidationContext context) {
        // Null means that nothing or the placeholder is selected.
        if (getSelectedEntry() == null) {
            // Activates the validation context under its own name, then shows the warning and
            // returns focus to this box.
            context.activate(context.getName());
            Dialogs.showInfoDialog(context.getComponent(), "Please select an installer application.", null, JOptionPane.WARNING_MESSAGE);
            requestFocus();
            return false;
        }
        return true;
    }

    public static Consumer<InstallerComboBox> enabledFor(Enum<?> mode) {
        return comboBox -> comboBox.addHierarchyListener(e -> {
            // Reacts only when this box's own parent has changed to a non-null one; other
            // hierarchy events, including removal, are ignored.
            if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) == 0 || e.getChanged() != comboBox || comboBox.getParent() == null) {
                return;
            }
            for (Component component : comboBox.getParent().getComponents()) {
                // Siblings are recognised by the group client property; the first group that has a
                // button for the mode is used.
                if (component instanceof JComponent button && button.getClientProperty(EnumButtonGroup.GROUP_PROPERTY) instanceof EnumButtonGroup<?, ?, ?> group) {
                    AbstractButton modeButton = findButton(group, mode);
                    if (modeButton != null) {
                        BorderUtils.bindEnabled(comboBox, modeButton);
                        // Binds once for this parent change; the listener stays registered, so
                        // moving the box to a new parent binds again.
                        return;
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <E extends Enum<E>> AbstractButton findButton(EnumButtonGroup<E, ?, ?> group, Enum<?> mode) {
        return group.buttonFor((E)mode);
    }
}
