/*
 * Decides whether a class file is a public, concrete class whose supertypes lead to one of the
 * constraint classes. isIncluded checks the access flags, and inherits then walks the super class
 * and interfaces by reading their class files from the provider the item came from.
 */
package com.welneria.internal.classtree;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

/**
 * Concrete public classes that extend or implement one of the constraint classes, directly or
 * through super classes and interfaces found in the same class path entry.
 */
public class ConstraintClassFilter implements ClassFilter {
    private final List<String> internalNames = new ArrayList<>();

    /** The owner (the dialog that searches) doesn't take part in the filtering. */
    public ConstraintClassFilter(Object owner, List<? extends ClassConstraint> constraints) {
        for (ClassConstraint constraint : constraints) {
            // Names are turned into internal form, e.g. "com.acme.Base" into "com/acme/Base", the
            // form in which ASM reports supertypes.
            internalNames.add(constraint.getClassName().replace('.', '/'));
        }
    }

    @Override
    public boolean isIncluded(ClassItem item) throws IOException {
        try (InputStream in = item.openStream()) {
            if (in == null) {
                return false;
            }
            ClassReader reader = new ClassReader(in);
            int access = reader.getAccess();
            // Classes without the public flag are left out, and so are abstract classes and
            // interfaces.
            if ((access & Opcodes.ACC_PUBLIC) == 0 || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_INTERFACE)) != 0) {
                return false;
            }
            return inherits(item.getModule(), reader, 0);
        }
    }

    private boolean inherits(ClassProvider provider, ClassReader reader, int depth) throws IOException {
        List<String> supertypes = new ArrayList<>();
        if (reader.getSuperName() != null) {
            supertypes.add(reader.getSuperName());
        }
        supertypes.addAll(List.of(reader.getInterfaces()));
        for (String supertype : supertypes) {
            if (internalNames.contains(supertype)) {
                return true;
            }
        }
        // The direct supertypes are checked at every depth, but recursion stops after depth 20, so
        // at most 22 levels of supertypes are looked at.
        if (depth > 20) {
            return false;
        }
        for (String supertype : supertypes) {
            try (InputStream in = provider.openStream(new ClassItem(provider, supertype + AbstractClassProvider.CLASS_SUFFIX, false))) {
                // A supertype that the provider can't find opens as null and ends that branch of
                // the search.
                if (in != null && inherits(provider, new ClassReader(in), depth + 1)) {
                    return true;
                }
            }
        }
        return false;
    }
}
