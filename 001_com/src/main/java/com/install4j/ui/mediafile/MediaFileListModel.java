/*
 * List model whose size, elements and names are read directly from the current project's media set
 * list. The uniqueness checks scan that list, skipping the bean under edit. Adding and editing
 * open one lazily created wizard, which blocks until closed; isUpdated then decides whether the
 * result is appended or written back. Deleting and duplicating change the list directly, and
 * closeWizard drops the wizard so the next use builds a new one.
 */
package com.install4j.ui.mediafile;

import com.install4j.concepts.MediaStep;
import com.install4j.config.ConfigItemList;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.dialog.NameAndIdDialog;
import com.install4j.ui.list.ItemListModel;

import java.util.List;

/**
 * List model over the project's media files. New and edited media files go through one
 * MediaFileWizard, created on first use; an edit works on a copy that replaces the stored media
 * file only when the wizard accepts it.
 */
public class MediaFileListModel extends ItemListModel<MediaInstallerConfig> {

    /**
     * Passed to the wizard as its owner.
     */
    private final MediaStep step;
    /**
     * Null before the first add or edit and after closeWizard.
     */
    private MediaFileWizard wizard;

    public MediaFileListModel(MediaStep step) {
        super(step);
        this.step = step;
    }

    private List<MediaInstallerConfig> getMediaFiles() {
        return getItemStore().getItems();
    }

    @Override
    protected ConfigItemList<MediaInstallerConfig> getItemStore() {
        // Fetched from the frame on each call, so the model follows whichever project is open.
        return getParentFrame().getProject2().getMediaSetsConfig();
    }

    @Override
    public int getSize() {
        return getMediaFiles().size();
    }

    @Override
    public MediaInstallerConfig getElementAt(int index) {
        return getMediaFiles().get(index);
    }

    @Override
    public boolean isIdUnique(String id, Object bean) {
        // The bean is excluded by identity, so a file does not clash with its own id or name while
        // being edited.
        for (MediaInstallerConfig mediaFile : getMediaFiles()) {
            if (mediaFile != bean && mediaFile.getId().equals(id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isNameUnique(String name, Object bean) {
        for (MediaInstallerConfig mediaFile : getMediaFiles()) {
            if (mediaFile != bean && mediaFile.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getItemName(int index) {
        return getMediaFiles().get(index).getName();
    }

    private MediaFileWizard showWizard(MediaInstallerConfig mediaFile) {
        if (wizard == null) {
            // Built once under a progress display, and editable (read-only false).
            wizard = callWithProgress(() -> new MediaFileWizard(step, false), "Initializing media file wizard ...");
        }
        // setMediaFile clears the updated and dirty flags, so isUpdated reflects only this
        // showing.
        wizard.setMediaFile(mediaFile);
        // Returns only after the modal dialog is hidden by finish or cancel.
        wizard.setVisible(true);
        return wizard;
    }

    /**
     * Disposes the wizard, for example when the project is closed.
     */
    public void closeWizard() {
        if (wizard != null) {
            wizard.close();
            wizard = null;
        }
    }

    /**
     * Adds a new media file through the wizard. The item is appended here, so false is returned.
     */
    @Override
    protected boolean isUndoEnabled() {
        MediaFileWizard mediaFileWizard = showWizard(null);
        // A new file is kept only if the wizard accepted it and a type was chosen; its name is
        // made unique against the list before appending.
        if (mediaFileWizard.isUpdated() && mediaFileWizard.getMediaFile() != null) {
            MediaInstallerConfig mediaFile = mediaFileWizard.getMediaFile();
            mediaFile.setName(makeUniqueName(mediaFile.getName()));
            appendItem(mediaFile);
        }
        // Returns false whether or not a file was added.
        return false;
    }

    @Override
    protected boolean showEditDialog(int index) {
        // The wizard edits a copy, so cancelling leaves the stored file untouched; on acceptance
        // the copy replaces it at the same index and the project is marked modified.
        MediaFileWizard mediaFileWizard = showWizard(getMediaFiles().get(index).copy(false));
        if (mediaFileWizard.isUpdated()) {
            getItemStore().setItem(index, mediaFileWizard.getMediaFile());
            getParentFrame().setModified(true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean showRenameDialog(int index) {
        MediaInstallerConfig mediaFile = getMediaFiles().get(index);
        // The project is marked modified only when the dialog reports a change.
        if (NameAndIdDialog.show(getPanel().getFrame(), "Please enter a name for the media file:", mediaFile, this, false, getParentFrame(), false)) {
            getParentFrame().setModified(true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean canDelete(int index) {
        // Removes the entry directly and always reports success.
        getMediaFiles().remove(index);
        return true;
    }

    @Override
    protected boolean canDuplicate(int index) {
        // The copy is appended at the end of the list, not next to the original, under a name from
        // makeCopyName.
        MediaInstallerConfig original = getMediaFiles().get(index);
        MediaInstallerConfig copy = cloneItem(original);
        copy.setName(makeCopyName(original.getName()));
        getMediaFiles().add(copy);
        return true;
    }

    @Override
    protected MediaInstallerConfig cloneItem(MediaInstallerConfig item) {
        // the copy is a new media file of the project: copy keeps the id, so it gets a new one
        MediaInstallerConfig copy = item.copy(false);
        copy.setId(String.valueOf(copy.getRoot().nextSequence()));
        // The custom id is cleared as well, so the copy does not share the original's.
        copy.setCustomId("");
        return copy;
    }

    @Override
    protected String getAddDescription() {
        return "Added new media file";
    }

    @Override
    protected String getRemoveDescription() {
        return "Removed media file";
    }

    @Override
    protected String getDuplicateDescription() {
        return "Created copy of media file";
    }

    @Override
    protected String getMoveDescription() {
        return "Dragged media file";
    }

    @Override
    protected String getEditDescription() {
        return "Renamed media file";
    }

    @Override
    protected String toDisplayName(String name) {
        // For a file named Setup this gives: Edited media file "Setup".
        return "Edited media file \"" + name + "\"";
    }
}
