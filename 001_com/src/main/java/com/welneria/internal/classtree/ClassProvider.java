package com.welneria.internal.classtree;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.tree.DefaultTreeModel;

/**
 * A source of classes, such as a class path entry or a whole class path.
 */
public interface ClassProvider extends Iterable<ClassItem> {
    ClassItem[] findClasses(ClassFilter filter, CancelIndicator cancelFlag);

    /** Fills the model's root with a package tree of the classes. */
    void populateModel(DefaultTreeModel model, boolean clear, CancelIndicator cancelFlag);

    InputStream openStream(ClassItem item) throws IOException;

    /** The name of the module the classes belong to, or "" when they aren't in a named module. */
    String getModuleName();

    default String getName() {
        return getModuleName();
    }

    void addListener(ChangeListener2 listener);

    void removeListener(ChangeListener2 listener);

    void close();
}
