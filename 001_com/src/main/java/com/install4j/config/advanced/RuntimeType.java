package com.install4j.config.advanced;

import com.welneria.internal.util.XMLEnum;

import java.util.Set;

/**
 * The default module set of a JRE bundle: the modules a runtime needs, or all modules of the JDK.
 */
public enum RuntimeType implements XMLEnum {
    JRE("jre", "Runtime modules"),
    JDK("jdk", "All JDK modules");

    /**
     * JDK modules that only development tools need.
     */
    private static final Set<String> TOOL_MODULES = Set.of("jdk.compiler", "jdk.javadoc", "jdk.jdeps", "jdk.jlink", "jdk.jartool",
            "jdk.jshell", "jdk.jdi", "jdk.jdwp.agent", "jdk.hotspot.agent", "jdk.jcmd", "jdk.jconsole", "jdk.jpackage", "jdk.jstatd", "jdk.editpad");

    private final String key;
    private final String displayName;

    RuntimeType(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public boolean includes(String moduleName) {
        return this == JDK || !(TOOL_MODULES.contains(moduleName) || moduleName.startsWith("jdk.internal."));
    }

    @Override
    public String getXMLValue() {
        return key;
    }

    @Override
    public Enum[] getXMLEnums() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
