package com.welneria.internal.classpath;

/**
 * One jar file or class directory of a class path.
 */
public class ClassPathEntry {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
