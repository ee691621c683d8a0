/*
 * Edits the auto-update settings of one AutoUpdateConfig: optional minimum and maximum updatable
 * versions, a per-language list of comment files, and a list of extra key/value attributes. The
 * version check boxes and fields are undoable controls bound to the config's getters and setters
 * in setEntry. Files and attributes are edited in dialogs that are created on first use, and their
 * results are copied back into the config and, when a view context exists, recorded as undo edits.
 * setEntry must run before either Edit button is used, because those handlers and the two summary
 * labels read the stored entry. The detailed flag chooses between help and titled panels and bare
 * panels.
 */
package com.install4j.autoupdate.options;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.view.View2;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.melmedor.undo.TextValueGetter;
import com.melmedor.undo.ValueGetter;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ViewItemAction;
import com.install4j.api.beaninfo.FileContentType;
import com.install4j.api.beans.ExternalFile;
import com.install4j.config.ProjectConfig;
import com.install4j.config.settings.AdditionalAttribute;
import com.install4j.config.settings.AutoUpdateConfig;
import com.install4j.config.settings.CommentFile;
import com.install4j.dialog.FrameProvider;
import com.install4j.dialog.ValidationErrorListener;
import com.install4j.ui.localized.LocalizedExternalFileDialog;
import com.install4j.jre.ui.CustomizeDefaultsStep;
import com.install4j.runtime.beans.KeyValuePair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AutoUpdatePanel extends JPanel implements ActionListener {
    public final static String MIN_UPDATABLE_VERSION_CHECKBOX_NAME = "minUpdatableVersionCheckBox";
    public final static String MIN_UPDATABLE_VERSION_FIELD_NAME = "minUpdatableVersionTextField";
    public final static String MAX_UPDATABLE_VERSION_CHECKBOX_NAME = "maxUpdatableVersionCheckBox";
    public final static String MAX_UPDATABLE_VERSION_FIELD_NAME = "maxUpdatableVersionTextField";
    public final static String CHOOSE_FILES_BUTTON_NAME = "chooseFilesWithCommentsButton";
    public final static String CHOOSE_ATTRIBUTES_BUTTON_NAME = "chooseAdditionalAttributesButton";

    /**
     * When true, the version section becomes a help panel and the details section a titled panel
     * placed directly below it. When false, both are plain panels and the details section starts
     * after a paragraph gap.
     */
    private boolean detailed;
    private ValidationErrorListener messageHandler;
    private FrameProvider owner;
    private View2 context;
    private UndoConfigHandler undoManager;
    private VariableButtonFactory variableButtonFactory;

    private UndoableCheckBox minVersionCheckBox;
    private UndoableTextField minVersionField;
    private UndoableCheckBox maxVersionCheckBox;
    private UndoableTextField maxVersionField;

    private JButton chooseFilesButton;
    private JLabel filesLabel;
    private JButton chooseAttributesButton;
    private JLabel attributesLabel;
    
    /**
     * Stays null until setEntry is called, and undo edits always write to whatever entry is held
     * here at the time they run.
     */
    private AutoUpdateConfig entry;

    /**
     * Both dialogs are built once and reused, so each later edit reloads their contents from the
     * current entry instead of building a new dialog.
     */
    private LocalizedExternalFileDialog filesDialog;
    private AttributesDialog attributesDialog;

    public AutoUpdatePanel(boolean detailed, ValidationErrorListener messageHandler, FrameProvider owner, View2 context, UndoConfigHandler undoManager, VariableButtonFactory variableButtonFactory) {
        this.detailed = detailed;
        this.messageHandler = messageHandler;
        this.owner = owner;
        this.context = context;
        this.undoManager = undoManager;
        this.variableButtonFactory = variableButtonFactory;

        // The order matters: the controls must exist before layout adds them and before listeners
        // are attached to them.
        createFields();
        layoutComponents();
        addListeners();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Toggling either check box only refreshes which text fields are enabled.
        if (source == minVersionCheckBox || source == maxVersionCheckBox) {
            updateEnabledState();
        } else if (source == chooseFilesButton) {
            editFiles();
        } else if (source == chooseAttributesButton) {
            editAttributes();
        }
    }

    public void setEntry(AutoUpdateConfig entry) {
        // Each control is rebound to the new entry's accessor pair. The casts fix the getter type
        // that the text fields' bind call receives.
        minVersionCheckBox.bind(ValueGetter.ofPrimitive(entry::isUseMinVersion), entry::setUseMinVersion);
        minVersionField.bind((TextValueGetter<String>) entry::getMinVersion, entry::setMinVersion);
        maxVersionCheckBox.bind(ValueGetter.ofPrimitive(entry::isUseMaxVersion), entry::setUseMaxVersion);
        maxVersionField.bind((TextValueGetter<String>) entry::getMaxVersion, entry::setMaxVersion);
        // The entry is stored after the bindings and before the refresh calls, because both label
        // updates read it.
        this.entry = entry;
        updateEnabledState();
        updateFilesLabel();
        updateAttributesLabel();
    }

    /**
     * The minimum is checked first and the method returns on the first failure, so each call
     * reports at most one error. If both boxes are selected and both fields are blank, only the
     * minimum's message is sent.
     */
    public boolean isInputValid() {
        if (!validateField(minVersionField, minVersionCheckBox, "Please enter the minimum updatable version")) {
            return false;
        }

        if (!validateField(maxVersionField, maxVersionCheckBox, "Please enter the maximum updatable version")) {
            return false;
        }

        return true;
    }

    private boolean validateField(JTextField field, JCheckBox checkBox, String errorMessage) {
        // An unchecked box means that bound is not used, so an empty field passes. A checked box
        // with a field that holds only spaces, such as "  ", fails after trim, and the error is
        // reported against the field.
        if (!checkBox.isSelected()) return true;

        if (field.getText().trim().isEmpty()) {
            messageHandler.validationError(errorMessage, field);
            return false;
        }

        return true;
    }

    private void createFields() {
        minVersionCheckBox = new UndoableCheckBox("Minimum updatable version:", context, undoManager);
        minVersionCheckBox.setName(MIN_UPDATABLE_VERSION_CHECKBOX_NAME);
        minVersionField = new UndoableTextField(30, context, undoManager);
        minVersionField.setName(MIN_UPDATABLE_VERSION_FIELD_NAME);

        maxVersionCheckBox = new UndoableCheckBox("Maximum updatable version:", context, undoManager);
        maxVersionCheckBox.setName(MAX_UPDATABLE_VERSION_CHECKBOX_NAME);
        maxVersionField = new UndoableTextField(30, context, undoManager);
        maxVersionField.setName(MAX_UPDATABLE_VERSION_FIELD_NAME);

        chooseFilesButton = new JButton("Edit");
        chooseFilesButton.setName(CHOOSE_FILES_BUTTON_NAME);
        filesLabel = BorderUtils.styleLabel(new JLabel());

        chooseAttributesButton = new JButton("Edit");
        chooseAttributesButton.setName(CHOOSE_ATTRIBUTES_BUTTON_NAME);
        attributesLabel = BorderUtils.styleLabel(new JLabel());
    }

    private void layoutComponents() {
        // A single fill column with wrap stacks the requirements panel and the details panel
        // vertically.
        setLayout(new MigLayout("insets 0, wrap", "[grow, fill]", "[][]"));
        add(createRequirementsPanel());
        // Detailed mode passes an empty constraint. Otherwise, newline para puts a paragraph gap
        // between the two plain panels.
        add(createDetailsPanel(), detailed ? "" : "newline para");
    }

    private JPanel createRequirementsPanel() {
        JPanel panel;
        if (detailed) {
            panel = BorderUtils.createHelpPanel("Auto-Update Version Requirements",
                    "The minimum and maximum updatable versions control if updater applications of already installed applications should recognize the current version as a possible update." +
                            "<p>For example, if the installed version is 1.0 and a minimum updatable version of 2.0 is specified, the return value " +
                            "of <tt>UpdateDescriptor&#8203;.getPossibleUpdateEntry()</tt> will be <tt>null</tt> and the updater application will not detect a new version." +
                            "<p>The configured values are returned by <tt>UpdateDescriptorEntry&#8203;.getUpdatableVersionMin()</tt> and\n" +
                            "<tt>UpdateDescriptorEntry&#8203;.getUpdatableVersionMax()</tt>. They can be overridden for each media file in the \"" +
                            CustomizeDefaultsStep.breadcrumb("Auto-update options") + "\" step of the media file wizard.");
        } else {
            panel = new JPanel();
        }
        // The layout is set after the panel is chosen and replaces the layout that either kind of
        // panel had. With two column constraints, wrap ends each row after two cells, so each
        // check box sits on the same row as its field.
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        UndoSupport.setSubject("Use minimum updatable version", minVersionCheckBox);
        panel.add(minVersionCheckBox);
        UndoSupport.setSubject("Minimum updatable version", minVersionField);
        // The text field is not added directly; the component the factory builds from it is added
        // in its place.
        panel.add(variableButtonFactory.createVariableButton(minVersionField, true));

        UndoSupport.setSubject("Use maximum updatable version", maxVersionCheckBox);
        panel.add(maxVersionCheckBox);
        UndoSupport.setSubject("Maximum updatable version", maxVersionField);
        panel.add(variableButtonFactory.createVariableButton(maxVersionField, true));


        return panel;
    }

    private JPanel createDetailsPanel() {
        JPanel panel;
        if (detailed) {
            panel = BorderUtils.createTitledPanel("Additional Details");
        } else {
            panel = new JPanel();
        }
        // Both modes share the same two columns: a label column and a growing column for the
        // controls.
        panel.setLayout(new MigLayout("insets 0", "[][grow]", detailed ? "[][]unrel[][]" : "[][]"));

        panel.add(new JLabel("Files with comments:"));
        // The split 3 cell is shared by the Edit button, whatever addWithHelp places with it, and
        // the count label added next.
        ComponentUtils.addWithHelp(chooseFilesButton, "split 3", panel,
                "This setting allows you to embed an comment in text or HTML format in the update " +
                        "descriptor. You can configure a file for each <a href=\"install4j.concepts.localization\">configured language</a>. If you " +
                        "configure a comment file for at least the principal language, a hyperlink that shows the comment in the appropriate " +
                        "language will be added to the \"New version available\" screen in updaters that perform a version check." +
                        "<p>The comment in the user-selected language is returned by <tt>UpdateDescriptorEntry&#8203;.getComment()</tt>. " +
                        "Comment files can be overridden for each media file in the \"" + CustomizeDefaultsStep.breadcrumb("Auto-update options") +
                        "\" step of the media file wizard." +
                        "<p>The files with comments must be <b>encoded in UTF-8</b>.");
        panel.add(filesLabel);

        // newline starts the attributes row under the files row.
        panel.add(new JLabel("Additional attributes:"), "newline");
        ComponentUtils.addWithHelp(chooseAttributesButton, "split 3", panel,
                "Additional attributes can be used for custom logic in updaters. Attributes are simple key-value pairs." +
                        "<p>The configured attributes are returned by <code>UpdateDescriptorEntry&#8203;.getAdditionalAttribute(...)</code>. " +
                        "They can be overridden for each media file in the \"" + CustomizeDefaultsStep.breadcrumb("Auto-update options") +
                        "\" step of the media file wizard.");
        panel.add(attributesLabel);

        return panel;
    }

    private void addListeners() {
        minVersionCheckBox.addActionListener(this);
        maxVersionCheckBox.addActionListener(this);
        chooseFilesButton.addActionListener(this);
        chooseAttributesButton.addActionListener(this);
    }

    private void updateEnabledState() {
        minVersionField.setEnabled(minVersionCheckBox.isSelected());
        maxVersionField.setEnabled(maxVersionCheckBox.isSelected());
    }

    private void editFiles() {
        if (filesDialog == null) {
            // The chooser is given this panel and the owner's frame, which it uses as parents for
            // its open and save file dialogs.
            filesDialog = new LocalizedExternalFileDialog(owner, variableButtonFactory, null, FileContentType.HTML, new CommentFileChooser(this, owner.getFrame()));
        }

        // The current list is kept so the undo edit can restore it. The entry receives a new list
        // and is not changed in place.
        List<CommentFile> commentFiles = entry.getCommentFiles();

        // The same map object handed to the dialog is read back after the dialog closes; no
        // separate result is fetched from the dialog.
        Map<String, ExternalFile> fileMap = toExternalFileMap(commentFiles);
        filesDialog.setTranslatedFiles(fileMap);
        filesDialog.setVisible(true);
        // Nothing is written when the user cancels or makes no change, so no empty undo step is
        // added.
        if (!filesDialog.isCanceled() && filesDialog.isChanged()) {
            List<CommentFile> newCommentFiles = toFileEntries(fileMap);
            entry.setCommentFiles(newCommentFiles);

            // Undo is only recorded when a view context is available
            if (context != null) {
                // The edit holds both the old and the new list, so undo and redo simply put one of
                // them back on the entry.
                undoManager.getUndoManager().addEdit(new FilesChangeCommand(commentFiles, newCommentFiles));
            }
        }

        // The label is refreshed on every path, including after a cancel.
        updateFilesLabel();
    }

    private Map<String, ExternalFile> toExternalFileMap(List<CommentFile> commentFiles) {
        // A LinkedHashMap keeps the entry's language order. If two files share a language id, only
        // the later path is kept, but it stays in the first file's position.
        Map<String, ExternalFile> translatedFiles = new LinkedHashMap<>();
        for (CommentFile file : commentFiles) {
            translatedFiles.put(file.getLanguageId(), new ExternalFile(file.getPath(false)));
        }
        return translatedFiles;
    }

    private List<CommentFile> toFileEntries(Map<String, ExternalFile> map) {
        // Every new CommentFile is tied to the project config of the owner's current frame.
        ProjectConfig projectConfig = owner.getFrame().getProjectConfig();
        List<CommentFile> files = new ArrayList<>();
        // Inside this loop, the loop variable named entry hides the entry field.
        for (Map.Entry<String, ExternalFile> entry : map.entrySet()) {
            CommentFile fileEntry = new CommentFile(projectConfig);
            fileEntry.setLanguageId(entry.getKey());
            fileEntry.setPath(entry.getValue().getPath());
            files.add(fileEntry);
        }
        return files;
    }

    private void editAttributes() {
        if (attributesDialog == null) {
            attributesDialog = new AttributesDialog(this, variableButtonFactory);
        }
        // As with the files, the old list is kept for undo, and a new list built from the dialog's
        // pairs replaces it.
        List<AdditionalAttribute> customAttributes = entry.getCustomAttributes();
        attributesDialog.setAttributes(toKeyValuePairs(customAttributes));
        attributesDialog.setVisible(true);
        // isModified is cleared each time the dialog is shown, so it reflects only the edits made
        // in this session.
        if (!attributesDialog.isCanceled() && attributesDialog.isModified()) {
            List<AdditionalAttribute> newAttributes = fromKeyValuePairs(attributesDialog.getAttributes());
            entry.setCustomAttributes(newAttributes);

            if (context != null) {
                undoManager.getUndoManager().addEdit(new AttributesChangeCommand(customAttributes, newAttributes));
            }
        }
        updateAttributesLabel();
    }

    /**
     * Only the key and the value are copied. An empty input list gives an empty result.
     */
    private List<KeyValuePair> toKeyValuePairs(List<AdditionalAttribute> customAttributes) {
        List<KeyValuePair> attributes = new ArrayList<>();
        for (AdditionalAttribute attribute : customAttributes) {
            attributes.add(new KeyValuePair(attribute.getKey(), attribute.getValue()));
        }
        return attributes;
    }

    private List<AdditionalAttribute> fromKeyValuePairs(List<KeyValuePair> attributes) {
        // Like the comment files, each new attribute is tied to the project config of the owner's
        // frame.
        ProjectConfig projectConfig = owner.getFrame().getProjectConfig();
        List<AdditionalAttribute> customAttributes = new ArrayList<>();
        for (KeyValuePair attribute : attributes) {
            AdditionalAttribute customAttribute = new AdditionalAttribute(projectConfig);
            customAttribute.setKey(attribute.getKey());
            customAttribute.setValue(attribute.getValue());
            customAttributes.add(customAttribute);
        }
        return customAttributes;
    }

    private void updateFilesLabel() {
        StringBuilder sb = new StringBuilder();
        List<CommentFile> commentFiles = entry.getCommentFiles();
        // An empty list gives [No files], one file gives [1 file], and three give [3 files]; the s
        // is added only when the count is above one.
        if (commentFiles.isEmpty()) {
            sb.append("[No files]");
        } else {
            sb.append("[");
            sb.append(commentFiles.size());
            sb.append(" file");
            if (commentFiles.size() > 1) sb.append("s");
            sb.append("]");
        }

        filesLabel.setText(sb.toString());
    }

    private void updateAttributesLabel() {
        StringBuilder sb = new StringBuilder();
        List<AdditionalAttribute> customAttributes = entry.getCustomAttributes();
        // The pattern matches the files label: none gives [No attributes], one gives [1
        // attribute], two give [2 attributes].
        if (customAttributes.isEmpty()) {
            sb.append("[No attributes]");
        } else {
            sb.append("[");
            sb.append(customAttributes.size());
            sb.append(" attribute");
            if (customAttributes.size() > 1) sb.append("s");
            sb.append("]");
        }

        attributesLabel.setText(sb.toString());
    }

    /**
     * Undo edit that swaps whole comment-file lists. It captures only the lists, so undo and redo
     * write into whichever entry the panel holds when they run, and then refresh the files label.
     */
    private class FilesChangeCommand extends UndoableComponentEdit {
        private final List<CommentFile> oldFiles;
        private final List<CommentFile> newFiles;

        public FilesChangeCommand(List<CommentFile> oldFiles, List<CommentFile> newFiles) {
            // The Edit button and a view action built from the context and the undo handler are
            // passed to the base edit with its description.
            super("Changed files with comments for auto-update", ViewItemAction.forViewSelectorItem(context, undoManager), chooseFilesButton, undoManager);
            this.oldFiles = oldFiles;
            this.newFiles = newFiles;
        }

        @Override
        protected void undoChange() {
            applyFiles(oldFiles);
        }

        @Override
        protected void redoChange() {
            applyFiles(newFiles);
        }

        private void applyFiles(List<CommentFile> commentFiles) {
            entry.setCommentFiles(commentFiles);
            updateFilesLabel();
        }
    }

    /**
     * Same swap pattern as the files command, applied to the attribute list and its label.
     */
    private class AttributesChangeCommand extends UndoableComponentEdit {
        private final List<AdditionalAttribute> oldAttributes;
        private final List<AdditionalAttribute> newAttributes;

        public AttributesChangeCommand(List<AdditionalAttribute> oldAttributes, List<AdditionalAttribute> newAttributes) {
            super("Changed additional attributes for auto-update", ViewItemAction.forViewSelectorItem(context, undoManager), chooseAttributesButton, undoManager);
            this.oldAttributes = oldAttributes;
            this.newAttributes = newAttributes;
        }

        @Override
        protected void undoChange() {
            applyAttributes(oldAttributes);
        }

        @Override
        protected void redoChange() {
            applyAttributes(newAttributes);
        }

        private void applyAttributes(List<AdditionalAttribute> attributes) {
            entry.setCustomAttributes(attributes);
            updateAttributesLabel();
        }
    }

}
