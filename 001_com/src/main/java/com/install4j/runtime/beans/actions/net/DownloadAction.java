/*
 * Adds the showError flag, false until set, to the HTTP request settings it inherits.
 */
package com.install4j.runtime.beans.actions.net;

/**
 * Downloads a file over HTTP.
 */
public abstract class DownloadAction extends AbstractHttpRequestAction {
    private boolean showError;

    public boolean isShowError() {
        return showError;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }
}
