package com.install4j.runtime.beans.screens.components;

/**
 * A program group entry that opens a URL; the icon can be the site's favicon.
 */
public class ProgramGroupUrlConfig extends ProgramGroupWithIconConfig {
    private String url = "";
    private boolean favicon;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFavicon() {
        return favicon;
    }

    public void setFavicon(boolean favicon) {
        this.favicon = favicon;
    }
}
