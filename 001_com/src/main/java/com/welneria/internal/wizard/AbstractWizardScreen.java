/*
 * Builds one wizard screen as a panel: a bold title header on top, subclass content in the middle
 * and a right-aligned Back/Next/Finish/Cancel row below. Button clicks are routed to the owning
 * WizardDialog. onRefresh enables Back and Next from that dialog's position among its steps.
 */
package com.welneria.internal.wizard;

import com.welneria.internal.gui.Messages2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A screen of a wizard dialog with a title header, its content and its own navigation buttons.
 * Subclasses create their components in createComponents and their content in createContentPanel;
 * initScreen, called at the end of the subclass constructor, builds the screen.
 */
public abstract class AbstractWizardScreen extends JPanel implements ActionListener {
    /**
     * Every navigation click and onRefresh consult this dialog; it is fixed at construction.
     */
    private final WizardDialog wizardDialog;
    private final String screenId;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton finishButton;
    protected JButton cancelButton;
    protected JComponent headerComponent;

    protected AbstractWizardScreen(WizardDialog wizardDialog, String screenId) {
        super(new BorderLayout());
        this.wizardDialog = wizardDialog;
        this.screenId = screenId;
    }

    protected void initScreen() {
        // Must run first: the header and buttons added below stay null until createComponents sets
        // them, and addListeners registers on those same buttons.
        createComponents();
        addListeners();
        add(headerComponent, BorderLayout.NORTH);
        JPanel content = createContentPanel();
        // 12 pixels left and right line the content up with the title label's 12-pixel side inset.
        content.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        add(content, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new MigLayout("insets dialog", "[grow][][][][]"));
        // An empty growing filler in the first column pushes the buttons to the right edge.
        buttons.add(new JPanel(), "growx");
        buttons.add(backButton, "sg nav");
        buttons.add(nextButton, "sg nav");
        // "sg nav" gives the buttons one size; hidemode 3 lets a hidden Finish button take no
        // space.
        buttons.add(finishButton, "sg nav, hidemode 3");
        buttons.add(cancelButton, "sg nav, gapleft unrel");
        add(buttons, BorderLayout.SOUTH);
    }

    public WizardDialog getWizardDialog() {
        return wizardDialog;
    }

    public String getScreenId() {
        return screenId;
    }

    protected abstract String getScreenTitle();

    protected abstract JPanel createContentPanel();

    /** Creates the navigation buttons; subclasses add their content. */
    protected void createComponents() {
        JLabel titleLabel = new JLabel(getScreenTitle());
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 12, 12, 12));
        headerComponent = titleLabel;
        backButton = new JButton(Messages2.getString("back.action"));
        nextButton = new JButton(Messages2.getString("next.action"));
        finishButton = new JButton(Messages2.getString("finish.action"));
        cancelButton = new JButton(Messages2.getString("cancel.action"));
    }

    protected void addListeners() {
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        finishButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Dispatch compares by identity against the four button fields; events from any other
        // source are ignored.
        if (source == backButton) {
            wizardDialog.goBack();
        } else if (source == nextButton) {
            wizardDialog.goNext();
        } else if (source == finishButton) {
            wizardDialog.finishWizard();
        } else if (source == cancelButton) {
            // Cancel goes through onCancel so a subclass can ask first or refuse; the default
            // cancels the dialog.
            onCancel();
        }
    }

    /** The screen is shown; hook for subclasses. */
    public void activate() {
        onRefresh();
    }

    public void onRefresh() {
        // Example: on the first step hasPrevious is false, so Back is disabled; on the last step
        // Next stays enabled only while the dialog is marked incomplete.
        backButton.setEnabled(wizardDialog.hasPrevious());
        nextButton.setEnabled(wizardDialog.hasNext());
    }

    protected boolean checkNotEmpty(String screenId, JTextField field, String message) {
        // Disabled fields always pass; text of only spaces, such as "  ", counts as empty.
        if (field.isEnabled() && field.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(getDialogParent(), message, wizardDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
            field.requestFocus();
            return false;
        }
        return true;
    }

    protected void onCancel() {
        wizardDialog.cancelWizard();
    }

    public Window getDialogParent() {
        return SwingUtilities.getWindowAncestor(this);
    }
}
