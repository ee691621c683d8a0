// Stands in for org.gjt.jclasslib.structures.attributes.ModuleAttribute of the jclasslib class-file reader
// (not used): the Module attribute of module-info.class, as constant pool indexes.
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

public class ModuleAttribute extends AttributeInfo {
    private final int moduleNameIndex;
    private final RequiresEntry[] requiresEntries;

    public ModuleAttribute(int moduleNameIndex, RequiresEntry[] requiresEntries) {
        this.moduleNameIndex = moduleNameIndex;
        this.requiresEntries = requiresEntries;
    }

    public int getModuleNameIndex() {
        return moduleNameIndex;
    }

    public RequiresEntry[] getRequiresEntries() {
        return requiresEntries;
    }

    public static class RequiresEntry {
        private final int index;

        public RequiresEntry(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
