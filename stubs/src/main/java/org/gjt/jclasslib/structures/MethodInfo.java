// Stands in for org.gjt.jclasslib.structures.MethodInfo of the jclasslib class-file reader (not used).
package org.gjt.jclasslib.structures;

public class MethodInfo {
    private final String descriptor;

    public MethodInfo(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
