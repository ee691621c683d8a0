/*
 * Base page of the media file wizard. It builds its panel lazily: a bold title and a description
 * on top, the panel from createContentPanel in the centre, and Back, Next, Finish and Cancel
 * buttons below, which it forwards to the wizard's previous, next, finish and cancel. Loading,
 * validation, saving and report writing each pass down a chain of delegating methods that ends in
 * a hook. The wizard drives a page through getPanel, loadSettings, validateStep, saveSettings and
 * onStepEntered. A page reaches back through getWizard and its aliases for navigation, the dialog
 * owner and the project.
 */
package com.install4j.ui.mediafile;

import com.welneria.internal.validation.ValidationContext;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.jre.ui.CustomizeDefaultsStep;
import com.install4j.jre.ui.InstallerOptionsStep;
import com.install4j.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * One page of the media file wizard. A page is not a component itself: initialize() builds its
 * panel from the hooks createComponents, createContentPanel and the listener hooks. The wizard
 * loads, validates and saves a page through loadSettings, validateStep, saveSettings; each of
 * these runs the hooks under their other names in a chain, so a page overrides whichever name
 * it uses and calls super.
 */
public abstract class MediaFileEditor implements ActionListener, ValidationContext {

    protected static final int INDENT = 20;
    protected static final int GAP_SIZE = 20;
    protected static final int GAP_LEFT = 20;
    protected static final int indentGap = 20;

    /**
     * The wizard shared by every page; button states and navigation are read from and sent to it.
     */
    private final MediaFileWizard wizard;
    private final String name;
    /** The page key, under the names the pages read it. */
    protected final String editorKey;
    /**
     * Set to the page name, like editorKey.
     */
    protected final String validationParent;

    /**
     * Null until initialize runs; being non-null is the "already built" flag read by getPanel,
     * initialize and isShowing.
     */
    private JPanel panel;
    /**
     * Written by both setAdvanced and setUseDefaults, so the last call wins: setAdvanced(true)
     * followed by setUseDefaults(false) leaves it null.
     */
    private String parentPageKey;
    private boolean autoEnable;
    private boolean folderMode;

    protected JLabel titleLabel;
    protected JLabel descriptionLabel;
    /**
     * Holds the panel returned by createContentPanel once initialize has run.
     */
    protected JPanel platformSelector;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton okButton;
    protected JButton cancelButton;

    /**
     * The name is the default title, the key findPage matches in the wizard, and the value of both
     * protected keys.
     */
    protected MediaFileEditor(MediaFileWizard wizard, String name) {
        this.wizard = wizard;
        this.name = name;
        this.editorKey = name;
        this.validationParent = name;
    }

    public String getName() {
        return name;
    }

    public MediaFileWizard getWizard() {
        return wizard;
    }

    public MediaFileWizard getDialog() {
        return wizard;
    }

    public MediaFileWizard getContext() {
        return wizard;
    }

    public MediaFileWizard getMediaFileModel() {
        return wizard;
    }

    public MainFrame getFrame() {
        return wizard.getFrame();
    }

    protected ProjectConfig getProjectConfig() {
        return getFrame().getProject2();
    }

    /**
     * All four owner getters return the wizard dialog once it exists, otherwise the window of the
     * main frame's content panel.
     */
    public Window getDialogOwner() {
        return wizard.getDialogOwner();
    }

    public Window getDialogParent() {
        return wizard.getDialogOwner();
    }

    public Window getOwnerWindow() {
        return wizard.getDialogOwner();
    }

    public Window getChooserParent() {
        return wizard.getDialogOwner();
    }

    /**
     * The key of the page whose sub-step button opens this page, or null for a page of the step
     * sequence.
     */
    public String getParentPageKey() {
        return parentPageKey;
    }

    /**
     * Advanced pages are left out of the step sequence and opened from the installer options page.
     */
    public void setAdvanced(boolean advanced) {
        parentPageKey = advanced ? InstallerOptionsStep.class.getName() : null;
    }

    /**
     * Pages that override project defaults are opened from the "Customize project defaults" page.
     */
    public void setUseDefaults(boolean useDefaults) {
        parentPageKey = useDefaults ? CustomizeDefaultsStep.class.getName() : null;
    }

    /**
     * Alias of setUseDefaults.
     */
    public void setDefaultSettings(boolean defaultSettings) {
        setUseDefaults(defaultSettings);
    }

    public void setAutoEnable(boolean autoEnable) {
        this.autoEnable = autoEnable;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }

    /**
     * A page returning true is kept out of the step list, and the list selection is cleared while
     * it is shown.
     */
    public boolean isHidden() {
        return false;
    }

    public boolean isShowing() {
        // True only after the panel is built and the wizard's current page is this one; it does
        // not check that the dialog is visible.
        return panel != null && wizard.getCurrentPage() == this;
    }

    @Override
    public Component getComponent() {
        return getPanel();
    }

    /** Shows the page with the given name in the wizard. */
    @Override
    public void activate(String name) {
        wizard.showPage(name);
    }

    /**
     * Builds the page on first request, so the wizard can call this repeatedly.
     */
    public JPanel getPanel() {
        if (panel == null) {
            initialize();
        }
        return panel;
    }

    // Construction

    protected void initialize() {
        // Makes the init aliases and repeated getPanel calls build the panel only once.
        if (panel != null) {
            return;
        }
        // Must run before the layout below, which adds the labels and buttons it assigns; an
        // override that skips super leaves them unset.
        createComponents();
        initComponents();
        panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One growing column with wrap, so the title and description stack.
        JPanel header = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        header.add(titleLabel, "growx");
        header.add(descriptionLabel, "growx");
        panel.add(header, BorderLayout.NORTH);
        // The centre region takes the space the header and the button bar leave.
        platformSelector = createContentPanel();
        panel.add(platformSelector, BorderLayout.CENTER);
        // The leading push puts the buttons at the right; the shared size group gives them one
        // width, and the unrelated gap separates Finish from Back and Next.
        JPanel buttons = new JPanel(new MigLayout("insets 0", "push[][][][]"));
        buttons.add(backButton, "sg");
        buttons.add(nextButton, "sg");
        buttons.add(okButton, "sg, gapleft unrel");
        buttons.add(cancelButton, "sg");
        panel.add(buttons, BorderLayout.SOUTH);
        // The four listener hooks run in this order, after the whole panel exists, so they can
        // reach the content panel's components.
        addListeners();
        registerListeners();
        initListeners();
        bindListeners();
    }

    protected void init() {
        initialize();
    }

    protected void initPanel() {
        initialize();
    }

    protected void initPage() {
        initialize();
    }

    protected void initUi() {
        initialize();
    }

    protected void initializeUi() {
        initialize();
    }

    protected void createComponents() {
        titleLabel = new JLabel(getDisplayName());
        // Bold and two points larger than the default label font, e.g. 12 becomes 14.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2f));
        descriptionLabel = new JLabel(getDescription());
        backButton = new JButton("< Back");
        nextButton = new JButton("Next >");
        okButton = new JButton("Finish");
        cancelButton = new JButton("Cancel");
    }

    protected void initComponents() {
    }

    /**
     * The content chain ends in buildPanel, which by default gives an empty panel.
     */
    protected JPanel createContentPanel() {
        return createPanel();
    }

    protected JPanel createPanel() {
        return buildPanel();
    }

    protected JPanel buildPanel() {
        return new JPanel();
    }

    /**
     * This page is the listener of all four buttons; actionPerformed tells them apart by identity.
     */
    protected void addListeners() {
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    protected void registerListeners() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from any other component that uses this listener fall through with no effect.
        Object source = e.getSource();
        if (source == backButton) {
            wizard.previous();
        } else if (source == nextButton) {
            wizard.next();
        } else if (source == okButton) {
            wizard.finish();
        } else if (source == cancelButton) {
            wizard.cancel();
        }
    }

    // Texts

    public String getDisplayName() {
        // The title chain ends in the page name; the wizard's step list and the sub-step menu both
        // show this text.
        return getTitle();
    }

    protected String getTitle() {
        return name;
    }

    protected String getDescription() {
        return getActionCaption();
    }

    protected String getActionCaption() {
        return "";
    }

    public String getHelpText() {
        return "";
    }

    // Loading, called when the wizard shows a media file

    public void loadSettings() {
        // The wizard calls loadSettings from reinitialize; by default the chain ends in
        // updateComponentStates.
        load();
    }

    public void load() {
        loadFromConfig();
    }

    public void loadFromConfig() {
        refreshSettings();
    }

    public void refreshSettings() {
        refreshState();
    }

    public void refreshState() {
        updateVisibility();
    }

    public void updateVisibility() {
        updateComponentStates();
    }

    /**
     * Back needs an earlier page, Next a later non-sub-step page (or, before a type is chosen, the
     * type page), and Finish needs a chosen type.
     */
    protected void updateComponentStates() {
        backButton.setEnabled(wizard.hasPrevious(this));
        nextButton.setEnabled(wizard.hasNext(this));
        okButton.setEnabled(wizard.getPlatform() != null);
    }

    /**
     * Called by the wizard after every page switch, so button states follow the current page list.
     */
    public void onStepEntered() {
        updateVisibility();
    }

    // Saving

    public void saveSettings() {
        // The wizard calls saveSettings when leaving a page and on finish; the chain ends in the
        // empty saveToConfig.
        save();
    }

    public void save() {
        saveToConfig();
    }

    protected void saveToConfig() {
    }

    // Validation

    public boolean validateStep() {
        // The chain ends in isComplete, true by default; false keeps the wizard on the page for
        // Next, Finish and step list clicks.
        return validatePage();
    }

    public boolean validatePage() {
        return validateSettings();
    }

    public boolean validateSettings() {
        return isInputValid();
    }

    public boolean isInputValid() {
        return validate();
    }

    public boolean validate() {
        return isComplete();
    }

    public boolean isComplete() {
        return true;
    }

    /**
     * Trimming makes whitespace-only text such as "   " count as empty. The page is shown first so
     * the field is visible behind the warning and can take focus.
     */
    protected boolean validateNotEmpty(String pageKey, JTextField field, String message) {
        if (field.getText().trim().isEmpty()) {
            showPage(pageKey);
            showValidationError(message, field);
            return false;
        }
        return true;
    }

    public boolean checkNotEmpty(String pageKey, JTextField field, String message) {
        return validateNotEmpty(pageKey, field, message);
    }

    public boolean checkTextNotEmpty(String pageKey, JTextField field, String message) {
        return validateNotEmpty(pageKey, field, message);
    }

    protected boolean requireField(String pageKey, JTextField field, String message) {
        return validateNotEmpty(pageKey, field, message);
    }

    /**
     * Accepts an empty field; otherwise the text must be an absolute URL or contain a variable.
     */
    protected boolean validateUrl(JTextField field) {
        // Any text containing "${" passes without parsing.
        String text = field.getText().trim();
        if (text.isEmpty() || text.contains("${")) {
            return true;
        }
        try {
            if (new URI(text).isAbsolute()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        // Shows this page, since findPage matches page names.
        showPage(name);
        showValidationError("Please enter a valid URL.", field);
        return false;
    }

    protected void showValidationError(String message, JComponent component) {
        // Modal, so the focus request runs only after the warning is closed.
        JOptionPane.showMessageDialog(getDialogOwner(), message, "Invalid input", JOptionPane.WARNING_MESSAGE);
        if (component != null) {
            component.requestFocus();
        }
    }

    protected void showError(String message, JComponent component) {
        showValidationError(message, component);
    }

    // Navigation

    public void showPage(String pageKey) {
        wizard.showPage(pageKey);
    }

    public void selectStep(String pageKey) {
        wizard.showPage(pageKey);
    }

    public void selectPage(String pageKey) {
        wizard.showPage(pageKey);
    }

    /**
     * A button that opens the advanced pages that follow the page with the given key.
     */
    protected JButton createSubStepButton(String pageKey) {
        // The popup is rebuilt on every click, so it lists the wizard's current pages; with no
        // sub-steps it shows an empty popup.
        JButton button = new JButton("Advanced Options");
        button.addActionListener(e -> {
            JPopupMenu menu = new JPopupMenu();
            for (MediaFileEditor subStep : wizard.getSubSteps(pageKey)) {
                // Each item opens its page by name through the wizard.
                menu.add(subStep.getDisplayName()).addActionListener(event -> wizard.showPage(subStep.getName()));
            }
            // Opens directly below the button.
            menu.show(button, 0, button.getHeight());
        });
        return button;
    }

    // Components

    protected JPanel createTitledPanel(String title, MigLayout layout) {
        JPanel titledPanel = new JPanel(layout);
        titledPanel.setBorder(BorderFactory.createTitledBorder(title));
        return titledPanel;
    }

    /**
     * The text field with a button that inserts variables.
     */
    public JComponent createComponent(JTextField textField) {
        // Delegates to the main frame; wrapField, addVariableButton and decorateField are aliases
        // of this method.
        return getFrame().createVariableButton(textField);
    }

    protected JComponent wrapField(JTextField textField) {
        return createComponent(textField);
    }

    public JComponent addVariableButton(JTextField textField) {
        return createComponent(textField);
    }

    protected JComponent decorateField(JTextField textField) {
        return createComponent(textField);
    }

    // Report

    public void writeSummary(PrintWriter writer, MediaInstallerConfig mediaFile) {
        // The report chain passes the writer and media file unchanged down to writeHtml, which
        // writes nothing by default.
        exportReport(writer, mediaFile);
    }

    public void exportReport(PrintWriter writer, MediaInstallerConfig mediaFile) {
        writeDocumentation(writer, mediaFile);
    }

    public void writeDocumentation(PrintWriter writer, MediaInstallerConfig mediaFile) {
        writeHtml(writer, mediaFile);
    }

    public void writeHtml(PrintWriter writer, MediaInstallerConfig mediaFile) {
    }
}
