/*
 * Shrinks a jar by dropping classes under removable prefixes that nothing keeps alive, writes the
 * result to the output file, and returns the set of dropped class names. computeUsedClasses drives
 * the work. It builds the jar's class-to-referenced-classes index with indexClassDependencies or
 * restores it from the static cache. resolveDependencies takes roots from the given classes, from
 * keep prefixes and from every class referenced by the archive's entries, then walks the index
 * from those roots. writeOutputJar copies every entry except the dropped classes, some directory
 * entries and the module descriptor, which it regenerates.
 */
package com.install4j.compiler.modules;

import com.welneria.internal.archive.Archive;
import com.welneria.internal.archive.ArchiveElement;
import com.welneria.internal.archive.ArchiveEntry;
import com.welneria.internal.archive.ArchiveFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.Constant;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;
import org.gjt.jclasslib.structures.constants.ConstantClassInfo;
import org.gjt.jclasslib.structures.constants.ConstantUtf8Info;
import org.objectweb.asm.Type;

public class JarReducer {

    private static final String MODULE_INFO_FILE = "module-info.class";

    private static final String CLASS_SUFFIX = ".class";

    /**
     * The jar to shrink; every visitEntries pass opens it afresh, and it also serves as the cache
     * key.
     */
    private File jarFile;

    private File outputFile;
    /**
     * Starts with the caller's root classes; resolveDependencies then appends keep-prefix classes
     * and archive references, so duplicates can occur, and visited stops them from being walked
     * twice.
     */
    private List<String> rootClasses = new ArrayList<>();
    private List<String> removablePrefixes = new ArrayList<>();
    private List<String> keepPrefixes = new ArrayList<>();

    private Archive archive;

    /**
     * Maps each class in the jar to the classes it references, as found by
     * collectReferencedClasses with superclass and runtime string constants included; a class
     * whose bytecode could not be read has no key here.
     */
    private LinkedHashMap<String, Set<String>> classDependencies = new LinkedHashMap<>();
    /**
     * Maps entry names such as a/b/C.class to the class name read from the class file, so output
     * filtering works on the declared class rather than on the entry path.
     */
    private HashMap<String, String> entryToClass = new HashMap<>();

    // removable classes that are not reached from any root; they are left out of the output jar
    private Set<String> usedClasses = new HashSet<>();

    /**
     * Classes already expanded by markReachable, which keeps a cycle such as A referencing B and B
     * referencing A from recursing forever.
     */
    private Set<String> visited = new HashSet<>();

    /**
     * Copy buffer reused for every entry written in copyRetainedEntries.
     */
    private byte[] buffer = new byte[1024];

    // shared between instances so that the same jar file is only indexed once
    private static DependencyCache cache = new DependencyCache();

    /**
     * Discards everything indexed so far, so the next computeUsedClasses re-reads its jar even if
     * the canonical path matches the last one.
     */
    public static void resetCache() {
        cache = new DependencyCache();
    }

    /**
     * Converts roots and both prefix lists from dot to slash form so they compare directly with
     * constant-pool class names, e.g. a.b.c becomes a/b/c.
     */
    public JarReducer(File jarFile, File outputFile, Set<String> rootClasses, List<String> removablePrefixes, List<String> keepPrefixes, Archive archive) {
        this.jarFile = jarFile;
        this.outputFile = outputFile;
        this.archive = archive;

        addSlashedNames(this.rootClasses, rootClasses);
        addSlashedNames(this.removablePrefixes, removablePrefixes);
        addSlashedNames(this.keepPrefixes, keepPrefixes);
    }

    private void addSlashedNames(Collection<String> target, Collection<String> source) {
        for (String entry : source) {
            target.add(entry.replace('.', '/'));
        }
    }

    /**
     * Closes the archive in the finally block on success and failure alike, wraps bytecode errors
     * in IOException, and returns the live field rather than a copy.
     */
    public Set<String> computeUsedClasses() throws IOException {
        // On a cache miss the jar is indexed and the index stored, so a following reducer for the
        // same canonical path skips re-reading it.
        if (!cache.restoreIfUnchanged(jarFile, classDependencies, entryToClass)) {
            indexClassDependencies();
            cache.storeCache(jarFile, classDependencies, entryToClass);
        }

        try {
            resolveDependencies();
            writeOutputJar();
        } catch (InvalidByteCodeException e) {
            throw new IOException(e);
        } finally {
            archive.close();
        }

        return usedClasses;
    }

    /**
     * Reads each entry whose name ends in .class in any case and records its references with
     * superclass and runtime string constants; a class file that fails to parse is reported on
     * stderr and skipped, so it is never traversed and stays in the output.
     */
    void indexClassDependencies() throws IOException {
        visitEntries(new JarEntryVisitor() {
            public void visit(JarEntry entry, JarFile jarFile) throws IOException {
                try {
                    if (entry.getName().toLowerCase().endsWith(CLASS_SUFFIX)) {
                        ClassFile classFile = ClassFileReader.readFromInputStream(jarFile.getInputStream(entry));
                        String thisClassName = classFile.getThisClassName();
                        classDependencies.put(thisClassName, collectReferencedClasses(classFile, true));
                        entryToClass.put(entry.getName(), thisClassName);
                    }
                } catch (InvalidByteCodeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Phase one puts each indexed class matching a keep prefix into the roots and each other class
     * matching a removable prefix into the candidate set; keep wins when both match, and a class
     * matching neither is never a candidate, so it is always kept.
     */
    private void resolveDependencies() throws InvalidByteCodeException, IOException {
        for (String className : classDependencies.keySet()) {
            if (isKeepRoot(className)) {
                rootClasses.add(className);
            } else if (isRemovable(className)) {
                usedClasses.add(className);
            }
        }

        // Phase two makes every class referenced from the archive's elements a root and removes it
        // from the candidates; results for folders are cached per folder file, while other entries
        // are scanned each time, and a failing element is reported on stderr and skipped.
        for (ArchiveEntry entry : archive.getEntries()) {
            if (entry instanceof ArchiveFolder) {
                ArchiveFolder folder = (ArchiveFolder)entry;
                Set<String> folderDependencies = cache.getDependencies(folder.getFile());
                if (folderDependencies == null) {
                    folderDependencies = new HashSet<>();
                    for (ArchiveElement archiveElement : folder) {
                        try {
                            folderDependencies.addAll(collectReferencedClasses(archiveElement.getClassFile(), false));
                        } catch (Exception e) {
                            System.err.println("Exception in: " + archiveElement);
                            e.printStackTrace();
                        }
                    }
                    cache.putDependencies(folder.getFile(), folderDependencies);
                }
                addRoots(folderDependencies);
                continue;
            }
            for (ArchiveElement archiveElement : entry) {
                try {
                    addRoots(collectReferencedClasses(archiveElement.getClassFile(), false));
                } catch (Exception e) {
                    System.err.println("Exception in: "+archiveElement);
                    e.printStackTrace();
                }
            }
        }

        // Phase three walks from all roots and clears every reachable candidate; what is left in
        // usedClasses is what the output omits.
        for (String rootClass : rootClasses) {
            markReachable(rootClass);
        }
    }

    /**
     * null means collectReferencedClasses got no class file, so there is nothing to add.
     */
    private void addRoots(Set<String> references) {
        if (references == null) {
            return;
        }
        for (String reference : references) {
            usedClasses.remove(reference);
            rootClasses.add(reference);
        }
    }

    /**
     * Only classes present in the index are expanded and marked visited, so a name from outside
     * the jar, such as java/lang/String, returns at once; for a root A referencing B, which
     * references C, all three removable, A, B and C all leave the candidate set.
     */
    private void markReachable(String className)  {
        if (visited.contains(className)) {
            return;
        }
        Set<String> reachable = classDependencies.get(className);
        if (reachable == null) {
            return;
        }
        visited.add(className);
        usedClasses.remove(className);
        for (String s : reachable) {
            markReachable(s);
        }
    }

    private boolean isRemovable(String className) {
        return startsWithAny(className, removablePrefixes);
    }

    private boolean isKeepRoot(String className) {
        return startsWithAny(className, keepPrefixes);
    }

    /**
     * A plain string prefix test, so a prefix a/b also matches a/bc/D; an empty prefix list
     * matches nothing.
     */
    private boolean startsWithAny(String className, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Makes two passes over the jar: the first finds directory entries to leave out, the second
     * copies.
     */
    private void writeOutputJar() throws IOException {
        // collect directories that would be left without any retained file
        Set<String> directories = new HashSet<>();
        visitEntries(new JarEntryVisitor() {
            public void visit(JarEntry entry, JarFile jarFile) {
                if (!isUnusedEntry(entry)) {
                    String name = entry.getName();
                    if (entry.isDirectory()) {
                        directories.add(name);
                    } else {
                        // A retained file removes only its immediate parent from the set, e.g.
                        // a/b/C.class clears a/b/ but not a/.
                        int lastSlash = name.lastIndexOf('/');
                        if (lastSlash > -1) {
                            directories.remove(name.substring(0, lastSlash + 1));
                        }
                    }
                }
            }
        });

        // try-with-resources finishes and closes the jar stream even when copying fails.
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(outputFile))) {
            copyRetainedEntries(jos, directories);
        }
    }

    /**
     * Also gathers the package of each copied class, e.g. a/b/C.class gives a/b, for the generated
     * descriptor; classes in the default package contribute none.
     */
    private void copyRetainedEntries(JarOutputStream jos, Set<String> directories) throws IOException {
        Set<String> packages = new HashSet<>();
        // visitEntries never hands module-info.class to the visitor, so the old descriptor is
        // never copied; the return value only says whether one existed.
        boolean moduleInfoExists = visitEntries(new JarEntryVisitor() {
            public void visit(JarEntry entry, JarFile jarFile) throws IOException {
                String name = entry.getName();
                if (!isUnusedEntry(entry) && !directories.contains(name)) {
                    int lastSlash = name.lastIndexOf('/');
                    if (name.endsWith(CLASS_SUFFIX) && lastSlash > -1) {
                        packages.add(name.substring(0, lastSlash));
                    }

                    try (InputStream is = jarFile.getInputStream(entry)) {
                        // A copy of the original entry is used, so its name and metadata carry
                        // over to the output.
                        JarEntry outEntry = new JarEntry(entry);
                        // JarOutputStream recompresses the data, so the source's compressed size
                        // must be cleared, or the stream rejects the entry for a size mismatch.
                        outEntry.setCompressedSize(-1);
                        jos.putNextEntry(outEntry);

                        int numRead = 0;
                        while ((numRead = is.read(buffer)) != -1) {
                            jos.write(buffer, 0, numRead);
                        }
                    }
                }
            }
        });

        // the original module descriptor is replaced by one that exports the retained packages
        if (moduleInfoExists) {
            // Written after all copied entries, so the package set is complete by then.
            jos.putNextEntry(new JarEntry(MODULE_INFO_FILE));
            jos.write(ModuleInfoWriter.createModuleInfo(packages));
        }
    }

    /**
     * Only class entries that were indexed and are still candidates count as unused; resources and
     * unparseable classes are always copied.
     */
    private boolean isUnusedEntry(JarEntry entry) {
        String canonicalName = entryToClass.get(entry.getName());
        return canonicalName != null && usedClasses.contains(canonicalName);
    }

    /**
     * Opens the jar without signature verification on each call and closes it afterwards; only an
     * entry named exactly module-info.class at the root is skipped, and the return value reports
     * whether it was seen.
     */
    private boolean visitEntries(JarEntryVisitor jarEntryVisitor) throws IOException {
        boolean moduleInfoFound = false;
        try (JarFile jarFile = new JarFile(this.jarFile, false)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();

                if (entry.getName().equals(MODULE_INFO_FILE)) {
                    moduleInfoFound = true;
                } else {
                    jarEntryVisitor.visit(entry, jarFile);
                }
            }
        }
        return moduleInfoFound;
    }

    /**
     * Gathers names from the constant pool's class constants and from object and object-array
     * types in method descriptors, e.g. ([Ljava/lang/String;I)Ljava/util/List; adds
     * java/lang/String and java/util/List, while the int adds nothing. With addLdcLeafs, UTF-8
     * constants starting with com.install4j.runtime. are added in slash form, and so is the
     * superclass. Returns null for a null class file.
     */
    static Set<String> collectReferencedClasses(ClassFile classFile, boolean addLdcLeafs) throws IOException, InvalidByteCodeException {
        if (classFile == null) {
            return null;
        }

        Set<String> referencedClasses = new HashSet<>();
        for (Constant cp : classFile.getConstantPool()) {
            if (cp instanceof ConstantClassInfo) {
                referencedClasses.add(((ConstantClassInfo)cp).getName());
            } else if (addLdcLeafs && cp instanceof ConstantUtf8Info) {
                String value = ((ConstantUtf8Info)cp).getString();
                if (value.startsWith("com.install4j.runtime.")) {
                    referencedClasses.add(value.replace('.', '/'));
                }
            }
        }
        for (MethodInfo method : classFile.getMethods()) {
            for (Type argumentType : Type.getArgumentTypes(method.getDescriptor())) {
                addTypeReference(argumentType, referencedClasses);
            }
            addTypeReference(Type.getReturnType(method.getDescriptor()), referencedClasses);
        }

        if (addLdcLeafs) {
            referencedClasses.add(classFile.getSuperClassName());
        }

        return referencedClasses;
    }

    /**
     * For arrays only the element type counts, so [[La/B; adds a/B; primitive types and primitive
     * arrays add nothing.
     */
    private static void addTypeReference(Type argumentType, Set<String> referencedClasses) {
        if (argumentType.getSort() == Type.ARRAY) {
            Type baseType = argumentType.getElementType();
            if (baseType.getSort() == Type.OBJECT) {
                referencedClasses.add(baseType.getInternalName());
            }
        } else if (argumentType.getSort() == Type.OBJECT) {
            referencedClasses.add(argumentType.getInternalName());
        }
    }

    private interface JarEntryVisitor {
        void visit(JarEntry entry, JarFile jarFile) throws IOException;
    }

}
