package com.install4j.runtime.installer.platform.unix;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A config file in the INI syntax of desktop entry and systemd unit files: sections of
 * key-value pairs. Content added later replaces values with the same key.
 */
public abstract class UnixConfigFile {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    protected UnixConfigFile() {
        sections.put(getMainSection(), new LinkedHashMap<>());
    }

    protected abstract String getMainSection();

    protected void put(String section, String key, String value) {
        sections.computeIfAbsent(section, s -> new LinkedHashMap<>()).put(key, value);
    }

    public void addToMain(String key, String value) {
        put(getMainSection(), key, value);
    }

    /**
     * Adds lines in INI syntax; entries before the first section header go to the main section.
     */
    public void addContent(String content) {
        if (content == null) {
            return;
        }
        String section = getMainSection();
        for (String line : content.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                section = trimmed.substring(1, trimmed.length() - 1);
                sections.computeIfAbsent(section, s -> new LinkedHashMap<>());
            } else if (trimmed.contains("=") && !trimmed.startsWith("#")) {
                int index = trimmed.indexOf('=');
                put(section, trimmed.substring(0, index).trim(), trimmed.substring(index + 1).trim());
            }
        }
    }

    /**
     * The entries as text for the installer configuration, in the syntax accepted by
     * {@link #addContent}.
     */
    public String getAsAdditional() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            if (section.getValue().isEmpty()) {
                continue;
            }
            if (!section.getKey().equals(getMainSection())) {
                builder.append('[').append(section.getKey()).append("]\n");
            }
            for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
            }
        }
        return builder.toString();
    }

    public void print(Writer writer) {
        PrintWriter out = new PrintWriter(writer);
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            out.print("[" + section.getKey() + "]\n");
            for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                out.print(entry.getKey() + "=" + entry.getValue() + "\n");
            }
            out.print("\n");
        }
        out.flush();
    }
}
