/*
 * Provides the list step for media file configurations on top of ItemListPanel. It supplies the
 * title, icon, concept id and description, and creates a MediaFileListModel and a
 * MediaFileListCellRenderer, both tied to this panel. Disabling the panel also closes the model's
 * wizard.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.IconColor;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.MainFrame;
import com.install4j.ui.list.ItemCellRenderer;
import com.install4j.ui.list.ItemListModel;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileListModel;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class MediaStep extends ItemListPanel<MediaInstallerConfig> {

    public static final String MEDIA_TITLE = "Media";

    private static final String MEDIA_CONCEPT_KEY = "install4j.concepts.mediaFiles";

    public MediaStep(MainFrame frame) {
        super(frame);
    }

    @Override
    public String getTitle() {
        return MEDIA_TITLE;
    }

    @Override
    protected @NotNull Color getIconColor() {
        return IconColor.MEDIA;
    }

    @Override
    protected @NotNull String getIconName(boolean large) {
        // Large and small variants of the same icon, chosen by the large flag.
        return large ? "media_large.svg" : "media.svg";
    }

    @Override
    public String getConceptId() {
        return MEDIA_CONCEPT_KEY;
    }

    @Override
    public String getDescription() {
        return "In this step, you can configure media files for various platforms to distribute your application. Use drag and drop to reorder your media files in the list.";
    }

    @Override
    protected String getItemTypeName() {
        return "media file";
    }

    @Override
    protected ItemListModel<MediaInstallerConfig> createModel() {
        return new MediaFileListModel(this);
    }

    @Override
    protected ItemCellRenderer createCellRenderer() {
        return new MediaFileListCellRenderer(this);
    }

    @Override
    protected int indexOf(ProjectConfig projectConfig) {
        // Returns 0 for any project config passed in.
        return 0;
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // Only disabling closes the wizard, after the inherited handling has run. The cast relies
        // on createModel having returned a MediaFileListModel.
        if (!enabled) {
            ((MediaFileListModel) getModel()).closeWizard();
        }
    }
}
