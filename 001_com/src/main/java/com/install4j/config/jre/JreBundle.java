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
