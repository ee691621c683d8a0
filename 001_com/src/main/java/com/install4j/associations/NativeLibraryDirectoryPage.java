/*
 * A dialog for entering one native library directory. It offers a single entry type, whose config
 * is a FileLocation and whose panel is DirectoryAction. DirectoryAction creates the FileLocation,
 * rejects an empty directory field, and gets its directory chooser from the wizard frame that the
 * owning dialog passed in. NativeLibraryDirectoryDialog builds this dialog with itself as the
 * parent and reads the FileLocation back from showDialog.
 */
package com.install4j.associations;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.wizard.WizardFrame;
import com.melmedor.ui.variables.editor.DirectoryEntryPanel;
import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryPanel;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.install4j.runtime.filechooser.DirectoryChooser;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NativeLibraryDirectoryPage extends EntryTypeDialog {
    
    private static final int  FRAME_WIDTH = 400;

    /**
     * Holds only one entry type, keyed "entry"; createConfig uses the same string as the
     * FileLocation name.
     */
    private static final List<EntryAction> ACTION_TYPES = Arrays.asList(new EntryAction() {
        @Override
        @NotNull
        public String getKey() {
            return "entry";
        }

        @Override
        @NotNull
        public Class<? extends RootedConfig> getConfigClass() {
            return FileLocation.class;
        }

        @Override
        @NotNull
        public Class<? extends EntryPanel> getPanelClass() {
            return DirectoryAction.class;
        }
    });

    /**
     * The owning dialog's wizard frame, kept so DirectoryAction can create directory choosers from
     * it.
     */
    private WizardFrame directoryChooser;

    public NativeLibraryDirectoryPage(Window dialogOwner, NativeLibraryDirectoryDialog parentDialog) {
        // The parent dialog's wizard frame is passed to the superclass twice, and it is also
        // stored in the field below.
        super(dialogOwner, parentDialog.getWizardFrame(), parentDialog.getWizardFrame());
        this.directoryChooser = parentDialog.getWizardFrame();
        initialize();
    }

    @Override
    protected List<? extends EntryAction> getEntryTypes() {
        return ACTION_TYPES;
    }

    @Override
    protected String getTitleText() {
        return "Enter Native Library Directory";
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    public static class DirectoryAction extends DirectoryEntryPanel {

        public DirectoryAction() {
            super("Directory:", "Add the specified directory to the native library path ");
        }

        @Override
        protected String getChooserTitle() {
            return "Choose directory";
        }

        @Override
        public RootedConfig createConfig(@NotNull TransformableConfig parent) {
            return new FileLocation(parent, "entry");
        }

        @Override
        public boolean validateEntry() {
            // An empty directory field fails validation; the phrase "a directory" is passed to the
            // check.
            return checkFieldNotEmpty(getTextField(), "a directory");
        }

        @Override
        protected DirectoryChooser createDirectoryChooser() {
            // The editor is cast to this dialog class, so a DirectoryAction works only when it is
            // shown inside a NativeLibraryDirectoryPage.
            return ((NativeLibraryDirectoryPage) getEditor()).directoryChooser.createDirectoryChooser(true);
        }

        @Override
        protected boolean usesEnvironmentVariables() {
            return true;
        }
    }

}
