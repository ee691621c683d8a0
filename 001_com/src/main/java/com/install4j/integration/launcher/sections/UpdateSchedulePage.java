/*
 * Wizard page that asks whether the invocation should depend on the update schedule registry. The
 * choice is offered as a radio group built from the private two-value enum. The group starts at
 * NO, and isInvocationRequired returns true only when YES is selected.
 */
package com.install4j.integration.launcher.sections;

import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.install4j.integration.launcher.JavaCallPage;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class UpdateSchedulePage extends InvocationPage {
    private static final String pageName = UpdateSchedulePage.class.getName();

    private EnumRadioButtonGroup<UpdateChoice> updateChoice;

    public UpdateSchedulePage(JavaCallPage wizard) {
        super(wizard, pageName);
        initPage();
    }

    /**
     * True only when the YES radio button is selected; the registry itself is not consulted here.
     */
    public boolean isInvocationRequired() {
        return updateChoice.isSelected(UpdateChoice.YES);
    }

    @Override
    protected String getSubtitle() {
        return "Consult the update schedule registry";
    }

    @Override
    protected void createControls() {
        super.createControls();

        updateChoice = new EnumRadioButtonGroup<UpdateChoice>(UpdateChoice.values());
        // NO is preselected, so a choice exists from the start and the invocation defaults to not
        // depending on the schedule.
        updateChoice.setSelected(UpdateChoice.NO);
    }

    @Override
    protected JPanel buildPanel() {
        // With a single column and "wrap", each component added lands on its own row, so the hint
        // and the group stack vertically without newline constraints.
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", ""));

        buttonPanel.add(new HintComponent("If your custom installer application contains auto-update functionality, you can choose to invoke the application <b>only if the update schedule registry requires such an invocation</b>.<br/><br/>" + "The update schedule registry is configured with the \"Update schedule selector\" form component or via the API. By default, the frequency of update checks is set to \"Never\".<br/><br/>"), "growx");

        updateChoice.addTo(buttonPanel);

        return buttonPanel;
    }

    /**
     * Constants are declared NO then YES, and values() hands them to the radio group in that
     * order. toString returns the description instead of the constant name.
     */
    private static enum UpdateChoice {
        NO("No, don't make the invocation dependent on the update schedule registry"),
        YES("Yes, check if the update schedule requires an invocation");

        private final String description;

        UpdateChoice(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
