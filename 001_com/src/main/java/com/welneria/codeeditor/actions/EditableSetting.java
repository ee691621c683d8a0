package com.welneria.codeeditor.actions;

import com.welneria.internal.chooser.Named;

/**
 * A named JDK setting with id, Java home, javadoc directory and version that can be marked as a
 * JRE only and reports the setting it stands for.
 */
public interface EditableSetting extends Named {

    String getId();

    String getJavaHome();

    void setJavaHome(String javaHome);

    String getJavadocDirectory();

    void setJavadocDirectory(String javadocDirectory);

    String getVersion();

    void setVersion(String version);

    boolean isJreOnly();

    void setJreOnly(boolean jreOnly);

    EditableSetting getEditorJdk();

    EditableSetting copy();
}
