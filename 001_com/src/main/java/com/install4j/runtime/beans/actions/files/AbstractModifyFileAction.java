package com.install4j.runtime.beans.actions.files;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.beans.SystemLoaded;
import com.install4j.runtime.installer.helper.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Base of actions that modify existing files in place. Relative files are resolved against the
 * installation directory. The action fails if any file is missing or could not be modified, but
 * the remaining files are still processed.
 */
public abstract class AbstractModifyFileAction extends AbstractInstallAction implements SystemLoaded {

    protected abstract File[] getFilesToModify();

    protected abstract boolean modifyFile(File file, Context context) throws IOException, UserCanceledException;

    public boolean install(InstallerContext context) throws UserCanceledException {
        boolean success = true;
        for (File file : getFilesToModify()) {
            File resolvedFile = file.isAbsolute() || context.getInstallationDirectory() == null ? file : new File(context.getInstallationDirectory(), file.getPath());
            if (!resolvedFile.isFile()) {
                Logger.getInstance().log(this, "File " + resolvedFile + " does not exist", true);
                success = false;
                continue;
            }
            try {
                if (!modifyFile(resolvedFile, context)) {
                    success = false;
                }
            } catch (IOException e) {
                Logger.getInstance().log(e);
                success = false;
            }
        }
        return success;
    }
}
