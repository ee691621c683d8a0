/*
 * Shows the build page: it collects build options and a media file selection, and it acts as the
 * BuildLogger that writes build output into an output pane. setupScroll creates the components and
 * the indent stack, and applyStyle lays them out. onEnabledChanged(false) binds the checkboxes and
 * radio group to the project's MediaBuildSettings. While logging, messages are filtered, prefixed
 * with the top of the indent stack and appended on the Swing event thread, and warnings are
 * counted for the closing line that onBuildFinished writes. BuildActionListener dispatches clicked
 * output links to the report action, a compiler variable prompt, a directory reveal, a URL or a
 * file launch.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.IconColor;
import com.welneria.internal.gui.output.OutputPane;
import com.welneria.internal.gui.scroll.ViewportPane;
import com.welneria.internal.gui.tree.CheckableItem;
import com.welneria.internal.gui.tree.ElementTree;
import com.welneria.internal.util.ProcessUtils;
import com.melmedor.BuildLogger;
import com.melmedor.Message;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.PrimitiveValueSource;
import com.melmedor.undo.ValueHolder;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.api.unix.UnixFileSystem;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.BuildOptions;
import com.install4j.config.MediaBuildSettings;
import com.install4j.config.MediaSetsConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.runtime.installer.frontend.GUIHelper;
import com.install4j.runtime.installer.helper.launching.LaunchDescriptor;
import com.install4j.runtime.installer.helper.launching.LaunchHelper;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.install4j.ui.BuildThread;
import com.install4j.ui.MainFrame;
import com.install4j.ui.RootViewPanel;
import com.install4j.actions.BuildAction;
import com.install4j.actions.DryRunAction;
import com.install4j.actions.ReportAction;
import com.install4j.dialog.TreeSelectionEdit;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildStep extends IconPage implements BuildLogger {
    public static final String SELECTED_MEDIA_FILES_KEY = "selectedMediaFilesCheckList";
    public static final String PRESERVE_CHECKBOX_NAME = "preserveCheckBox";
    public static final String DEBUG_CHECKBOX_NAME = "debugCheckbox";
    public static final String DISABLE_NOTARIZATION_CHECKBOX_NAME = "disableNotarizationCheckbox";
    public static final String FASTER_CHECKBOX_NAME = "fasterCheckBox";
    public static final String DISABLE_SIGNING_CHECKBOX_NAME = "disableSigningCheckBox";
    public static final String DISABLE_BUNDLING_CHECKBOX_NAME = "disableBundlingCheckBox";
    public static final String VERBOSE_CHECKBOX_NAME = "verboseCheckBox";
    public static final String BUILD_OPTIONS_PANEL_NAME = "buildOptionsPanel";
    public static final String DRY_RUN_BUTTON_NAME = "dryRunButton";
    public static final String BUILD_BUTTON_NAME = "buildButton";
    /**
     * Action command of an output link that runs the report action; BuildActionListener checks it
     * before any other link form.
     */
    public static final String REPORT_COMMAND = "$REPORT";
    /**
     * Prefix of a link command that carries a variable name, a '#' and a value; for example
     * "$VARIABLE:foo#bar" gives name foo and value bar.
     */
    public static final String VARIABLE_COMMAND_PREFIX = "$VARIABLE:";

    public static final String BUILD_TITLE = "Build";

    private static final String BUILD_CONCEPT_ID = "install4j.concepts.build";

    private JButton buildButton;
    private JButton dryRunButton;
    private JPanel buildOptionsPanel;
    private JPanel buildSelectionPanel;

    private UndoableCheckBox verboseCheckBox;
    private UndoableCheckBox preserveCheckBox;
    private UndoableCheckBox fasterCheckBox;
    private UndoableCheckBox disableSigningCheckBox;
    private UndoableCheckBox disableBundlingCheckBox;
    private UndoableCheckBox debugCheckBox;
    private UndoableCheckBox disableNotarizationCheckBox;
    private UndoableEnumRadioGroup<BuildSelection> buildModeSelector;
    private ElementTree mediaFilesList;
    private BaseScrollPane mediaFilesListWrapper;
    private ViewportPane outputScrollPane;
    private OutputPane outputPane;
    /**
     * Indent prefixes for logged lines, created in setupScroll; the top entry is prepended to each
     * line. resetLog leaves a single empty prefix at the bottom, so push and pop calls must stay
     * balanced.
     */
    private Stack<String> prefixStack;
    /**
     * Counts messages flagged as warnings that passed the filter since the last resetLog;
     * onBuildFinished reports it.
     */
    private int errorCount = 0;
    /**
     * Checkable wrappers for every media installer, rebuilt by updateMediaList; the checked
     * entries are the selected builds.
     */
    private List<CheckableItem<MediaInstallerConfig>> selectedMediaFiles;

    public BuildStep(MainFrame frame) {
        super(frame);
    }

    @Override
    public String getConceptId() {
        return BUILD_CONCEPT_ID;
    }

    @Override
    public String getTitle() {
        return BUILD_TITLE;
    }

    @Override
    @NotNull
    protected String getIconName(boolean large) {
        return "build.svg";
    }

    @NotNull
    @Override
    protected Color getIconColor() {
        return IconColor.BUILD;
    }

    /**
     * The text is ignored and only the fraction reaches the status bar, posted with invokeLater so
     * the component is touched on the event dispatch thread.
     */
    @Override
    public void logProgress(String text, final float fraction) {
        SwingUtilities.invokeLater(() -> getFrame().getStatusBar().setProgress(fraction));
    }

    /**
     * Drops verbose messages unless the verbose box is checked, and drops messages that the
     * running build's key matcher matches. Each line of a multi-line text is logged on its own
     * with the current prefix, and with verbose output a keyed warning also gets an extra line
     * formatted with the key matcher.
     */
    @Override
    public void log(Message message) {
        boolean verbose = verboseCheckBox.isSelected();
        if ((!verbose && message.isVerbose()) || filterEvent(message)) {
            return;
        }
        // Counted once per message, not once per line.
        if (message.isWarning()) errorCount++;
        for (String line : message.getText().split("\n")) {
            logLine(line);
        }

        Message.KeyMatcher buildSettings = currentBuildSettings();
        if (verbose && buildSettings != null && message.isWarningWithKey()) {
            logLine(message.formatWithKey(buildSettings));
        }
    }

    private void logLine(String text) {
        // The prefix is read now, before the append is queued, so a later push or pop does not
        // change this line.
        text = prefixStack.peek() + text;
        final String finalText = text;
        SwingUtilities.invokeLater(() -> outputPane.appendLine(finalText));
    }

    /**
     * Returns true, meaning the message is dropped, only when a build thread exists and its key
     * matcher matches; without a build thread nothing is filtered.
     */
    private boolean filterEvent(Message eventExt) {
        Message.KeyMatcher buildSettings = currentBuildSettings();
        if (buildSettings != null) {
            return eventExt.matchesKey(buildSettings);
        }
        return false;
    }

    @Nullable
    private Message.KeyMatcher currentBuildSettings() {
        // Yields the running build thread's key matcher, or null when the frame has no build
        // thread.
        BuildThread memberThread = getFrame().getBuildThread();
        if (memberThread != null) {
            return memberThread.getKeyMatcher();
        }
        return null;
    }

    @Override
    public void pushIndent(String prefix) {
        prefixStack.push(prefix);
    }

    @Override
    public void pushRelativeIndent(String prefix) {
        // Appends to the current top, so a top of "  " plus "- " pushes "  - "; popIndent returns
        // to "  ".
        prefix = prefixStack.peek() + prefix;
        pushIndent(prefix);
    }

    @Override
    public void popIndent() {
        prefixStack.pop();
    }

    @Override
    public void showProgress(final int value) {
        SwingUtilities.invokeLater(() -> outputPane.setProgress(value));
    }

    @Override
    protected void onRefresh() {
        // Re-resolves each checked installer by id against the current media sets config and drops
        // ids that no longer exist, then rebuilds the list with the rest checked.
        MediaSetsConfig mediaSetsSettings = getFrame().getProject2().getMediaSetsConfig();
        List<MediaInstallerConfig> mediaInstallers = new ArrayList<>();
        for (MediaInstallerConfig config : CheckableItem.getSelectedValues(selectedMediaFiles)) {
            config = mediaSetsSettings.findItemById(config.getId());
            if (config != null) {
                mediaInstallers.add(config);
            }
        }
        // The list is enabled while its items are replaced, and its previous enabled state is
        // restored afterwards.
        boolean enabled = mediaFilesList.isEnabled();
        mediaFilesList.setEnabled(true);
        updateMediaList(mediaInstallers);
        mediaFilesList.setEnabled(enabled);

        super.onRefresh();
    }

    /**
     * Creates checkable items for every installer in the project, checking those in
     * selectedBuilds, and installs a toggle listener that records an undoable edit and writes the
     * checked installers back to the media build settings.
     */
    private void updateMediaList(List<MediaInstallerConfig> selectedBuilds) {
        List<MediaInstallerConfig> installers = getFrame().getProject2().getMediaSetsConfig().getItems();
        selectedMediaFiles = CheckableItem.createItemsWithIcons(installers, MediaFileListCellRenderer.getIcons(installers), selectedBuilds, mediaFilesList);
        mediaFilesList.setItems(selectedMediaFiles, item -> {
            MainFrame mainFrame = getFrame();
            mainFrame.getUndoManager().addEdit(new TreeSelectionEdit(item, item.isSelected() ? "Selected media file for build" : "Deselected media file for build", ViewItemAction.forViewSelectorItem(BuildStep.this, mainFrame), mediaFilesList, mainFrame));
            // selectedMediaFiles is read when the listener fires, so it holds the items created by
            // the most recent updateMediaList call.
            getFrame().getProject2().getMediaBuildSettings().setBuildIds(CheckableItem.getSelectedValues(selectedMediaFiles));
        });
    }

    /**
     * Copies the current checkbox states as booleans into BuildOptions, so later clicks do not
     * change the returned object.
     */
    public BuildOptions createCompiler(BuildMode buildMode) {
        return new BuildOptions(buildMode, verboseCheckBox.isSelected(), preserveCheckBox.isSelected(), fasterCheckBox.isSelected(), disableSigningCheckBox.isSelected(), disableBundlingCheckBox.isSelected(), debugCheckBox.isSelected(), disableNotarizationCheckBox.isSelected());
    }

    /**
     * Clears the log and disables the option controls, the selection buttons and the list;
     * enableOptions reverses this but enables the list only in SELECTED mode.
     */
    public void disableOptions() {
        resetLog();
        setComponentsEnabled(buildOptionsPanel.getComponents(), false);
        setComponentsEnabled(buildSelectionPanel.getComponents(), false);
        mediaFilesList.setEnabled(false);
    }

    public void enableOptions() {
        setComponentsEnabled(buildOptionsPanel.getComponents(), true);
        setComponentsEnabled(buildSelectionPanel.getComponents(), true);
        updateMediaListEnabled();
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // On disable, clears the log and rebinds every control to the MediaBuildSettings fetched
        // at this point.
        if (!enabled) {
            resetLog();
            MediaBuildSettings buildSettings = getFrame().getProject2().getMediaBuildSettings();
            // ALL maps to buildAll true, and any other choice stores false.
            buildModeSelector.bind(
                    () -> buildSettings.isBuildAll() ? BuildSelection.ALL : BuildSelection.SELECTED,
                    mode -> buildSettings.setBuildAll(mode == BuildSelection.ALL)
            );

            // the preserve option is not stored in the project
            ValueHolder<Boolean> preserveHolder = new ValueHolder<>(false);
            // A new holder starting at false is made on each rebind, so this option goes back to
            // unchecked.
            preserveCheckBox.bind(preserveHolder, preserveHolder);
            verboseCheckBox.bind((PrimitiveValueSource<Boolean>) buildSettings::isVerbose, buildSettings::setVerbose);
            fasterCheckBox.bind((PrimitiveValueSource<Boolean>) buildSettings::isFaster, buildSettings::setFaster);
            disableSigningCheckBox.bind((PrimitiveValueSource<Boolean>) buildSettings::isDisableSigning, buildSettings::setDisableSigning);
            disableBundlingCheckBox.bind((PrimitiveValueSource<Boolean>) buildSettings::isDisableJreBundling, buildSettings::setDisableJreBundling);
            debugCheckBox.bind((PrimitiveValueSource<Boolean>) buildSettings::isDebug, buildSettings::setDebug);
            disableNotarizationCheckBox.bind((PrimitiveValueSource<Boolean>) buildSettings::isDisableNotarization, buildSettings::setDisableNotarization);
            updateMediaList(buildSettings.getSelectedBuilds());
        }
        // Runs on both enable and disable so the list follows the current radio choice.
        updateMediaListEnabled();
    }

    /**
     * TEST_INSTALLER ignores the selection and picks installers for the running platform.
     * Otherwise ALL gives null and SELECTED gives the checked installers, which may be an empty
     * list.
     */
    public List<MediaInstallerConfig> getInstallersFor(BuildMode buildMode) {
        if (buildMode == BuildMode.TEST_INSTALLER) {
            return BuildMode.selectForCurrentPlatform(getFrame().getProject2().getMediaSetsConfig().getItems());
        }
        if (buildModeSelector.isSelected(BuildSelection.ALL)) {
            // null means all files
            return null;
        }
        return CheckableItem.getSelectedValues(selectedMediaFiles);
    }

    @Override
    public String getDescription() {
        return "In this final step of your install4j configuration, the launchers and the media files are built. Please adjust the build options as needed.";
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        // Logging methods peek at this stack, so they depend on setupScroll having run and on
        // resetLog having seeded it.
        prefixStack = new Stack<>();

        MainFrame frame = getFrame();
        // The buttons take their action from the frame, then their text, large icon and text
        // position are overridden and the tooltip is cleared.
        buildButton = new JButton(frame.getAction(BuildAction.class));
        buildButton.setName(BUILD_BUTTON_NAME);
        buildButton.setText("Start Build");
        buildButton.setIcon(BuildAction.largeIcon);
        buildButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        buildButton.setHorizontalTextPosition(SwingConstants.CENTER);
        buildButton.setToolTipText(null);
        dryRunButton = new JButton(frame.getAction(DryRunAction.class));
        dryRunButton.setName(DRY_RUN_BUTTON_NAME);
        dryRunButton.setText("Dry Run");
        dryRunButton.setIcon(DryRunAction.largeIcon);
        dryRunButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        dryRunButton.setHorizontalTextPosition(SwingConstants.CENTER);
        dryRunButton.setToolTipText(null);
        preserveCheckBox = new UndoableCheckBox("Do not delete temporary directory", this, frame);
        preserveCheckBox.setName(PRESERVE_CHECKBOX_NAME);
        debugCheckBox = new UndoableCheckBox("Create additional debug installer", this, frame);
        debugCheckBox.setName(DEBUG_CHECKBOX_NAME);
        disableNotarizationCheckBox = new UndoableCheckBox("Disable notarization", this, frame);
        disableNotarizationCheckBox.setName(DISABLE_NOTARIZATION_CHECKBOX_NAME);
        fasterCheckBox = new UndoableCheckBox("Disable LZMA and Pack200 compression", this, frame);
        fasterCheckBox.setName(FASTER_CHECKBOX_NAME);
        disableSigningCheckBox = new UndoableCheckBox("Disable code signing", this, frame);
        disableSigningCheckBox.setName(DISABLE_SIGNING_CHECKBOX_NAME);
        disableBundlingCheckBox = new UndoableCheckBox("Disable JRE bundling", this, frame);
        disableBundlingCheckBox.setName(DISABLE_BUNDLING_CHECKBOX_NAME);
        verboseCheckBox = new UndoableCheckBox("Enable extra verbose output", this, frame);
        verboseCheckBox.setName(VERBOSE_CHECKBOX_NAME);
        // Raw anonymous subclass: describeElement routes to describeBuildMode, which gives
        // SELECTED the text "Build selected" without the colon and leaves ALL to the default.
        buildModeSelector = new UndoableEnumRadioGroup(BuildSelection.values(), this, frame) {
            protected String describeBuildMode(BuildSelection buildMode) {
                return buildMode == BuildSelection.SELECTED ? "Build selected" : super.describeElement(buildMode);
            }

            @Override
            protected String describeElement(Enum element) {
                return describeBuildMode((BuildSelection) element);
            }
        };
        mediaFilesList = new ElementTree();
        mediaFilesList.setName(SELECTED_MEDIA_FILES_KEY);
        mediaFilesListWrapper = new BaseScrollPane(mediaFilesList);

        outputPane = new OutputPane();
        outputPane.setLinkListener(new BuildActionListener());

        // updateUI is overridden so the scroll pane border from the current look and feel is
        // reapplied whenever the UI is updated.
        outputScrollPane = new ViewportPane(outputPane, null, null, null, null, null, null, false, true) {
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(UIManager.getBorder("ScrollPane.border"));
            }
        };

        outputPane.setScrollPane(outputScrollPane);
        outputScrollPane.getContent().setBackground(RootViewPanel.PANEL_COLOR);
        outputScrollPane.getContent().updateColors();
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        // Switching between ALL and SELECTED enables or disables the media list.
        buildModeSelector.addActionListener((ActionListener) e -> {updateMediaListEnabled();});
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Three columns. The build button and both panels fill row one, and the panels span two
        // rows, so after the automatic wrap the dry run button lands under the build button. The
        // label and the output pane span all columns, and the last row grows.
        setLayout(new MigLayout("insets 0, wrap", "[][][grow]", "[][]para[][grow]"));
        add(buildButton, "grow");
        add(createBuildOptionsPanel(), "spany 2, grow");
        add(createBuildSelectionPanel(), "spany 2, grow");
        add(dryRunButton, "growx, aligny top, wrap");
        add(new JLabel("Build output:"), "spanx");
        add(outputScrollPane, "grow, spanx");
        updateMediaListEnabled();
    }

    private JPanel createBuildOptionsPanel() {
        JPanel buildOptionsPanel = BorderUtils.createHelpPanel("Build Options", "You can override all the options in this section from the <a href=\"install4j.cli.compiler\">command line compiler</a> as well as the plugins for <a href=\"install4j.cli.gradle\">Gradle</a>, <a href=\"install4j.cli.maven\">Maven</a> and <a href=\"install4j.cli.ant\">Ant</a>.");
        buildOptionsPanel.setLayout(new MigLayout("insets 0, wrap", "[]"));
        buildOptionsPanel.setName(BUILD_OPTIONS_PANEL_NAME);
        ComponentUtils.addWithHelp(verboseCheckBox, buildOptionsPanel, "If selected, much more information than usual will be printed in the build output text area. This can be useful for getting more information about the reason of a build failure.");
        ComponentUtils.addWithHelp(preserveCheckBox, buildOptionsPanel, "If selected, the temporary directory where install4j creates the project is not deleted after completion or failure. This can be useful for trouble shooting.");
        ComponentUtils.addWithHelp(fasterCheckBox, buildOptionsPanel, "If selected and either LZMA or Pack200 compression have been enabled for this project on the \"General Settings->Media File Options\" step, these compressions will be disabled for the build. This is useful during testing, because LZMA and Pack200 compression are very slow.");
        ComponentUtils.addWithHelp(disableSigningCheckBox, buildOptionsPanel, "If selected and code signing is configured on the \"General Settings->Code signing\" step, code signing will be disabled for the build. This is useful during testing to avoid having to enter key store passwords.");
        ComponentUtils.addWithHelp(disableNotarizationCheckBox, buildOptionsPanel, "If selected, and notarization is configured on the \"General Settings->Code signing\" step, notarization will be disabled for the build. This is useful during testing, because notarization can take a lot of time.");
        ComponentUtils.addWithHelp(disableBundlingCheckBox, buildOptionsPanel, "If selected, JRE bundles that are configured on the \"JRE bundle\" step of the media wizard will be ignored. This is useful during testing to reduce build times and speed up the initial extraction of the installer.");
        ComponentUtils.addWithHelp(debugCheckBox, buildOptionsPanel, "If selected, directories with debug installers will be created in the media file output directory that allows you to execute the installer as well as the uninstaller with a plain Java invocation from the command line as well as from your IDE.<p>See the <a href=\"install4j.api.installer\">the API documentation</a> for more information.</p>");
        // Kept in a field so disableOptions and enableOptions can reach its components.
        this.buildOptionsPanel = buildOptionsPanel;
        return buildOptionsPanel;
    }

    private JPanel createBuildSelectionPanel() {
        JPanel buildSelectionPanel = BorderUtils.createTitledPanel("Build Selection");
        buildSelectionPanel.setLayout(new MigLayout("insets 0", "[][grow]", "[][grow][]"));
        buildSelectionPanel.add(buildModeSelector.getButton(BuildSelection.ALL));
        // The list sits right of the ALL button and spans two rows, so the SELECTED button ends up
        // below ALL.
        buildSelectionPanel.add(mediaFilesListWrapper, "grow, spany 2, h 50, wrap");
        buildSelectionPanel.add(buildModeSelector.getButton(BuildSelection.SELECTED), "aligny top, wrap");
        this.buildSelectionPanel = buildSelectionPanel;
        return buildSelectionPanel;
    }

    private void updateMediaListEnabled() {
        mediaFilesList.setEnabled(buildModeSelector.isSelected(BuildSelection.SELECTED));
    }

    /**
     * Does nothing on macOS. On Windows it launches the file directly; elsewhere it runs the file
     * in a terminal emulator. Either way the parent of the canonical path is the working
     * directory, and any IOException, including one from canonicalizing, shows an info dialog.
     */
    private void openFile(String fileToOpen) {
        if (Util.isMacOS()) {
            return;
        }
        try {
            File workingDir = new File(fileToOpen).getCanonicalFile().getParentFile();
            if (Util.isWindows()) {
                LaunchHelper.launchApplication(new LaunchDescriptor(new File(fileToOpen)).workingDirectory(workingDir));
            } else {
                List<String> terminalCommand = buildTerminalCommand(fileToOpen);
                if (terminalCommand != null) {
                    ProcessUtils.consumeStreams(new ProcessBuilder(terminalCommand).directory(workingDir).start());
                }
            }
        } catch (IOException e) {
            Dialogs.showInfoDialog(getFrame(), "Execution error", "An error occurred when starting " + fileToOpen + "\n\nError message:" + e.getMessage(), 0);
        }

    }

    /**
     * Prefers x-terminal-emulator, then xterm, each given the command after -e; when neither is
     * found it shows a dialog and returns null.
     */
    private List<String> buildTerminalCommand(String fileToOpen) {
        List<String> commandArgs = new ArrayList<>();
        String shell = UnixFileSystem.getShell();
        // With shell /bin/sh and file a.sh this gives: /bin/sh -c '/bin/sh "a.sh";read -p "Press
        // ENTER to continue ..."'. The read keeps the terminal open after the script ends. The
        // whole string goes to the emulator's -e option as a single argument.
        String bashCmd = shell + " -c '" + shell + " \"" + fileToOpen + "\";read -p \"Press ENTER to continue ...\"'";
        File xTermEmulator = UnixFileSystem.findExecutableInPath("x-terminal-emulator");
        if (xTermEmulator != null) {
            commandArgs.add(xTermEmulator.getPath());
            commandArgs.add("-e");
            commandArgs.add(bashCmd);
        } else {
            File xterm = UnixFileSystem.findExecutableInPath("xterm");
            if (xterm != null) {
                commandArgs.add(xterm.getPath());
                commandArgs.add("-e");
                commandArgs.add(bashCmd);
            } else {
                Dialogs.showInfoDialog(getFrame(), "No terminal emulator found", "Could not find a supported terminal emulator. Please install xterm.", 0);
                return null;
            }
        }
        return commandArgs;
    }

    /**
     * On macOS, delegates to GUIHelper. On Windows, runs explorer.exe with "/e," and the path,
     * using the short path name when the path contains a space. Elsewhere, runs xdg-open through
     * the shell and opens xterm when it exits non-zero.
     */
    private void revealDirectory(String directory) {
        if (Util.isMacOS()) {
            GUIHelper.showPath(directory);
        } else {
            String[] command;
            if (Util.isWindows()) {
                if (directory.indexOf(' ') > -1) {
                    directory = FolderInfo.getShortPathName(directory);
                }
                command = new String[]{"explorer.exe", "/e," + directory};
            } else {
                command = new String[]{UnixFileSystem.getShell(), "-c", "xdg-open .;  if [ $? -ne 0 ]; then xterm; fi"};
            }
            try {
                // The directory is also the process working directory, which is why the Unix
                // command can open ".".
                Runtime.getRuntime().exec(command, null, new File(directory));
            } catch (IOException e) {
                Dialogs.showInfoDialog(getFrame(), "Directory cannot be shown", "An error occurred when trying to show " + directory, 0);
            }
        }
    }

    private void resetLog() {
        errorCount = 0;
        prefixStack.removeAllElements();
        // The empty base prefix lets logLine and pushRelativeIndent peek without an empty stack.
        prefixStack.push("");
        outputPane.clear();
    }

    /**
     * The argument is the build's start time in milliseconds, since finish subtracts it from the
     * current time.
     */
    public void onBuildFinished(final long time) {
        final boolean verbose = verboseCheckBox.isSelected();
        final int errorCount = this.errorCount;
        finish(time, errorCount, verbose);
    }

    /**
     * Writes the closing line of a build with its duration and the number of warnings counted
     * while it ran.
     */
    private void finish(long startTime, int warningCount, boolean verbose) {
        // Integer division truncates, so a start 2999 ms ago gives 2; Math.max turns a start time
        // in the future into 0.
        long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
        // For example, 1 second and 3 warnings give "Build completed in 1 second with 3
        // warnings."; the warning part is left out when the count is 0.
        StringBuilder text = new StringBuilder("Build completed in ").append(seconds).append(seconds == 1 ? " second" : " seconds");
        if (warningCount > 0) {
            text.append(" with ").append(warningCount).append(warningCount == 1 ? " warning" : " warnings");
        }
        info(text.append('.').toString());
    }

    /**
     * toString returns each constant's label for display; the radio group subclass in setupScroll
     * replaces the description of SELECTED.
     */
    public enum BuildSelection {
        ALL("Build all"),
        SELECTED("Build selected:");

        private final String label;

        BuildSelection(String s) {
            label = s;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Checks run in order: report command, variable prefix, a leading '#' for a directory, then
     * http, https or file URLs, and any other command is opened as a file path.
     */
    private class BuildActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals(REPORT_COMMAND)) {
                getFrame().getAction(ReportAction.class).actionPerformed(new ActionEvent(this, 0, null));
            } else if (command.startsWith(VARIABLE_COMMAND_PREFIX)) {
                // A split limit of 2 keeps later '#' characters in the value: "$VARIABLE:a#b#c"
                // gives name a and value b#c.
                String[] nameAndValue = command.substring(VARIABLE_COMMAND_PREFIX.length()).split("#", 2);
                String name = nameAndValue[0];
                String value = nameAndValue[1];
                // Only on confirmation is the variable stored in the project's compiler variables
                // and all pages refreshed.
                if (Dialogs.showEnumDialog(BuildStep.this, "Define compiler variable", "Do you want to set the compiler variable \"" + name + "\" to \"" + value + "\"?", DialogOption.PROCEED, DialogOption.CANCEL, 3).isConfirmed()) {
                    getInstallerConfig().getApplicationSettings().getCompilerVariables().setVariable(name, value);
                    getFrame().refreshAll();
                }
            } else if (command.startsWith("#")) {
                revealDirectory(command.substring(1));
            } else if (command.startsWith("http:") || command.startsWith("https:") || command.startsWith("file:")) {
                try {
                    // Parsing through URI first means a malformed command ends in the error dialog
                    // instead of opening anything.
                    Util.showUrl(new URI(command).toURL());
                } catch (MalformedURLException | URISyntaxException e1) {
                    Dialogs.showInfoDialog(BuildStep.this, "Error showing URL", "The URL " + command + " could not be parsed.", 0);
                }
            } else {
                openFile(command);
            }
        }
    }
}
