package com.install4j.config.jre;

/**
 * A JRE bundle named like its archive without ".tar.gz": platform, a dash and the Java version
 * with an optional suffix after "_", for example "linux-amd64-17.0.2" or "windows-x86-1.8.0_202".
 */
public class JreBundle implements Comparable<JreBundle> {
    private final String name;
    private final String platform;
    private final String version;

    /**
     * @throws IllegalArgumentException if the name has no platform or no version
     */
    public JreBundle(String name) {
        String[] parts = name.split("-", 3);
        if (parts.length < 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty() || !Character.isDigit(parts[2].charAt(0))) {
            throw new IllegalArgumentException("not a JRE bundle name: " + name);
        }
        this.name = name;
        this.platform = parts[0] + "-" + parts[1];
        this.version = parts[2];
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The lowest Java version the bundle provides: its version without an archive type suffix.
     */
    public String getMinVersion() {
        String archiveType = getArchiveType();
        return archiveType == null ? version : version.substring(0, version.length() - archiveType.length() - 1);
    }

    public String getMaxVersion() {
        return getMinVersion();
    }

    /**
     * The kind of archive named after the last "_" of the version when that is not a number, for
     * example "unpacked" for "1.8.0_202_unpacked"; null for a plain bundle.
     */
    public String getArchiveType() {
        String suffix = version.substring(version.lastIndexOf('_') + 1);
        return suffix.isEmpty() || suffix.equals(version) || Character.isDigit(suffix.charAt(0)) ? null : suffix;
    }

    /**
     * "17" for "17.0.2", "1.8" for "1.8.0_202".
     */
    public String getMajorVersion() {
        String[] components = version.split("[._+]");
        if (components[0].equals("1") && components.length > 1) {
            return "1." + components[1];
        }
        return components[0];
    }

    /**
     * By platform, then by version with numeric components compared as numbers.
     */
    @Override
    public int compareTo(JreBundle other) {
        int result = platform.compareTo(other.platform);
        if (result != 0) {
            return result;
        }
        String[] mine = version.split("[._+]");
        String[] others = other.version.split("[._+]");
        for (int i = 0; i < Math.min(mine.length, others.length); i++) {
            result = mine[i].matches("\\d+") && others[i].matches("\\d+") ? Long.compare(Long.parseLong(mine[i]), Long.parseLong(others[i])) : mine[i].compareTo(others[i]);
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(mine.length, others.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JreBundle other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
