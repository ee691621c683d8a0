package com.welneria.internal.wizard;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.LinkButton;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.columns.DataTablePanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A step of a wizard frame. It is built when first shown: createComponents, then the content from
 * buildContent, then addListeners. Each time it is shown it loads its settings; leaving it
 * validates the input and saves the settings. Each step has its own navigation buttons below its
 * content; actionPerformed handles them and steps handle their own buttons before calling it.
 */
public abstract class AbstractStepPanel extends JPanel implements ActionListener {
    /** The indent of a row that belongs to the row above it. */
    public static final int GAP_LEFT = 20;
    public static final int INDENT_GAP = GAP_LEFT;
    public static final int GAP_SIZE = GAP_LEFT;

    private final AbstractWizardFrame ownerWizard;
    private final String panelId;
    private boolean built;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton restartButton;
    protected JButton cancelButton;
    protected JButton helpButton;
    /** Shown only where a step gives it a text. */
    protected JButton okButton;

    protected AbstractStepPanel(AbstractWizardFrame ownerWizard, String panelId) {
        super(new BorderLayout());
        this.ownerWizard = ownerWizard;
        this.panelId = panelId;
    }

    public AbstractWizardFrame getOwnerWizard() {
        return ownerWizard;
    }

    public AbstractWizardFrame getParentWizard() {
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

    /** Builds the step now rather than when it is first shown. */
    protected void init() {
        ensureBuilt();
    }

    protected void initialize() {
        init();
    }

    public AbstractWizardFrame getFrame() {
        return ownerWizard;
    }

    /** Creates the navigation buttons; steps create their own components after calling this. */
    protected void createComponents() {
        backButton = new JButton(Messages2.getString("back.action"));
        nextButton = new JButton(Messages2.getString("next.action"));
        restartButton = new JButton(Messages2.getString("restart.action"));
        cancelButton = new JButton(Messages2.getString("cancel.action"));
        helpButton = new JButton(Messages2.getString("help.action"));
        okButton = new JButton();
    }

    /** Creates the step's components; by default the navigation buttons of createComponents. */
    protected void initComponents() {
        createComponents();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == backButton) {
            ownerWizard.goBack();
        } else if (source == nextButton) {
            ownerWizard.goToNextStep();
        } else if (source == restartButton) {
            ownerWizard.showFirstStep();
        } else if (source == cancelButton) {
            ownerWizard.exit();
        } else if (source == helpButton) {
            AppServices.getInstance().getHelpManager().openHelp(ownerWizard.getConceptId());
        }
    }

    protected void navigateTo(String stepId) {
        ownerWizard.showStep(stepId);
    }

    protected void showPage(String stepId) {
        navigateTo(stepId);
    }

    /**
     * False, after showing the step and the message, if the field is empty. A field on the shown
     * step keeps its step as it is (validation runs while the step is being left).
     */
    public boolean validateField(String stepId, JTextComponent field, String message) {
        if (!field.getText().trim().isEmpty()) {
            return true;
        }
        if (!field.isShowing()) {
            navigateTo(stepId);
        }
        field.requestFocusInWindow();
        JOptionPane.showMessageDialog(getDialogParent(), message, getTitle(), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /** False, after showing the step and the message, if the table has no rows. */
    public boolean validateField(String stepId, DataTablePanel<?> table, String message) {
        if (!table.getElements().isEmpty()) {
            return true;
        }
        if (!table.isShowing()) {
            navigateTo(stepId);
        }
        table.requestFocusInWindow();
        JOptionPane.showMessageDialog(getDialogParent(), message, getTitle(), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    protected boolean checkTextNotEmpty(String stepId, JTextComponent field, String message) {
        return validateField(stepId, field, message);
    }

    protected JComponent createHelpLink(String helpId) {
        return new LinkButton(Messages2.getString("help.action"), e -> AppServices.getInstance().getHelpManager().openHelp(helpId));
    }

    protected JPanel createTitledPanel(String title, java.awt.LayoutManager layout) {
        JPanel panel = BorderUtils.createTitledPanel(title);
        panel.setLayout(layout);
        return panel;
    }

    protected JPanel createPanel(String title, java.awt.LayoutManager layout) {
        return createTitledPanel(title, layout);
    }

    protected JPanel buildContent() {
        return new JPanel();
    }

    /** The step's content; by default buildContent. */
    protected JPanel createContentPanel() {
        return buildContent();
    }

    protected void addListeners() {
    }

    protected void loadSettings() {
    }

    protected void saveSettings() {
    }

    /** False keeps the wizard on this step; the step tells the user why. */
    public boolean validateInput() {
        return isValidPage();
    }

    public boolean isValidPage() {
        return true;
    }

    public void refresh() {
        onRefresh();
    }

    public void onRefresh() {
        loadSettings();
    }

    /** Brings the enabled state of the navigation buttons up to date. */
    protected void updateEnabledState() {
        ownerWizard.updateButtons();
    }

    /** The user asked to compile from this step. */
    public void compileRequested() {
    }

    /** Builds the step on first use and loads its settings. */
    public void stepActivated() {
        ensureBuilt();
        loadSettings();
    }

    boolean isBuilt() {
        return built;
    }

    void ensureBuilt() {
        if (!built) {
            built = true;
            initComponents();
            add(createContentPanel(), BorderLayout.CENTER);
            JPanel buttons = new JPanel(new MigLayout("insets dialog", "[grow][][][][][][]"));
            buttons.add(new JLabel(), "growx");
            buttons.add(restartButton, "sg buttons");
            buttons.add(backButton, "sg buttons, gapleft unrel");
            buttons.add(nextButton, "sg buttons");
            buttons.add(cancelButton, "sg buttons, gapleft unrel");
            buttons.add(okButton, "sg buttons, gapleft unrel, hidemode 3");
            buttons.add(helpButton, "sg buttons, gapleft unrel, hidemode 3");
            okButton.setVisible(okButton.getText() != null && !okButton.getText().isEmpty());
            if (ownerWizard.getConceptId() == null) {
                helpButton.setVisible(false);
            }
            add(buttons, BorderLayout.SOUTH);
            for (JButton button : new JButton[] {backButton, nextButton, restartButton, cancelButton, okButton, helpButton}) {
                button.addActionListener(this);
            }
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
