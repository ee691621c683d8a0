/*
 * Holds the request settings shared by HTTP actions: URL, headers, connect and read timeouts, and
 * a script property for connection failures. Only the URL goes through replaceVariables on read;
 * every other value is returned as stored.
 */
package com.install4j.runtime.beans.actions.net;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.runtime.beans.KeyValuePair;
import com.install4j.runtime.beans.SystemLoaded;

import java.util.List;

/**
 * Base of actions that send an HTTP request.
 */
public abstract class AbstractHttpRequestAction extends AbstractInstallAction implements SystemLoaded {
    /**
     * Both timeouts start at 0 and are stored without range checks.
     */
    private int connectTimeout;
    /**
     * Null until a script is set.
     */
    private ScriptProperty connectionFailureScript;
    private int readTimeout;
    /**
     * An ArrayList that keeps the header pairs in order. The getter returns the live list, so
     * pairs a caller adds become part of the action.
     */
    private List<KeyValuePair> requestHeaders = new java.util.ArrayList<>();
    private String url = "";

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public ScriptProperty getConnectionFailureScript() {
        return connectionFailureScript;
    }

    public void setConnectionFailureScript(ScriptProperty connectionFailureScript) {
        this.connectionFailureScript = connectionFailureScript;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public List<KeyValuePair> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(List<KeyValuePair> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getUrl() {
        return replaceVariables(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
