package com.install4j.build;

/**
 * A symbolic link of a package payload; its content is the link target.
 */
public class ContentEntry extends PayloadEntry {
    private final String content;

    public ContentEntry(String name, int mode, long timestamp, String content) {
        super(name, mode, timestamp);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
