package com.welneria.internal.wizard;

import com.welneria.internal.gui.Messages2;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A page of a wizard dialog with its own Back, Next, Finish and Cancel buttons. Leaving the page
 * forward applies it (apply); Cancel asks confirmCancel. The hooks of initialize also stand under
 * other names (initPage, bindListeners, buildPanel, getSubtitle); a page overrides either.
 */
public abstract class WizardPage extends JPanel implements ActionListener {
    /** The left gap of components that depend on the one above them. */
    protected static final int indentGap = 20;

    private final Object wizard;
    private final String pageId;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton finishButton;
    protected JButton cancelButton;
    /** An extra line under the page title; empty unless a subclass fills it. */
    protected JLabel extraLabel;

    protected WizardPage(Object wizard, String pageId) {
        super(new BorderLayout());
        this.wizard = wizard;
        this.pageId = pageId;
        createControls();
        JPanel buttons = new JPanel(new MigLayout("insets dialog", "[grow][][][][]"));
        buttons.add(new JPanel(), "growx");
        buttons.add(backButton, "sg nav");
        buttons.add(nextButton, "sg nav");
        buttons.add(finishButton, "sg nav, hidemode 3");
        buttons.add(cancelButton, "sg nav, gapleft unrel");
        add(buttons, BorderLayout.SOUTH);
    }

    public Object getWizard() {
        return wizard;
    }

    public String getPageId() {
        return pageId;
    }

    /** Creates the navigation buttons; subclasses may change them afterwards. */
    protected void createControls() {
        backButton = new JButton(Messages2.getString("back.action"));
        nextButton = new JButton(Messages2.getString("next.action"));
        finishButton = new JButton(Messages2.getString("finish.action"));
        cancelButton = new JButton(Messages2.getString("cancel.action"));
        if (wizard instanceof WizardDialog dialog) {
            backButton.addActionListener(e -> dialog.goBack());
            nextButton.addActionListener(e -> dialog.goNext());
            finishButton.addActionListener(e -> doOk());
        }
        cancelButton.addActionListener(e -> confirmCancel());
    }

    /** Builds the page content; subclasses call it at the end of their constructor. */
    protected void initialize() {
        createComponents();
        addListeners();
        JPanel header = new JPanel(new MigLayout("insets dialog, wrap", "[grow]"));
        String title = getTitle();
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(titleLabel.getFont().deriveFont(java.awt.Font.BOLD));
            header.add(titleLabel);
        }
        String subtitle = getSubtitle();
        if (subtitle != null) {
            extraLabel.setText(subtitle);
        }
        header.add(extraLabel, "hidemode 3");
        add(header, BorderLayout.NORTH);
        JPanel content = createPanel();
        content.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        add(content, BorderLayout.CENTER);
    }

    protected void initPage() {
        initialize();
    }

    /** Creates the page's components; subclasses call super first. */
    protected void createComponents() {
        extraLabel = new JLabel();
    }

    /** Adds listeners to the components created in createComponents; hook for subclasses. */
    protected void addListeners() {
        bindListeners();
    }

    protected void bindListeners() {
    }

    /** The page content, laid out from the components of createComponents. */
    protected JPanel createPanel() {
        return buildPanel();
    }

    protected JPanel buildPanel() {
        return new JPanel();
    }

    /** The title shown above the page content, or null. */
    protected String getTitle() {
        return null;
    }

    /** The line shown under the title, or null. */
    protected String getSubtitle() {
        return null;
    }

    /** Components the page listens to that it does not handle itself change what is shown. */
    @Override
    public void actionPerformed(ActionEvent e) {
        updateVisibility();
    }

    /** Checks the page's input and reports the first problem; false keeps the wizard on the page. */
    public boolean validatePage() {
        return true;
    }

    /** Whether the wizard may leave this page forward; by default the input must be valid. */
    protected boolean canProceed() {
        return validatePage();
    }

    /** Finishes the wizard (the Finish/OK button). */
    protected void doOk() {
        if (wizard instanceof WizardDialog dialog) {
            dialog.finishWizard();
        }
    }

    /** Shows the wizard step or page with the given id. */
    protected void goToPage(String id) {
        if (wizard instanceof WizardDialog dialog) {
            dialog.showStep(id);
        }
    }

    /** Shows the step named by the action (if there is one) and passes the action to the wizard. */
    protected void onPageAction(String action) {
        goToPage(action);
        if (wizard instanceof PageActionHandler handler) {
            handler.onPageAction(action);
        }
    }

    /** False (after showing the page and the message) if the field is empty. */
    protected boolean validateField(String pageId, JTextField field, String message) {
        if (!field.getText().isBlank()) {
            return true;
        }
        if (!isShowing()) {
            goToPage(pageId);
        }
        if (this instanceof com.welneria.internal.gui.InvalidDataHandler handler) {
            handler.invalidData(message, field);
        } else {
            com.welneria.internal.gui.GuiUtil.showMessage(this, null, message, 2);
            field.requestFocus();
        }
        return false;
    }

    /** Cancels the wizard; subclasses ask first. */
    protected void confirmCancel() {
        if (wizard instanceof WizardDialog dialog) {
            dialog.onCancel();
        }
    }

    /** Shows or hides parts of the page after a choice changed; hook for subclasses. */
    public void updateVisibility() {
    }

    /** Fills the page again from the current data; hook for subclasses. */
    public void refreshContent() {
    }

    /** Takes over the page's input; false keeps the wizard on this page. */
    public boolean apply() {
        return true;
    }

    public Window getDialogParent() {
        return SwingUtilities.getWindowAncestor(this);
    }
}
