/*
 * Accepts public class files that declare a public static main method taking a String array and
 * returning void, found by scanning their method headers with ASM.
 */
package com.welneria.internal.classtree;

import java.io.IOException;
import java.io.InputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Public classes with a "public static void main(String[])" method.
 */
public class MainClassFilter implements ClassFilter {
    @Override
    public boolean isIncluded(ClassItem item) throws IOException {
        try (InputStream in = item.openStream()) {
            if (in == null) {
                return false;
            }
            boolean[] found = new boolean[1];
            ClassReader reader = new ClassReader(in);
            if ((reader.getAccess() & Opcodes.ACC_PUBLIC) == 0) {
                return false;
            }
            // Method bodies, debug data and frames are skipped because only method headers are
            // needed; returning null from visitMethod visits nothing more of each method.
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    int required = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
                    // The descriptor must match exactly, so main(String...) passes because it has
                    // the same array type, while a main with other parameters doesn't; extra flags
                    // such as final are allowed.
                    if ("main".equals(name) && "([Ljava/lang/String;)V".equals(descriptor) && (access & required) == required) {
                        found[0] = true;
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return found[0];
        }
    }
}
