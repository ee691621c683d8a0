package com.welneria.internal.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A modal wizard: a list of steps (id and title) on the left, and a page per step that the pages'
 * own Back/Next/Finish/Cancel buttons move through. Steps can be rebuilt while the wizard runs
 * (populate / updateSteps). Showing a step tells a WizardListener (screenActivated), a
 * WizardStepListener (stepChanged) or a SectionListener (showSection) that the dialog is.
 */
public class WizardDialog extends JDialog {
    private final Map<String, String> steps = new LinkedHashMap<>();
    private final Map<String, JComponent> pages = new LinkedHashMap<>();
    private final CardLayout cards = new CardLayout();
    private final JPanel pagePanel = new JPanel(cards);
    private final DefaultListModel<String> stepListModel = new DefaultListModel<>();
    private final JList<String> stepList = new JList<>(stepListModel);
    private final JLabel titleLabel = new JLabel();
    private String wizardTitle;
    private String currentStep;
    private boolean initialized;
    private boolean laidOut;
    private boolean loading;
    private boolean incomplete;
    private boolean canceled;

    public WizardDialog(Window owner, String title) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        this.wizardTitle = title;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
    }

    // ---- set-up hooks

    /** Registers steps, creates the pages and lays out the dialog; runs once. */
    protected void initialize() {
        if (!initialized) {
            initialized = true;
            registerSteps();
            updateSteps();
            createScreens();
            populate();
            layoutPanel();
        }
    }

    protected void initWizard() {
        initialize();
    }

    protected void registerSteps() {
    }

    /** Adds the steps that depend on the current choices; refreshSteps runs it again. */
    protected void updateSteps() {
    }

    protected void createScreens() {
    }

    /** Adds step labels and step pages; rebuildSteps runs it again. */
    protected void populate() {
    }

    protected void layoutPanel() {
        if (laidOut) {
            return;
        }
        laidOut = true;
        JPanel content = new JPanel(new BorderLayout());
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 3));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
        content.add(titleLabel, BorderLayout.NORTH);
        if (isStepIndexVisible()) {
            stepList.setEnabled(false);
            stepList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    String id = stepIds().get(index);
                    super.getListCellRendererComponent(list, (index + 1) + ". " + value, index, false, false);
                    setEnabled(true);
                    setFont(getFont().deriveFont(id.equals(currentStep) ? Font.BOLD : Font.PLAIN));
                    return this;
                }
            });
            JScrollPane scrollPane = new JScrollPane(stepList);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 0));
            content.add(scrollPane, BorderLayout.WEST);
        }
        content.add(pagePanel, BorderLayout.CENTER);
        setContentPane(content);
        setSize(getPreferredWidth(), getPreferredHeight());
        setLocationRelativeTo(getOwner());
        updateTitle();
    }

    protected boolean isStepIndexVisible() {
        return true;
    }

    protected int getPreferredWidth() {
        return 700;
    }

    protected int getPreferredHeight() {
        return 500;
    }

    /** The help topic of the wizard, or null. */
    public String getHelpTopic() {
        return getHelpId();
    }

    protected String getHelpId() {
        return null;
    }

    public String getId() {
        return getHelpTopic();
    }

    protected boolean isSupported() {
        return true;
    }

    // ---- steps and pages

    protected void addStep(String id, String title) {
        steps.put(id, title);
        refreshStepList();
    }

    protected void addStepLabel(String id, String title) {
        addStep(id, title);
    }

    /** Adds the step's page under the given step id. */
    protected void addStep(WizardStep step, String id) {
        putPage(id, step);
    }

    protected void registerStep(WizardStep step) {
        putPage(step.getName(), step);
    }

    /** Adds the screen under the step at its place: screens are added in the order of their steps. */
    public void addScreen(AbstractWizardScreen screen) {
        putPage(stepIds().get(pages.size()), screen);
    }

    public void addPage(WizardPage page) {
        putPage(page.getPageId(), page);
    }

    protected void registerPage(WizardPage page, String stepId) {
        putPage(stepId, page);
    }

    private void putPage(String id, JComponent page) {
        if (pages.get(id) != page) {
            pages.put(id, page);
            pagePanel.add(page, id);
        }
    }

    public List<String> getStepTitles() {
        return new ArrayList<>(steps.values());
    }

    private List<String> stepIds() {
        return new ArrayList<>(steps.keySet());
    }

    private void refreshStepList() {
        stepListModel.clear();
        steps.values().forEach(stepListModel::addElement);
    }

    /** Builds the changing steps again. */
    public void refreshSteps() {
        steps.clear();
        registerSteps();
        updateSteps();
        refreshStepList();
        updateTitle();
    }

    public void rebuildSteps() {
        loading = true;
        try {
            steps.clear();
            populate();
        } finally {
            loading = false;
        }
        refreshStepList();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIncomplete(boolean incomplete) {
        this.incomplete = incomplete;
    }

    public boolean isIncomplete() {
        return incomplete;
    }

    protected boolean canShowStep(String id) {
        return pages.containsKey(id);
    }

    protected boolean isBackAllowed(String currentId) {
        return true;
    }

    protected boolean isFinishable() {
        return false;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    /** Shows the step's page and tells the listener about it. */
    public void showStep(String id) {
        if (!canShowStep(id)) {
            return;
        }
        if (!initialized) {
            initialize();
        }
        currentStep = id;
        cards.show(pagePanel, id);
        stepList.repaint();
        updateTitle();
        if (this instanceof WizardListener listener) {
            listener.screenActivated(id);
        }
        if (this instanceof WizardStepListener listener) {
            listener.stepChanged(id);
        }
        if (this instanceof SectionListener listener) {
            listener.showSection(id);
        }
    }

    public void selectStep(String id) {
        showStep(id);
    }

    public void showFirstStep() {
        for (String id : stepIds()) {
            if (canShowStep(id)) {
                showStep(id);
                return;
            }
        }
    }

    /** Back to the first step. */
    public void reset() {
        canceled = false;
        showFirstStep();
    }

    public void resetState() {
        canceled = false;
        currentStep = null;
    }

    private String neighbor(int direction) {
        List<String> ids = stepIds();
        for (int i = ids.indexOf(currentStep) + direction; i >= 0 && i < ids.size(); i += direction) {
            if (canShowStep(ids.get(i))) {
                return ids.get(i);
            }
        }
        return null;
    }

    public boolean hasNext() {
        return neighbor(1) != null || incomplete;
    }

    public boolean hasPrevious() {
        return currentStep != null && isBackAllowed(currentStep) && neighbor(-1) != null;
    }

    /**
     * Leaves the current page (if it accepts its input) and shows the next step. After the last
     * step of an incomplete wizard, the listener is told of the pass-through step "defineRest",
     * where it adds the rest of the steps and moves on.
     */
    public void goNext() {
        if (!applyCurrentPage()) {
            return;
        }
        String next = neighbor(1);
        if (next != null) {
            showStep(next);
        } else if (incomplete && this instanceof WizardStepListener listener) {
            listener.stepChanged("defineRest");
        }
    }

    public void advance() {
        goNext();
    }

    public void showNextScreen() {
        goNext();
    }

    public void showPreviousScreen() {
        String previous = neighbor(-1);
        if (previous != null) {
            showStep(previous);
        }
    }

    public void goBack() {
        String previous = hasPrevious() ? neighbor(-1) : null;
        if (previous != null) {
            showStep(previous);
        }
    }

    private boolean applyCurrentPage() {
        JComponent page = currentStep == null ? null : pages.get(currentStep);
        return !(page instanceof WizardPage wizardPage) || wizardPage.canProceed() && wizardPage.apply();
    }

    /** After the steps changed: leaves a step that no longer exists for the first one. */
    public void checkCurrentStep() {
        if (currentStep == null || !steps.containsKey(currentStep)) {
            showFirstStep();
        }
    }

    /** Shows the wizard modally over the given frame; returns when it is closed. */
    public void showModal(Window frame) {
        if (!initialized) {
            initialize();
        }
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    /** Ends the wizard with the current input. */
    public void finishWizard() {
        if (applyCurrentPage()) {
            save();
            canceled = false;
            setVisible(false);
        }
    }

    /** Takes over what the pages collected; hook for subclasses. */
    public void save() {
    }

    public void onCancel() {
        cancelWizard();
    }

    public void cancelWizard() {
        canceled = true;
        setVisible(false);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Window getDialogParent() {
        return this;
    }

    // ---- title

    /** The window title; the header follows when a step is shown or the steps are refreshed. */
    public void setWizardTitle(String title) {
        this.wizardTitle = title;
        setTitle(title);
    }

    /** A title that replaces the wizard title in the header, or null. */
    protected String getTitleOverride() {
        return null;
    }

    public void setTitleEnabled(boolean enabled) {
        titleLabel.setVisible(enabled);
    }

    private void updateTitle() {
        setTitle(wizardTitle);
        String override = getTitleOverride();
        titleLabel.setText(override != null ? override : currentStep != null && steps.containsKey(currentStep) ? steps.get(currentStep) : wizardTitle);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (!initialized) {
                initialize();
            }
            if (currentStep == null) {
                showFirstStep();
            }
        }
        super.setVisible(visible);
    }
}
