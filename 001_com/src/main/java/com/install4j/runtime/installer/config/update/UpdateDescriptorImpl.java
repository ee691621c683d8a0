package com.install4j.runtime.installer.config.update;

import com.install4j.api.update.UpdateDescriptorEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The update descriptor of a build: the base URL of the media files and their entries.
 */
public class UpdateDescriptorImpl {
    private final List<UpdateDescriptorEntry> entries;
    private final String baseUrl;

    public UpdateDescriptorImpl(List<? extends UpdateDescriptorEntry> entries, String baseUrl) {
        this.entries = new ArrayList<>(entries);
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<UpdateDescriptorEntry> getEntries() {
        return entries;
    }
}
