package com.install4j.compiler.jre;

/**
 * The Java version of a JDK as its release file gives it ("1.8.0_302", "17.0.2", "21").
 */
public class JdkVersion {
    private final String version;
    private final int major;

    public JdkVersion(String version) {
        this.version = version;
        String[] parts = version.split("[._+-]");
        int parsed;
        try {
            parsed = Integer.parseInt(parts[0]);
            if (parsed == 1 && parts.length > 1) {
                parsed = Integer.parseInt(parts[1]);
            }
        } catch (NumberFormatException e) {
            parsed = 0;
        }
        this.major = parsed;
    }

    public String version() {
        return version;
    }

    public String getVersion() {
        return version;
    }

    public int major() {
        return major;
    }

    /**
     * Java 9 and later have modules (and jlink).
     */
    public boolean isModular() {
        return major >= 9;
    }

    @Override
    public String toString() {
        return version;
    }
}
