package com.install4j.api.beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An external file with a variant per language. The map is edited in place by the IDE.
 */
public class LocalizedExternalFile {
    private final Map<String, ExternalFile> languageIdToExternalFile = new LinkedHashMap<>();

    public Map<String, ExternalFile> getLanguageIdToExternalFile() {
        return languageIdToExternalFile;
    }
}
