/*
 * Cell editor for the Java home column, registered under HOME_CONTEXT in JdkTable; it inherits the
 * text field and browse button and only supplies the chooser title.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.EditorMessages;
import com.jidesoft.grid.EditorContext;

public class JdkHomeEditor extends JdkPathEditor {

    public static final EditorContext HOME_CONTEXT = new EditorContext("jdkHome");

    @Override
    protected String getChooserTitle() {
        return EditorMessages.getString("choose.jdk.home.dir.title");
    }
}
