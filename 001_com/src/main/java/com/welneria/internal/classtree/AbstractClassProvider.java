/*
 * A base for class sources that list class items and build a package tree from them. Subclasses
 * supply openStream, whose bytes give the module name that is cached on first use, and
 * classIterator, which findClasses walks through a ClassFilter until the classes run out, the
 * search is canceled, or the filter throws. findOrInsertChild and insertNode let subclasses add
 * package and class nodes to a DefaultTreeModel, with or without insert events. The listener and
 * close hooks do nothing here.
 */
package com.welneria.internal.classtree;

import com.welneria.internal.util.AttributeFinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.attributes.ModuleAttribute;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractClassProvider implements ClassProvider {
    public static final String CLASS_SUFFIX = ".class";
    protected static final String MODULE_INFO = "module-info";
    protected static final String MODULE_INFO_FILE = MODULE_INFO + CLASS_SUFFIX;

    /**
     * A null value means the name has not been read yet. After the first attempt it is the name or
     * "", so later calls never reopen the stream.
     */
    private String cachedName = null;

    protected abstract InputStream openStream();

    @NotNull
    public String getModuleName() {
        if (cachedName == null) {
            // try-with-resources closes the stream and accepts a null stream. Read or parse errors
            // are swallowed, so a missing or broken descriptor gives "".
            try (InputStream in = openStream()) {
                if (in != null) {
                    cachedName = readModuleName(in);
                }
            } catch (InvalidByteCodeException | IOException ignored) {
                // no name
            }
            if (cachedName == null) {
                cachedName = "";
            }
        }
        return cachedName;
    }

    /**
     * Parses the whole class file and looks up its Module attribute. A class file without that
     * attribute gives null, which getModuleName stores as "".
     */
    private String readModuleName(@NotNull InputStream stream) throws InvalidByteCodeException, IOException {
        ClassFile classFile = ClassFileReader.readFromInputStream(stream);
        ModuleAttribute moduleAttribute = AttributeFinder.findAttribute(classFile, ModuleAttribute.class);
        return moduleAttribute != null
                ? classFile.getConstantPoolEntryName(moduleAttribute.getModuleNameIndex())
                : null;
    }

    @Override
    public ClassItem[] findClasses(@NotNull ClassFilter filter, CancelIndicator cancelFlag) {
        List<ClassItem> list = new LinkedList<>();
        // The filter's classes-only setting is passed on as the stripClassSuffix flag of the
        // iterator.
        Iterator<ClassItem> it = classIterator(filter.isClassesOnly());
        while (it.hasNext()) {
            ClassItem clazz = it.next();
            // Cancellation is checked after next(), so the item just read is dropped. Items
            // accepted before the cancel are still returned.
            if (cancelFlag != null && cancelFlag.isCanceled()) {
                break;
            }
            try {
                if (filter.isIncluded(clazz)) {
                    list.add(clazz);
                }
            } catch (IOException e) {
                // An IOException from the filter ends the scan early and returns the partial list
                // instead of propagating.
                break;
            }
        }
        return list.toArray(new ClassItem[0]);
    }

    @NotNull
    public abstract Iterator<ClassItem> classIterator(boolean stripClassSuffix);

    @Override
    @NotNull
    public final Iterator<ClassItem> iterator() {
        // for-each loops over a provider get names with the ".class" suffix already stripped.
        return classIterator(true);
    }

    /**
     * These listener hooks do nothing here, so a subclass that does not override them never sends
     * change events.
     */
    @Override
    public void addListener(ChangeListener2 listener) {

    }

    @Override
    public void removeListener(ChangeListener2 listener) {

    }

    /**
     * Returns an existing child or inserts a new one. Only children that have children are compared
     * when isClass is false. When isClass is true, the new node goes before the first childless child
     * without comparing names. Otherwise it returns an equal-named child, goes before the first
     * larger name, or is appended.
     */
    protected ClassTreeNode findOrInsertChild(String name, ClassTreeNode parent, boolean isClass, DefaultTreeModel model, boolean suppressEvents) {
        ClassTreeNode node;
        int count = parent.getChildCount();
        // The new node is created before the loop, even when an existing child is found and
        // returned.
        ClassTreeNode newNode = new ClassTreeNode(name, isClass);
        for (int i = 0; i < count; i++) {
            node = (ClassTreeNode) parent.getChildAt(i);
            String compName = node.toString();
            // With children [java (has children), Foo (leaf)], inserting class "Bar" lands at
            // index 1, before Foo, without any name check. Inserting package "javax" passes java
            // because it sorts after it, skips Foo, and is appended at index 2. A package node
            // with no children yet is never matched by name.
            if (node.getChildCount() > 0 || isClass) {
                if (node.getChildCount() == 0 && isClass) {
                    insertNode(newNode, parent, i, model, suppressEvents);
                    return newNode;
                }
                if (name.equals(compName)) {
                    return node;
                }
                if (name.compareTo(compName) < 0) {
                    insertNode(newNode, parent, i, model, suppressEvents);
                    return newNode;
                }
            }
        }
        insertNode(newNode, parent, count, model, suppressEvents);
        return newNode;
    }

    protected String stripSuffix(String className, boolean stripClassSuffix) {
        if (stripClassSuffix) {
            // Expects the name to end in ".class" and cuts off that many characters, so
            // "Foo.class" becomes "Foo". A name shorter than the suffix throws
            // StringIndexOutOfBoundsException.
            return className.substring(0, className.length() - CLASS_SUFFIX.length());
        }
        return className;
    }

    private void insertNode(ClassTreeNode newNode, ClassTreeNode parent, int index,
                            DefaultTreeModel model, boolean suppressEvents) {
        parent.insert(newNode, index);
        // When events are suppressed, the model announces nothing, so the caller must refresh any
        // views of the tree itself.
        if (!suppressEvents) {
            model.nodesWereInserted(parent, new int[]{index});
        }
    }

    @Override
    public void close() {
    }
}
