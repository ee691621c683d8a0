/*
 * Renders media files in a list. After the base renderer has styled the cell, it shows the escaped
 * name followed by the base display text, and sets the icon of the file's media type in its
 * selected or unselected look. getIcons maps a list of media files to their type icons the same
 * way.
 */
package com.install4j.ui.mediafile;

import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.StyledLabelUtil;
import com.install4j.Dialogs;
import com.install4j.concepts.MediaStep;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.jre.ui.MediaTypePanel;
import com.install4j.ui.list.ItemCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;

/**
 * Renders a media file as its escaped name with the large icon of its platform.
 */
public class MediaFileListCellRenderer extends ItemCellRenderer {

    public static final Icon2 PLATFORM_WINDOWS_ICON = Dialogs.getLargeIcon("media_windows_large.svg");
    public static final Icon2 PLATFORM_UNIX_ICON = Dialogs.getLargeIcon("media_unix_large.svg");
    public static final Icon2 PLATFORM_RPM_ICON = Dialogs.getLargeIcon("media_rpm_large.svg");
    public static final Icon2 PLATFORM_DEBIAN_ICON = Dialogs.getLargeIcon("media_debian_large.svg");
    public static final Icon2 PLATFORM_MACOS_FOLDER_ICON = Dialogs.getLargeIcon("media_macos_folder_large.svg");
    public static final Icon2 PLATFORM_MACOS_BUNDLE_ICON = Dialogs.getLargeIcon("media_macos_bundle_large.svg");

    /**
     * The platform icons of the media files, in list order.
     */
    public static List<Icon> getIcons(List<MediaInstallerConfig> mediaFiles) {
        // One icon per media file, in the same order; an empty list gives an empty list.
        List<Icon> icons = new ArrayList<>();
        for (MediaInstallerConfig mediaFile : mediaFiles) {
            icons.add(MediaTypePanel.findMediaType(mediaFile).getIcon());
        }
        return icons;
    }

    public MediaFileListCellRenderer(MediaStep step) {
        super(step);
    }

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The base styling runs first, and the name and icon below then replace what it set.
        super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
        // Other values keep the base renderer's text and icon.
        if (value instanceof MediaInstallerConfig mediaFile) {
            // Only the name is escaped; getDisplayText is appended as it is.
            StyledLabelBuilder.setStyledText(this, StyledLabelUtil.escape(mediaFile.getName()) + getDisplayText(value));
            setIcon(MediaTypePanel.findMediaType(mediaFile).getIcon().getIcon(isSelected, list));
        }
        // Runs for every value, media file or not.
        limitWidth();
    }
}
