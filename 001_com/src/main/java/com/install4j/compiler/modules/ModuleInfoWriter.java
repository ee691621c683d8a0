/*
 * Builds the bytes of a module-info class for the module com.install4j.runtime. The module
 * requires java.base as mandated and requires each listed Java SE module as static, so those are
 * needed at compile time but optional at run time. It exports each given package that starts with
 * an export prefix and is not internal.
 */
package com.install4j.compiler.modules;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.ModuleVisitor;
import org.objectweb.asm.Opcodes;

public class ModuleInfoWriter {

    public static final String RUNTIME_MODULE = "com.install4j.runtime";

    /**
     * Plain string prefixes, so com/install4j/apidoc would match as well as
     * com/install4j/api/beans.
     */
    private static final List<String> EXPORT_PREFIXES = Arrays.asList("com/install4j/api", "com/install4j/runtime");
    private static final Set<String> INTERNAL_PACKAGES = new HashSet<>(Collections.singletonList("com/install4j/runtime/util/internal"));

    private static final List<String> JAVA_MODULES = Arrays.asList(
            "java.se",
            "java.datatransfer",
            "java.desktop",
            "java.logging",
            "java.management",
            "java.management.rmi",
            "java.naming",
            "java.prefs",
            "java.rmi",
            "java.scripting",
            "java.security.jgss",
            "java.security.sasl",
            "java.sql",
            "java.sql.rowset",
            "java.xml",
            "java.xml.crypto"
    );

    public static byte[] createModuleInfo(Set<String> packages) {
        // Flags 0 leave frames and max stack uncomputed, which is enough because a module
        // descriptor has no methods.
        ClassWriter cw = new ClassWriter(0);
        cw.visit(Opcodes.V9, Opcodes.ACC_MODULE, "module-info", null, null, null);
        ModuleVisitor mv = cw.visitModule(RUNTIME_MODULE, 0, null);
        mv.visitRequire("java.base", Opcodes.ACC_MANDATED, null);
        for (String javaModule : JAVA_MODULES) {
            mv.visitRequire(javaModule, Opcodes.ACC_STATIC_PHASE, null);
        }

        // export the API and runtime packages except the internal ones, in sorted order
        packages.stream().filter(p -> !INTERNAL_PACKAGES.contains(p)
                && EXPORT_PREFIXES.stream().anyMatch(p::startsWith)).sorted().forEachOrdered(p -> mv.visitExport(p, 0, new String[0]));

        mv.visitEnd();
        cw.visitEnd();

        return cw.toByteArray();
    }

}
