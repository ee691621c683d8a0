package com.welneria.internal.wizard;

import com.welneria.internal.gui.HintComponent;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A step of a wizard frame. It is built when first shown: createComponents, then the content from
 * buildContent, then addListeners. Each time it is shown it loads its settings; leaving it
 * validates the input and saves the settings.
 */
public abstract class AbstractStepPanel extends JPanel {
    private final AbstractWizardFrame ownerWizard;
    private final String panelId;
    private boolean built;

    protected AbstractStepPanel(AbstractWizardFrame ownerWizard, String panelId) {
        super(new BorderLayout());
        this.ownerWizard = ownerWizard;
        this.panelId = panelId;
    }

    public AbstractWizardFrame getOwnerWizard() {
        return ownerWizard;
    }

    public AbstractWizardFrame getWizardFrame() {
        return ownerWizard;
    }

    public String getPanelId() {
        return panelId;
    }

    /** The title shown above the step; by default getTitleText. */
    protected String getTitle() {
        return getTitleText();
    }

    protected String getTitleText() {
        return "";
    }

    protected void createComponents() {
    }

    protected JPanel buildContent() {
        return new JPanel();
    }

    protected void addListeners() {
    }

    protected void loadSettings() {
    }

    protected void saveSettings() {
    }

    /** False keeps the wizard on this step; the step tells the user why. */
    public boolean validateInput() {
        return true;
    }

    public void refresh() {
        loadSettings();
    }

    /** The user asked to compile from this step. */
    public void compileRequested() {
    }

    /** Builds the step on first use and loads its settings. */
    public void stepActivated() {
        ensureBuilt();
        loadSettings();
    }

    void ensureBuilt() {
        if (!built) {
            built = true;
            createComponents();
            add(buildContent(), BorderLayout.CENTER);
            addListeners();
        }
    }

    /** Leaves the step: false if the input is invalid, else the settings are saved. */
    boolean leave() {
        if (!built) {
            return true;
        }
        if (!validateInput()) {
            return false;
        }
        saveSettings();
        return true;
    }

    public Window getDialogParent() {
        return SwingUtilities.getWindowAncestor(this) != null ? SwingUtilities.getWindowAncestor(this) : ownerWizard;
    }

    public Window getOwnerWindow() {
        return getDialogParent();
    }

    /** The component with its tool tip shown as a hint line below it, if it has one. */
    public JComponent wrapWithHint(JComponent component) {
        return ownerWizard.wrapWithHint(component);
    }

    static JComponent hinted(JComponent component) {
        String hint = component.getToolTipText();
        if (hint == null || hint.isEmpty()) {
            return component;
        }
        JPanel panel = new JPanel(new MigLayout("insets 0, fillx, wrap", "[grow, fill]"));
        panel.setOpaque(false);
        panel.add(component);
        panel.add(new HintComponent(hint));
        return panel;
    }
}
