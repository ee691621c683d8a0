/*
 * Builds the wizard page for options shared by all generated media files: output directory, file
 * name pattern, name conversions, compression and external data files. setupScroll creates the
 * components, applyStyle arranges them in three panels, registerCallbacks connects the directory
 * chooser, and onEnabledChanged binds each component to a getter and setter pair on the project's
 * ProjectSettings. allBindingsValid keeps the page from being left while the directory or the name
 * pattern is blank. Every component field stays null until setupScroll runs, so the other
 * lifecycle methods depend on it having run first.
 */
package com.install4j.searchsequence;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.FileChooserUtils;
import com.melmedor.undo.BooleanGetter;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableComboBox;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ValueGetter;
import com.melmedor.undo.ValueSetter;
import com.install4j.config.ProjectSettings;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.jre.ui.CustomizeDefaultsStep;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MediaFilesStep extends AutoInitPage {

    public static final String PAGE_TITLE = "Media File Options";

    /**
     * Public names applied to the components with setName in setupScroll; any lookup of a
     * component by name depends on these values.
     */
    public static final String MEDIA_DIR_FIELD = "mediaDirTextField";
    public static final String CHOOSE_MEDIA_DIR_BUTTON = "chooseMediaDirButton";
    public static final String MEDIA_FILE_PATTERN_FIELD = "mediaFilePatternTextField";
    public static final String CONVERT_DOTS_CHECKBOX = "convertDotsToUnderscoresCheckBox";
    public static final String CONVERT_SPACES_CHECKBOX = "convertSpacesToUnderscoresCheckBox";
    public static final String COMPRESSION_DROPDOWN = "compressionDropDown";
    public static final String LZMA_CHECKBOX = "lzmaCheckBox";
    public static final String PACK200_CHECKBOX = "pack200CheckBox";
    public static final String EXCLUDE_SIGNED_CHECKBOX = "excludeSignedCheckBox";
    public static final String COMMON_FILES_CHECKBOX = "commonExternalFilesCheckBox";
    public static final String CHECKSUMS_CHECKBOX = "createChecksumsCheckBox";
    public static final String SHRINK_RUNTIME_CHECKBOX = "shrinkRuntimeCheckBox";
    /**
     * Help topic id returned by getConceptId; the same id is the link target used in this page's
     * help texts.
     */
    private static final String CONCEPT_ID = "install4j.concepts.mediaFiles";

    private UndoableTextField mediaDirField;
    private JButton chooseMediaDirButton;
    private UndoableTextField mediaFilePatternField;
    private UndoableCheckBox convertDotsCheckBox;
    private UndoableCheckBox convertSpacesCheckBox;
    /**
     * Offers compression levels 0 through 9 as Integer items; the selected item is what gets bound
     * to the compression setting.
     */
    private UndoableComboBox<Integer> compressionDropDown;
    private UndoableCheckBox lzmaCheckBox;
    private UndoableCheckBox pack200CheckBox;
    private UndoableCheckBox excludeSignedCheckBox;
    private UndoableCheckBox commonFilesCheckBox;
    private UndoableCheckBox checksumsCheckBox;
    private UndoableCheckBox shrinkRuntimeCheckBox;

    public MediaFilesStep(MainFrame frame, boolean viewMode) {
        super(frame, viewMode);
    }

    @Override
    public String getTitle() {
        return PAGE_TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you can define general options that apply to all generated media files. Text field with bold labels must be filled in";
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);

        // The settings are fetched again on each enable change, so every binding below points at
        // the project that is currently loaded rather than at one captured earlier.
        final ProjectSettings projectSettings = getFrame().getProject2().getApplicationSettings();

        // The casts give each method reference an explicit target type. getMediaDir and
        // getMediaFilePattern also exist with a boolean parameter, as allBindingsValid shows, and
        // the cast decides which form the reference is matched against.
        mediaDirField.bind((ValueGetter<String>) projectSettings::getMediaDir, projectSettings::setMediaDir);
        mediaFilePatternField.bind((ValueGetter<String>) projectSettings::getMediaFilePattern, projectSettings::setMediaFilePattern);
        convertDotsCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isConvertDotsToUnderscores, projectSettings::setConvertDotsToUnderscores);
        convertSpacesCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isConvertSpacesToUnderscores, projectSettings::setConvertSpacesToUnderscores);
        // The getter is wrapped with ValueGetter.ofPrimitive and the setter is cast to ValueSetter
        // of Integer, so both sides fit the combo box's Integer items.
        compressionDropDown.bind(ValueGetter.ofPrimitive(projectSettings::getCompression), (ValueSetter<Integer>) projectSettings::setCompression);
        
        lzmaCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isLzmaCompression, projectSettings::setLzmaCompression);
        pack200CheckBox.bind((BooleanGetter<Boolean>) projectSettings::isPack200Compression, projectSettings::setPack200Compression);
        excludeSignedCheckBox.bind(projectSettings::isExcludeSignedFromPacking, projectSettings::setExcludeSignedFromPacking);
        // Sets the enabled state from the Pack200 box right after bind loaded its value, so the
        // exclude box starts out matching the stored Pack200 setting, for example disabled when
        // Pack200 is off.
        excludeSignedCheckBox.setEnabled(pack200CheckBox.isSelected());
        
        commonFilesCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isCommonExternalFiles, projectSettings::setCommonExternalFiles);
        checksumsCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isCreateChecksums, projectSettings::setCreateChecksums);
        shrinkRuntimeCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isShrinkRuntime, projectSettings::setShrinkRuntime);
    }

    /**
     * Checks run in order, directory first. The first failure shows its message, points at the
     * offending field and returns false. Only when both values are non-blank does the base class
     * run its own checks.
     */
    @Override
    public boolean allBindingsValid() {
        final ProjectSettings projectSettings = getFrame().getProject2().getApplicationSettings();
        // A value that is blank after trim counts as missing, so a directory of three spaces fails
        // just like an empty one.
        if (projectSettings.getMediaDir(false).trim().isEmpty()) {
            // lateInit runs before showError, which is given one of this page's fields to point
            // at.
            lateInit();
            showError("Please choose the media directory first.", mediaDirField);
            return false;
        }

        // The pattern is checked only once a directory is set, so when both are blank the user
        // sees the directory message first.
        if (projectSettings.getMediaFilePattern(false).trim().isEmpty()) {
            lateInit();
            showError("Please enter the media file name pattern first.", mediaFilePatternField);
            return false;
        }

        return super.allBindingsValid();
    }

    @Override
    public String getConceptId() {
        return CONCEPT_ID;
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();

        mediaDirField = new UndoableTextField(this, getFrame());
        mediaDirField.setName(MEDIA_DIR_FIELD);
        // The browse button comes from FileChooserUtils and does nothing until registerCallbacks
        // attaches chooseMediaDirectory to it.
        chooseMediaDirButton = FileChooserUtils.createBrowseButton();
        chooseMediaDirButton.setName(CHOOSE_MEDIA_DIR_BUTTON);

        mediaFilePatternField = new UndoableTextField(this, getFrame());
        mediaFilePatternField.setName(MEDIA_FILE_PATTERN_FIELD);

        convertDotsCheckBox = new UndoableCheckBox("Convert dots to underscores", this, getFrame());
        convertDotsCheckBox.setName(CONVERT_DOTS_CHECKBOX);

        convertSpacesCheckBox = new UndoableCheckBox("Convert spaces to underscores", this, getFrame());
        convertSpacesCheckBox.setName(CONVERT_SPACES_CHECKBOX);

        compressionDropDown = new UndoableComboBox<Integer>(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, this, getFrame());
        compressionDropDown.setName(COMPRESSION_DROPDOWN);
        // Fixing the minimum size at the preferred size keeps the layout from squeezing the combo
        // box narrower than its widest level.
        compressionDropDown.setMinimumSize(compressionDropDown.getPreferredSize());

        lzmaCheckBox = new UndoableCheckBox("Use LZMA compression", this, getFrame());
        lzmaCheckBox.setName(LZMA_CHECKBOX);

        pack200CheckBox = new UndoableCheckBox("Use Pack200 JAR compression", this, getFrame());
        pack200CheckBox.setName(PACK200_CHECKBOX);
        
        excludeSignedCheckBox = new UndoableCheckBox("Exclude signed JARs or JARs creating digests", this, getFrame());
        excludeSignedCheckBox.setName(EXCLUDE_SIGNED_CHECKBOX);
        
        // the exclude option only applies while Pack200 compression is selected
        BorderUtils.bindEnabled(excludeSignedCheckBox, pack200CheckBox);

        commonFilesCheckBox = new UndoableCheckBox("Create common data files where possible", this, getFrame());
        commonFilesCheckBox.setName(COMMON_FILES_CHECKBOX);

        checksumsCheckBox = new UndoableCheckBox("Create files with SHA-256 sums for checking the integrity of data files", this, getFrame());
        checksumsCheckBox.setName(CHECKSUMS_CHECKBOX);

        shrinkRuntimeCheckBox = new UndoableCheckBox("Shrink runtime library and remove all unused classes", this, getFrame());
        shrinkRuntimeCheckBox.setName(SHRINK_RUNTIME_CHECKBOX);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // setupLayout comes before the adds. The panels then follow in the order media,
        // compression, external data files.
        setupLayout();
        add(createMediaPanel());
        add(createCompressionPanel());
        add(createDataFilesPanel());
    }

    private JPanel createMediaPanel() {
        JPanel result = createGroupPanel("Media Files");
        // Two columns, labels in the first and growing fields in the second; wrap starts a new row
        // after every second cell.
        result.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        // The directory field is combined with a variable chooser button and with the browse
        // button created in setupScroll.
        addField(UndoSupport.subjectLabel("Media file output directory", mediaDirField), null, FileChooserUtils.createFieldWithButton(createVariableButton(mediaDirField), chooseMediaDirButton), result, true, true, "The directory where the generated <a href=\"install4j.concepts.mediaFiles\">media files</a> should be generated. If the project has already been saved, a relative directory will be interpreted as relative to the project file.<p>To override this value from <a href=\"install4j.cli.compiler\">the command line</a>, <a href=\"install4j.cli.gradle\">Gradle</a> <a href=\"install4j.cli.maven\">Maven</a> or <a href=\"install4j.cli.ant\">Ant</a>, there are special flags or task properties so you do not have to use a compiler variable.</p>");
        addField("Media file name pattern", null, mediaFilePatternField, result, true, true, "The default rule for naming your <a href=\"install4j.concepts.mediaFiles\">media files</a>. The expression should contain <a href=\"install4j.concepts.variables\">system compiler variables</a> and be different for each media file.<p>" + "Click on the " + BorderUtils.inlineIconHtml(VariableChooserButton.variableIcon, "variable selector button") + " to insert a compiler variable." + " The <tt>${compiler:sys.setName}</tt> variable allows you to use the display name of the media file." + "<p>If two media file names are equal, the build will fail." + " If variables are not sufficient for your naming strategy, you can override the media file name in the \"" + CustomizeDefaultsStep.breadcrumb("Media file name") + "\" step of in the media wizard.");
        // skip leaves the label column empty, so the check box lines up under the fields in the
        // second column; the spaces box below is placed the same way.
        ComponentUtils.addWithInlineHelp(convertDotsCheckBox, "skip", result, "Usually, <tt>${compiler:sys.version}</tt> is contained in the media file name pattern and versions usually contain dots. To avoid dots in the media file name other than the one preceding the file extension and replace them with underscores, this option should be selected.");
        result.add(convertSpacesCheckBox, "skip");

        return result;
    }

    private JPanel createCompressionPanel() {
        JPanel result = createGroupPanel("Compression");

        // One column only, so each component gets its own row unless a constraint joins it to its
        // neighbour.
        result.setLayout(new MigLayout("insets 0, wrap", "[]"));
        JLabel lbCompressPages = new JLabel(UndoSupport.subjectLabel("Compression level", compressionDropDown));
        // split lets the combo box added next share this cell with its label.
        result.add(lbCompressPages, "split");
        ComponentUtils.addWithInlineHelp(compressionDropDown, result, "The level of compression for media files, chosen from a range of 1-9. \"1\" means least\n" +
                "compressed and \"9\" means most compressed..");
        // newline ends the split row that holds the level label and combo box, so the LZMA box
        // starts on a fresh row.
        ComponentUtils.addWithHelp(lzmaCheckBox, "newline", result, "<a href=\"https://en.wikipedia.org/wiki/LZMA\">LZMA compression</a> achieves much better results, but is " +
                "considerably slower, especially for compilation. LZMA compression is only used for installers and not for archives.<p>" + 
                "For testing, you can turn off LZMA compression in the \"Build\" step for builds in the IDE or with a special flag for builds from the <a href=\"install4j.cli.compiler\">command line</a>.</p>");
        ComponentUtils.addWithHelp(pack200CheckBox, result, "<a href=\"https://docs.oracle.com/javase/8/docs/technotes/guides/deploy/deployment_networking.html#JSDPG964\">Pack200 compression</a> is " +
                "a compression algorithm that was designed for JAR files and achieves exceptional results, especially for large JAR files. Compression " +
                "is slow, but decompression is relatively fast. Pack200 compression is only used for installers and not for archives.<p>" +
                "For testing, you can turn off Pack200 compression in the \"Build\" step for builds in the IDE or with a special flag for builds from the " +
                "<a href=\"install4j.cli.compiler\">command line</a>.</p><p>Some JAR files cannot be packed with Pack200 compression. See the <a href=\"install4j.concepts.mediaFiles\">help topic on media files</a> for a discussion on how to troubleshoot and tune Pack200 compression.</p>");
        // The pad constraint lists top, left, bottom and right, so only the left side gets the
        // check box indent. This places the exclude box visually under the Pack200 box it depends
        // on.
        ComponentUtils.addWithHelp(excludeSignedCheckBox, "pad 0 "+ ButtonSizes.CHECKBOX_INDENT+" 0 0", result, "Signed JARs can only be packed with Pack200 compression if they have been specially prepared, so Pack200 is disabled for signed JAR files by default." +
                "<p>If you want to pack signed JAR files, see the <a href=\"install4j.concepts.mediaFiles\">help on media files</a> for instructions.</p>"
        );

        ComponentUtils.addWithHelp(shrinkRuntimeCheckBox, result, "If this option selected, the runtime JAR file <tt>i4jruntime.jar</tt> that contains the support classes for the installer " +
                "and the API will be shrunk and all unused classed will be removed.<p>" +
                "Usages from custom code and classes in generated launchers are considered during the shrinking process. If you have Java code in external launchers that uses the API, then shrinking " +
                "might lead to <tt>ClassNotFoundException</tt>s at runtime. In that case, you have to disable runtime shrinking.</p>" +
                "<p>If a <a href=\"install4j.concepts.mergedProjects\">merged project</a> has disabled runtime shrinking, then runtime shrinking will be disabled for the main project as well.</p>"
        );

        return result;
    }

    private JPanel createDataFilesPanel() {
        // Unlike the two group panels above, this one is a titled panel created with its own
        // explanatory text about when its options matter.
        JPanel result = BorderUtils.createTitledPanel("External Data Files", "These options are only relevant if you use the \"external\" or \"downloadable\" data file settings in the \"Data Files\" step of the <a href=\"install4j.concepts.mediaFiles\">media wizard</a>. " + "In that case, not all distributed files are stored inside the installer but in separate data files.");
        result.setLayout(new MigLayout("insets 0, wrap", "[grow]"));

        // Both boxes here sit in one growing column, each with its own help text; the texts tie
        // them to the external or downloadable data file settings.
        ComponentUtils.addWithHelp(commonFilesCheckBox, result, "If the \"external\" or \"downloadable\" data files options have been selected on the \"Data Files\" step of the <a href=\"install4j.concepts.mediaFiles\">media wizard</a> and this option is selected, a directory <tt>common_files.dat</tt> will be created in the media output directory during the compilation that holds the data files that can be used by all media files. This only works for installation components that have the same content for different media files.");
        ComponentUtils.addWithHelp(checksumsCheckBox, result, "If the \"external\" or \"downloadable\" data files options have been selected on the \"Data Files\" step of the <a href=\"install4j.concepts.mediaFiles\">media wizard</a> and this option is selected, checksum files are generated next to the data files.<p>The installer will try to download the SHA-256 checksum file first and check the downloaded data files against it.</p>");

        return result;
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        // The button field must already have been set by setupScroll, or this line throws a
        // NullPointerException.
        chooseMediaDirButton.addActionListener(e -> chooseMediaDirectory());
    }

    private void chooseMediaDirectory() {
        MainFrame mainFrame = getFrame();
        // The dialog starts from the current project file. A null result is treated as no choice
        // and leaves the field and settings unchanged.
        File mediaDir = FileChooserUtils.chooseDirectory(mainFrame, mainFrame.getProjectFile(), "Choose media file output directory");
        if (mediaDir != null) {
            // The chosen path is written as the directory's string form, and the page is refreshed
            // afterwards.
            mediaDirField.setTextSilently(mediaDir.toString());
            mainFrame.setProjectFile(mediaDir);
            refresh();
        }
    }
}
