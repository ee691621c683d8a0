/*
 * Abstract wizard page for the single instance mode of the generated executable; subclasses supply
 * the tooltip note and may replace the per-session label. Three settings are copied between the
 * widgets and ExecutableSettings: the on/off flag, a per-user or global scope, and the per-session
 * flag. The scope is shown as radio buttons linked to the main checkbox, with the per-session box
 * placed between the two choices.
 */
package com.melmedor.ui.config;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public abstract class SingleInstancePage extends StepPanel {
    private static final String PAGE_ID = SingleInstancePage.class.getName();

    public static final String SINGLE_INSTANCE_LABEL = "Allow only a single running instance of the application";

    private JCheckBox singleInstanceBox;
    private EnumRadioButtonGroup<Scope> scopeSelector;
    private JCheckBox perSessionBox;

    public SingleInstancePage(WizardFrame owner) {
        super(owner, PAGE_ID);
        init();
    }

    @NotNull
    protected abstract String getSingleInstanceNote();

    @Override
    protected String getTitle() {
        return "Configure single instance mode for the executable";
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        singleInstanceBox.setSelected(settings.isSingleInstance());
        // The stored boolean becomes an enum choice: true selects GLOBAL and false selects
        // PER_USER. saveSettings maps it back by testing for GLOBAL.
        scopeSelector.setValue(settings.isGlobalScope() ? Scope.GLOBAL : Scope.PER_USER);
        perSessionBox.setSelected(settings.isPerSession());
    }

    @Override
    protected void saveSettings() {
        super.loadSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        settings.setSingleInstance(singleInstanceBox.isSelected());
        settings.setGlobalScope(scopeSelector.isValue(Scope.GLOBAL));
        settings.setPerSession(perSessionBox.isSelected());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        singleInstanceBox = new JCheckBox(SINGLE_INSTANCE_LABEL);
        scopeSelector = new EnumRadioButtonGroup<Scope>(Scope.values());
        scopeSelector.bindTo(singleInstanceBox);
        perSessionBox = new JCheckBox(getSessionLabel());
        BorderUtils.pair(perSessionBox, scopeSelector.getButton(Scope.PER_USER));
    }

    @NotNull
    protected String getSessionLabel() {
        return "Per session";
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(new MultiLineLabel(
                "You can prevent the executable from being launched multiple times and send messages to the running instance if it is started again by the same user."),
                "growx, wrap para");

        String toolTip = "If selected, the generated executable can only be " +
                "started once. Subsequent user invocations will bring the application to the front.<p>" + getSingleInstanceNote();
        ComponentUtils.addRowWithTooltip(singleInstanceBox, "", panel, toolTip);
        // Shared left gap that indents the scope text and both radio buttons under the main
        // checkbox.
        String constraint = "gapleft " + ButtonSizes.GAP_LARGE;
        panel.add(BorderUtils.pair(new JLabel("The scope of the single instance check can be one of the following options:"), singleInstanceBox), "growx, newline unrel, wrap unrel, " + constraint);
        // The radio buttons are added one at a time so that the per-session box, indented by both
        // gaps, sits under PER_USER and before GLOBAL.
        scopeSelector.addTo(panel, Scope.PER_USER, constraint);
        ComponentUtils.addWithTooltip(perSessionBox, "gapleft" + (ButtonSizes.GAP_SMALL + ButtonSizes.GAP_LARGE),  panel,
                "Windows can support multiple RDP sessions for the same user. By default, the single instance mode only covers the current session. To ensure that only a single instance is started across all sessions for a user, deselect this check box.");
        scopeSelector.addTo(panel, Scope.GLOBAL, constraint);

        return panel;
    }

    /**
     * Scope choices for the radio group. toString returns the label, so anything that renders a
     * constant through toString shows the label instead of the constant name.
     */
    public enum Scope {
        PER_USER("Single instance per-user"),
        GLOBAL("Single instance globally");

        private final String label;

        Scope(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

}
