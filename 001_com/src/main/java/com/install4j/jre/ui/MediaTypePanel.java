/*
 * Wizard step where the user chooses between building an installer or an archive and picks the
 * platform type for the media file. Two mutually exclusive toggle buttons each enable one combo
 * box of shared MediaPlatform constants whose first entry is a placeholder. Toggle and box events
 * pass through validateSelection, which rejects restricted types, remembers each box's last
 * accepted item and asks before replacing the wizard's existing platform. loadSettings maps the
 * wizard's current media file back onto the boxes under the loading flag, validateStep checks that
 * the active box holds a real choice, and getSelectedMediaType reads the final result.
 */
package com.install4j.jre.ui;

import com.welneria.internal.gui.CommonIcons;
import com.welneria.internal.gui.ExtendedComboBox;
import com.welneria.internal.gui.StateIcon;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.GuiUtil;
import com.install4j.config.GlobalSettings;
import com.install4j.config.InstallerType;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.RpmArchiveFile;
import com.install4j.config.installer.UnixArchiveFile;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.config.installer.WindowsArchiveFile;
import com.install4j.config.installer.WindowsInstallerFile;
import com.install4j.config.installer.DebianArchiveFile;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.config.service.MacOsFolderArchiveFile;
import com.install4j.config.service.MacOsFolderInstallerFile;
import com.install4j.launchd.SingleBundleArchivePage;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.ui.mediafile.MediaPlatform;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class MediaTypePanel extends MediaFileEditor {
    /**
     * Component names assigned to the two combo boxes in initComponents.
     */
    public static final String installersDropDownName = "installersDropDown";
    public static final String archivesDropDownName = "archivesDropDown";

    private static final String className = MediaTypePanel.class.getName();
    private static final Icon installerIcon = GuiUtil.loadIcon("media_installer_large.svg");
    private static final Icon archiveIcon = GuiUtil.loadIcon("media_archive_large.svg");

    /**
     * Client-property key under which each combo box keeps its last accepted item, read back when
     * a restricted choice has to be undone.
     */
    private static final Object selectedItemKey = "lastSelectedItem";

    private static final String installerDescription = "An installer is a native executable that installs your application, usually with a GUI wizard, but optionally also with a console or a silent installer.\n";
    private static final String archiveDescription = "An archive (for example a ZIP file) simply expands to where the user extracts it.\n";

    /**
     * Each constant is one instance shared across all panels; the find methods call setMediaFile
     * on it, so the media file it carries is whichever config was looked up last.
     */
    private static final MediaPlatform singleMediaType = MediaPlatform.create(1);
    private static final MediaPlatform folderMediaType = MediaPlatform.create(2);
    private static final MediaPlatform archiveMediaType = MediaPlatform.create(4);
    private static final MediaPlatform setupMediaType = MediaPlatform.create(5);
    private static final MediaPlatform rpmMediaType = MediaPlatform.create(6);
    private static final MediaPlatform debMediaType = MediaPlatform.create(7);
    private static final MediaPlatform dmgMediaType = MediaPlatform.create(8);
    private static final MediaPlatform appBundleMediaType = MediaPlatform.create(9);
    private static final MediaPlatform macPkgMediaType = MediaPlatform.create(10);

    private static final Object[] installerChoices;
    private static final Object[] archiveChoices;

    private JToggleButton installerToggle;
    private JToggleButton archiveToggle;
    private ButtonGroup typeButtonGroup;

    private ExtendedComboBox<Object> installerBox;
    private ExtendedComboBox<Object> archiveBox;

    /**
     * True while loadSettings sets selections in code; those calls fire action events, and the
     * flag keeps validateSelection from showing dialogs or resetting the wizard in response.
     */
    private boolean loading = false;

    static {
        // Index 0 of both arrays is a placeholder string, so the code treats index 0 (or below 1)
        // as "no choice" and casts only later entries to MediaPlatform.
        installerChoices = new Object[]{
                "Choose one",
                singleMediaType,
                archiveMediaType,
                folderMediaType};
        archiveChoices = new Object[]{
                "Choose one",
                setupMediaType,
                appBundleMediaType,
                macPkgMediaType,
                rpmMediaType,
                debMediaType,
                dmgMediaType};
    }

    /**
     * Renderer that adds each entry's icon and picks its disabled or selected variant from the
     * owning box's state.
     */
    private static class MediaTypeRenderer extends QuickSearchListCellRenderer {
        private JComboBox comboBox;

        public MediaTypeRenderer(JComboBox comboBox) {
            this.comboBox = comboBox;
        }

        @Override
        protected void customizeStyledLabel(JList list, Object value, int row, boolean isSelected, boolean hasFocus) {
            super.customizeStyledLabel(list, value, row, isSelected, hasFocus);
            setIcon(getIcon(value, isSelected));
        }

        @Nullable
        private Icon getIcon(Object value, boolean isSelected) {
            // log is true for a visible MediaPlatform when custom widgets are disabled; such
            // entries, like every entry of a disabled box, are drawn with the disabled icon.
            boolean log;
            StateIcon icon;
            if (value instanceof MediaPlatform) {
                MediaPlatform mediaPlatform = (MediaPlatform) value;
                log = mediaPlatform.isVisible() && !GlobalSettings.getInstance().isCustomWidgetsEnabled();
                icon = mediaPlatform.getIcon();
            } else {
                // The placeholder string gets a generic placeholder icon and is never drawn as
                // restricted.
                icon = CommonIcons.PLACEHOLDER;
                log = false;
            }

            if (icon != null) {
                if (!comboBox.isEnabled() || log) {
                    return icon.getDisabledIcon();
                } else if (isSelected) {
                    return icon.getSelectedIcon();
                }
            }
            return icon;
        }
    }

    /**
     * Tries the installer config classes first, then the archive ones, and throws for a config
     * class neither method recognises; the result is a shared instance now bound to this config.
     */
    public static MediaPlatform findMediaType(MediaInstallerConfig mediaInstallerConfig) {
        MediaPlatform mediaPlatform = findInstallerType(mediaInstallerConfig);
        if (mediaPlatform == null) {
            mediaPlatform = findArchiveType(mediaInstallerConfig);
        }
        if (mediaPlatform == null) {
            throw new IllegalArgumentException("Unknown media file type: " + mediaInstallerConfig.getClass().getName());
        }
        return mediaPlatform;
    }

    /**
     * Returns null rather than throwing so findMediaType and loadSettings can fall back to the
     * archive lookup.
     */
    private static MediaPlatform findInstallerType(MediaInstallerConfig mediaInstallerConfig) {
        MediaPlatform mediaPlatform;
        if (mediaInstallerConfig instanceof WindowsInstallerFile) {
            mediaPlatform = singleMediaType;
        } else if (mediaInstallerConfig instanceof UnixInstallerFile) {
            mediaPlatform = folderMediaType;
        } else if (mediaInstallerConfig instanceof MacOsFolderInstallerFile) {
            mediaPlatform = archiveMediaType;
        } else {
            return null;
        }
        mediaPlatform.setMediaFile(mediaInstallerConfig);
        return mediaPlatform;
    }

    /**
     * Same pattern for archive config classes, returning null when none matches.
     */
    private static MediaPlatform findArchiveType(MediaInstallerConfig mediaInstallerConfig) {
        MediaPlatform mediaPlatform;
        if (mediaInstallerConfig instanceof WindowsArchiveFile) {
            mediaPlatform = setupMediaType;
        } else if (mediaInstallerConfig instanceof UnixArchiveFile) {
            mediaPlatform = rpmMediaType;
        } else if (mediaInstallerConfig instanceof RpmArchiveFile) {
            mediaPlatform = debMediaType;
        } else if (mediaInstallerConfig instanceof DebianArchiveFile) {
            mediaPlatform = dmgMediaType;
        } else if (mediaInstallerConfig instanceof MacOsBundleFile) {
            mediaPlatform = appBundleMediaType;
        } else if (mediaInstallerConfig instanceof MacOsFolderArchiveFile) {
            mediaPlatform = macPkgMediaType;
        } else {
            return null;
        }

        mediaPlatform.setMediaFile(mediaInstallerConfig);
        return mediaPlatform;
    }

    public MediaTypePanel(MediaFileWizard mediaFileWizard) {
        super(mediaFileWizard, className);
        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // && binds tighter than ||, so this reads: the installer box fired, or the installer
        // toggle fired while that box already holds a real choice.
        if (source == installerBox || source == installerToggle && installerBox.getSelectedIndex() > 0) {
            validateSelection(installerBox, "installer");
            updateEnabledState();
        } else if (archiveBox != null && (source == archiveBox || source == archiveToggle && archiveBox.getSelectedIndex() > 0)) {
            validateSelection(archiveBox, "archive");
            updateEnabledState();
        } else if (source == archiveToggle || source == installerToggle) {
            updateEnabledState();
        } else {
            super.actionPerformed(e);
        }
    }

    private void validateSelection(JComboBox comboBox, String description) {
        Object selectedItem = comboBox.getSelectedItem();
        // The index check keeps the placeholder string away from the cast; a visible MediaPlatform
        // with custom widgets disabled counts as restricted, matching how the renderer greys it
        // out.
        boolean multiPlatformEdition = comboBox.getSelectedIndex() != 0 && selectedItem != null && ((MediaPlatform) selectedItem).isVisible() && !GlobalSettings.getInstance().isCustomWidgetsEnabled();

        if (!loading && multiPlatformEdition) {
            comboBox.hidePopup();
            GuiUtil.showMessage(getDialogOwner(), "Multi-platform edition required",
                    "This " + description + " type is only available in the Multi-Platform Edition of install4j.", 1);

            // Reverts to the item stored on the last accepted selection, or to the placeholder if
            // nothing was accepted yet; the reverting call fires another action event that
            // re-enters this method.
            Object toSelect = comboBox.getClientProperty(selectedItemKey);
            if (toSelect == null) {
                comboBox.setSelectedIndex(0);
            } else {
                comboBox.setSelectedItem(toSelect);
            }
        } else {
            // Records the choice first so a later rejected selection can return to it.
            comboBox.putClientProperty(selectedItemKey, selectedItem);
            // Only asks when the wizard already has a platform that differs from the new choice,
            // outside loading and read-only mode.
            if (getWizard().getPlatform() != null && !loading && !getWizard().isReadOnly() && getWizard().getPlatform() != selectedItem) {
                comboBox.hidePopup();
                // Picking the placeholder, or answering no, restores the wizard's current platform
                // instead of resetting it.
                if (comboBox.getSelectedIndex() == 0 || !GuiUtil.askQuestion(getDialogOwner(), "Confirm reset",
                        "Changing the " + description + " type will delete all previous settings in the media file. Continue?", DialogOption.YES, DialogOption.NO, 3).isYes()) {
                    comboBox.setSelectedItem(getWizard().getPlatform());
                    // If the wizard's platform belongs to the other box, this box cannot select it
                    // and still shows the rejected item, so it falls back to the placeholder.
                    if (comboBox.getSelectedItem() != getWizard().getPlatform()) {
                        comboBox.setSelectedIndex(0);
                    }
                    comboBox.putClientProperty(selectedItemKey, comboBox.getSelectedItem());
                } else {
                    // Confirmed change: the wizard's platform is rebuilt, discarding the earlier
                    // media file settings as the dialog warned.
                    getWizard().initPlatform();
                    getWizard().reinitialize();
                }
            }
        }
    }

    @Override
    public boolean validateStep() {
        // requireChoice only objects for the box whose toggle is selected, so the two calls
        // together check just the active one, and && stops after the first failure so one message
        // is shown.
        if (requireChoice(installerToggle, installerBox, "installer") && requireChoice(archiveToggle, archiveBox, "archive")) {
            // In read-only mode while this page is not on screen, the wizard jumps back to the
            // platform page and the step does not advance.
            if (getWizard().isReadOnly() && !isShowing()) {
                showPage("platform");
                return false;
            }
            // Add-on installers reject the single-bundle type even though the type itself passed
            // validation.
            if (getProjectConfig().getInstallerGuiConfig().getInstallerType() == InstallerType.ADD_ON) {
                if (isMacSingleBundle()) {
                    GuiUtil.showMessage(getDialogOwner(), "Single-bundle installers not supported for add-on installers",
                            "macOS single bundle media files cannot be used for add-on installers.\n" +
                                    "Please use a macOS folder installer for creating add-on installers for both single bundle and folder targets.", 2);
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean isMacSingleBundle() {
        return getSelectedMediaType() instanceof SingleBundleArchivePage;
    }

    private boolean requireChoice(JToggleButton toggleButton, JComboBox comboBox, String description) {
        // Below 1 covers both the placeholder at index 0 and -1 for no selection.
        if (toggleButton.isSelected() && comboBox.getSelectedIndex() < 1) {
            showPage("platform");
            GuiUtil.showMessage(getDialogOwner(), "Please choose an " + description + " type.", null, 2);
            comboBox.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        // Set before any selection change below so the action events those changes fire skip the
        // dialogs in validateSelection.
        loading = true;
        MediaInstallerConfig mediaInstallerConfig = getWizard().getMediaFile();

        // A new media file starts in installer mode with the placeholder, so the user must still
        // pick a type.
        if (mediaInstallerConfig == null) {
            installerBox.setSelectedIndex(0);
            installerToggle.setSelected(true);
            updateEnabledState();
        } else {
            // Tries the installer mapping first; only when it returns null is the archive box
            // filled and the archive toggle selected.
            MediaPlatform mediaPlatform = findInstallerType(mediaInstallerConfig);
            if (mediaPlatform == null) {
                mediaPlatform = findArchiveType(mediaInstallerConfig);
                archiveBox.setSelectedItem(mediaPlatform);

                installerBox.setSelectedIndex(0);
                archiveToggle.setSelected(true);
            } else {
                installerToggle.setSelected(true);

                installerBox.setSelectedItem(mediaPlatform);
                archiveBox.setSelectedIndex(0);
                installerToggle.setSelected(true);
            }
        }
        // Runs even after the branches above so the enabled boxes match the restored toggle before
        // loading is cleared.
        updateEnabledState();
        loading = false;
    }

    private void updateEnabledState() {
        // Only the box of the selected toggle is enabled, which also makes the renderer draw the
        // other box's icons as disabled.
        installerBox.setEnabled(installerToggle.isSelected());
        archiveBox.setEnabled(archiveToggle.isSelected());
    }

    /**
     * Returns null while the active box shows the placeholder; the inactive box's selection is
     * ignored.
     */
    public MediaPlatform getSelectedMediaType() {
        if (installerToggle.isSelected()) {
            if (installerBox.getSelectedIndex() > 0) {
                return (MediaPlatform) installerBox.getSelectedItem();
            } else {
                return null;
            }
        } else {
            if (archiveBox.getSelectedIndex() > 0) {
                return (MediaPlatform) archiveBox.getSelectedItem();
            } else {
                return null;
            }
        }
    }

    @Override
    public void refreshState() {
        // Read-only wizards keep the inherited platform selector disabled.
        platformSelector.setEnabled(!getWizard().isReadOnly());
        super.refreshState();
    }

    @Override
    protected String getTitle() {
        return "Choose the media file type";
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // The page's own introductory label in buildPanel replaces the inherited title label.
        titleLabel.setVisible(false);
        installerToggle = new JToggleButton("Installer", installerIcon);
        installerToggle.setVerticalTextPosition(JToggleButton.BOTTOM);
        installerToggle.setHorizontalTextPosition(JToggleButton.CENTER);
        archiveToggle = new JToggleButton("Archive", archiveIcon);
        archiveToggle.setVerticalTextPosition(JToggleButton.BOTTOM);
        archiveToggle.setHorizontalTextPosition(JToggleButton.CENTER);
        // The button group makes the two toggles mutually exclusive, which getSelectedMediaType
        // and updateEnabledState rely on.
        typeButtonGroup = new ButtonGroup();
        typeButtonGroup.add(installerToggle);
        typeButtonGroup.add(archiveToggle);

        installerBox = new ExtendedComboBox<>(installerChoices);
        installerBox.setName(installersDropDownName);
        installerBox.setRenderer(new MediaTypeRenderer(installerBox));

        archiveBox = new ExtendedComboBox<>(archiveChoices);
        archiveBox.setName(archivesDropDownName);
        archiveBox.setRenderer(new MediaTypeRenderer(archiveBox));

        // ensure same width
        installerBox.setPreferredSize(archiveBox.getPreferredSize());
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // All four components report to this panel, so every change is routed through
        // actionPerformed.
        installerBox.addActionListener(this);
        archiveBox.addActionListener(this);
        installerToggle.addActionListener(this);
        archiveToggle.addActionListener(this);
    }

    @Override
    protected JPanel buildPanel() {
        // Three columns: the toggle, then after an unrelated gap the row label, then a growing
        // column for descriptions and boxes; hidemode 3 lets hidden components take no space.
        JPanel panel = new JPanel(new MigLayout("insets 0, hidemode 3, wrap", "[]unrel[][grow]"));

        panel.add(new MultiLineLabel("This wizard leads you step by step through collecting all required information to generate a media file for a " +
                "specific platform. Some platforms offer more than one media file type.\n\nPlease select if you want to create a full installer " +
                "or an archive and choose the target platform for the media file."), "growx, spanx");

        addTypeRow(panel, installerToggle, "Installer type: ", installerBox, installerDescription);
        addTypeRow(panel, archiveToggle, "Archive type: ", archiveBox, archiveDescription);

        return panel;
    }

    private void addTypeRow(JPanel panel, JToggleButton toggle, String text, JComboBox comboBox, String descriptionText) {
        // The toggle spans two rows on the left, with the description filling the first row beside
        // it and the label and combo box forming the second; newline para*2 opens a double
        // paragraph gap above each block.
        panel.add(toggle, "spany 2, aligny top, newline para*2");
        panel.add(new MultiLineLabel(descriptionText), "growx, spanx");
        panel.add(new JLabel(text), "newline");
        panel.add(comboBox);
    }

    /**
     * All nine selectable types, installer types first, without the placeholder strings; the list
     * cannot be modified.
     */
    public static final List<MediaPlatform> mediaTypes;

    static {
        // Static initializers run in source order, so this block sees both choice arrays already
        // filled by the earlier static block; placed before it, the arrays would still be null.
        List<MediaPlatform> mediaTypeList = new ArrayList<MediaPlatform>();
        for (Object o : installerChoices) {
            if (o instanceof MediaPlatform) {
                mediaTypeList.add((MediaPlatform) o);
            }
        }
        for (Object o : archiveChoices) {
            if (o instanceof MediaPlatform) {
                mediaTypeList.add((MediaPlatform) o);
            }
        }
        mediaTypes = Collections.unmodifiableList(mediaTypeList);
    }
}
