package com.welneria.internal.wizard;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.Messages2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Image;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;


/**
 * A frame that leads through steps registered with addStep/addSubStep. Each step shows a step
 * panel; a list on the left names the steps, Back and Next move between them. Leaving a step
 * validates and saves it; showing one loads it and tells a StepChangeListener frame about it.
 * After the last step the listener hears "dialogCompleted"; unless resumeWizard is called then,
 * the application exits.
 */
public abstract class AbstractWizardFrame extends BaseFrame {
    public static final String DIALOG_COMPLETED = "dialogCompleted";

    private static class Step {
        final String id;
        final String title;
        final boolean subStep;
        AbstractStepPanel panel;

        Step(String id, String title, boolean subStep) {
            this.id = id;
            this.title = title;
            this.subStep = subStep;
        }
    }

    private final Window owner;
    private final Map<String, Step> steps = new LinkedHashMap<>();
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final DefaultListModel<Step> stepListModel = new DefaultListModel<>();
    private final JList<Step> stepList = new JList<>(stepListModel);
    private Step currentStep;
    private boolean resumed;
    private boolean updatingList;
    private boolean frameSetUp;

    protected AbstractWizardFrame(Window owner, String title) {
        super(title);
        this.owner = owner;
        registerSteps();
    }

    protected abstract void registerSteps();

    protected abstract void exitApplication();

    protected int getDefaultWidth() {
        return 800;
    }

    protected int getDefaultHeight() {
        return 600;
    }

    protected boolean showsStepList() {
        return true;
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    protected boolean isStepSelectable(String stepId) {
        Step step = steps.get(stepId);
        return step != null && step.panel != null;
    }

    /** The help topic of the wizard, or null for none. */
    public String getConceptId() {
        return null;
    }

    /** The title shown in the step list for a step registered with the given title. */
    protected String getPageTitle(String origTitle) {
        return origTitle;
    }

    protected void addStep(String id, String title) {
        steps.put(id, new Step(id, title, false));
    }

    protected void addSubStep(String parentId, String id, String title) {
        // sub steps follow their parent and its earlier sub steps
        Map<String, Step> reordered = new LinkedHashMap<>();
        boolean inserted = false;
        boolean inParent = false;
        for (Step step : steps.values()) {
            if (inParent && !step.subStep && !inserted) {
                reordered.put(id, new Step(id, title, true));
                inserted = true;
            }
            reordered.put(step.id, step);
            inParent = step.id.equals(parentId) || (inParent && step.subStep);
        }
        if (!inserted) {
            reordered.put(id, new Step(id, title, true));
        }
        steps.clear();
        steps.putAll(reordered);
    }

    /** The panel goes to the first step in order that has none yet. */
    protected void registerPanel(AbstractStepPanel panel) {
        for (Step step : steps.values()) {
            if (step.panel == null) {
                step.panel = panel;
                break;
            }
        }
    }

    protected void setPanel(AbstractStepPanel panel, String stepId) {
        for (Step step : steps.values()) {
            if (step.panel == panel) {
                step.panel = null;
            }
        }
        Step step = steps.get(stepId);
        if (step != null) {
            step.panel = panel;
        }
    }

    /** Lays out the frame: step list, step panels and navigation buttons. */
    protected void setupFrame() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        refreshStepList();
        if (showsStepList()) {
            stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            stepList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    Step step = (Step)value;
                    JLabel label = (JLabel)super.getListCellRendererComponent(list, getPageTitle(step.title), index, isSelected, cellHasFocus);
                    label.setBorder(BorderFactory.createEmptyBorder(2, step.subStep ? 20 : 4, 2, 4));
                    label.setEnabled(isStepSelectable(step.id));
                    return label;
                }
            });
            stepList.addListSelectionListener(e -> {
                Step selected = stepList.getSelectedValue();
                if (!updatingList && !e.getValueIsAdjusting() && selected != null && selected != currentStep) {
                    if (!canShowStep(selected.id) || !showStep(selected.id)) {
                        selectInList(currentStep);
                    }
                }
            });
            JScrollPane scrollPane = new JScrollPane(stepList);
            content.add(scrollPane, BorderLayout.WEST);
        }
        content.add(cardPanel, BorderLayout.CENTER);
        setContentPane(content);
    }

    /** Lays out and shows the frame at its first step. */
    public void open(Window parent, List<? extends Image> iconImages) {
        if (!frameSetUp) {
            frameSetUp = true;
            setupFrame();
        }
        if (iconImages != null) {
            setIconImages(iconImages);
        }
        setSize(getDefaultWidth(), getDefaultHeight());
        setLocationRelativeTo(parent != null ? parent : owner);
        showFirstStep();
        setVisible(true);
    }

    public boolean canShowStep(String stepId) {
        return isStepSelectable(stepId);
    }

    /** Leaves the current step (if its input is valid) and shows the given one. */
    public boolean showStep(String stepId) {
        Step step = steps.get(stepId);
        if (step == null || step.panel == null) {
            return false;
        }
        if (currentStep != null && currentStep != step && !currentStep.panel.leave()) {
            return false;
        }
        if (step.panel.getParent() != cardPanel) {
            cardPanel.add(step.panel, step.id);
        }
        currentStep = step;
        step.panel.ensureBuilt();
        cardLayout.show(cardPanel, step.id);
        selectInList(step);
        updateButtons();
        step.panel.stepActivated();
        if (this instanceof StepChangeListener listener) {
            listener.stepChanged(stepId);
        }
        return true;
    }

    private void selectInList(Step step) {
        updatingList = true;
        try {
            stepList.setSelectedValue(step, true);
        } finally {
            updatingList = false;
        }
    }

    /** The step's own navigation buttons, shown only where the frame navigates. */
    protected void updateButtons() {
        if (currentStep == null || currentStep.panel == null) {
            return;
        }
        AbstractStepPanel panel = currentStep.panel;
        if (panel.backButton != null) {
            panel.backButton.setEnabled(isNavigationEnabled() && getPreviousStep(currentStep.id) != null);
            panel.nextButton.setEnabled(panel.nextButton.isEnabled() && isNavigationEnabled());
            if (getNextStep(currentStep.id) == null) {
                panel.nextButton.setText(Messages2.getString("finish.action"));
            }
        }
    }

    private List<String> stepIds() {
        return new ArrayList<>(steps.keySet());
    }

    /** The step before the given one that can be shown, or null. */
    protected String getPreviousStep(String currentStepId) {
        List<String> ids = stepIds();
        for (int i = ids.indexOf(currentStepId) - 1; i >= 0; i--) {
            if (steps.get(ids.get(i)).panel != null && isStepSelectable(ids.get(i))) {
                return ids.get(i);
            }
        }
        return null;
    }

    /** The step after the given one that has a panel, or null. */
    protected String getNextStep(String currentStepId) {
        List<String> ids = stepIds();
        for (int i = ids.indexOf(currentStepId) + 1; i < ids.size(); i++) {
            if (steps.get(ids.get(i)).panel != null) {
                return ids.get(i);
            }
        }
        return null;
    }

    /** Shows the first step that has a panel. */
    public void showFirstStep() {
        for (Step step : steps.values()) {
            if (step.panel != null) {
                showStep(step.id);
                return;
            }
        }
    }

    public void goBack() {
        goToPreviousStep();
    }

    public void exit() {
        close();
    }

    /** Closing the window or cancelling: the step's input is stored as on leaving, then the wizard exits. */
    public void close() {
        if (currentStep == null || currentStep.panel.leave()) {
            requestExit();
        }
    }

    /** Removes all steps, so that they can be registered anew; refreshStepList shows the new ones. */
    protected void clearSteps() {
        steps.clear();
    }

    /** Shows the registered steps in the step list and their panels in the cards. */
    protected void refreshStepList() {
        updatingList = true;
        try {
            stepListModel.clear();
            for (Step step : steps.values()) {
                stepListModel.addElement(step);
                if (step.panel != null) {
                    cardPanel.remove(step.panel);
                    cardPanel.add(step.panel, step.id);
                }
            }
        } finally {
            updatingList = false;
        }
        if (currentStep != null) {
            Step step = steps.get(currentStep.id);
            currentStep = step != null && step.panel != null ? step : null;
        }
        if (currentStep != null) {
            cardLayout.show(cardPanel, currentStep.id);
            selectInList(currentStep);
            updateButtons();
        }
    }

    protected void refreshLayout() {
        getRootPane().revalidate();
        repaint();
    }

    /** Loads the settings of all steps that were built. */
    protected void refreshFields() {
        for (Step step : steps.values()) {
            if (step.panel != null && step.panel.isBuilt()) {
                step.panel.loadSettings();
            }
        }
    }

    public void goToPreviousStep() {
        if (currentStep != null) {
            String previous = getPreviousStep(currentStep.id);
            if (previous != null) {
                showStep(previous);
            }
        }
    }

    /** Shows the next step; after the last one the wizard is completed. */
    public void goToNextStep() {
        if (currentStep == null) {
            return;
        }
        String next = getNextStep(currentStep.id);
        if (next != null) {
            showStep(next);
        } else if (currentStep.panel.leave()) {
            resumed = false;
            if (this instanceof StepChangeListener listener) {
                listener.stepChanged(DIALOG_COMPLETED);
            }
            if (!resumed) {
                dispose();
                exitApplication();
            }
        }
    }

    /** Keeps the wizard open after it was completed. */
    public void resumeWizard() {
        resumed = true;
        if (currentStep != null) {
            currentStep.panel.stepActivated();
        }
    }

    /** Closes the wizard and exits. */
    public void requestExit() {
        dispose();
        exitApplication();
    }

    /** Hook for text fields on the steps; the field as is. */
    public <T extends JComponent> T decorateTextField(T field) {
        return field;
    }

    public JComponent wrapWithHint(JComponent component) {
        return AbstractStepPanel.hinted(component);
    }
}
