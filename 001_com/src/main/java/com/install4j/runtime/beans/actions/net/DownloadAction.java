package com.install4j.runtime.beans.actions.net;

public abstract class DownloadAction extends com.install4j.runtime.beans.actions.net.AbstractHttpRequestAction {
}
