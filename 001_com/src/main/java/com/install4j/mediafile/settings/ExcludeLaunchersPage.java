/*
 * Supplies the choices and the stored selection for a list step that lets a media file exclude
 * launchers from generation and distribution. The available launchers come from the project's
 * launcher settings, and the preselected ids come from the media file's list of excluded
 * launchers.
 */
package com.install4j.mediafile.settings;

import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.platform.LauncherIdHolder;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.List;
import java.util.Objects;

public class ExcludeLaunchersPage extends AbstractListSelectionStep<LauncherConfig> {

    public static final String TITLE = "Exclude launchers";

    private static final String pageName = ExcludeLaunchersPage.class.getName();

    public ExcludeLaunchersPage(MediaFileWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Select excluded launchers";
    }

    @Override
    protected List<LauncherConfig> getAvailableItems() {
        // The project's list is returned unchanged unless the filter below applies.
        List<LauncherConfig> objects = getFrame().getProject2().getLauncherSettings().getItems();
        // For a LauncherIdHolder, the launcher whose id equals the owner id is removed from the
        // choices, so it can never be excluded here.
        if (getWizard().getMediaFile() instanceof LauncherIdHolder mediaFileConfig) {
            // Objects.equals also counts two null ids as equal; toList returns an unmodifiable
            // list.
            objects = objects.stream().filter(l -> !Objects.equals(l.getId(), mediaFileConfig.getLauncherId())).toList();
        }
        return objects;
    }

    @Override
    protected List<String> getSelectedIds() {
        // This hook receives no media file argument, so it reads the wizard's current one.
        return getWizard().getMediaFile().getExcludedLaunchers();
    }

    @Override
    protected String getTitle() {
        return "In this step, you can exclude <a href=\"install4j.concepts.launchers\">launchers</a> that should not be generated and distributed for this media file." +
                "<p>If they are already part of an excluded installation component, you do not have to exclude them again.</p>";
    }

    @Override
    protected String getSummaryLabel() {
        return "Excluded launchers";
    }
}
