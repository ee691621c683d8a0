/*
 * Defines the four columns of the JDK table, each carrying a ColumnSpec with label, preferred
 * width and, for the editable ones, a value class, an editor context and sortability. JdkTable
 * uses the ordinals as column indices, for example NAME when opening a new row for editing and
 * JAVA_VERSION when refreshing the version cell. The editor contexts select the cell editors that
 * JdkTable registers in its static block.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.gui.MessageBundle;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum JdkColumn
            implements ColumnSpecProvider {

    NAME(new ColumnSpec()
               .setLabel(MessageBundle.getString("name.column"))
               .setPreferredWidth(60)
               .setValueClass(String.class)
               .setEditorContext(JdkTable.PLAIN_STRING_CONTEXT)
               .setSortable(true)),
    JAVA_HOME(new ColumnSpec()
              .setLabel(EditorMessages.getString("jdk.java.home.column"))
              .setPreferredWidth(200)
              .setValueClass(String.class)
              .setEditorContext(JdkHomeEditor.HOME_CONTEXT)
              .setSortable(true)),
    JAVADOC_DIRECTORY(new ColumnSpec()
                      .setLabel(EditorMessages.getString("jdk.javadoc.directory.column"))
                      .setPreferredWidth(200)
                      .setValueClass(String.class)
                      .setEditorContext(JavadocDirectoryEditor.javadocDirectoryContext)
                      .setSortable(true)),
    /**
     * Has no value class, editor context or sortable flag; JdkTableModel.writeCell throws for this
     * column.
     */
    JAVA_VERSION(new ColumnSpec()
                 .setLabel(EditorMessages.getString("jdk.java.version.column"))
                 .setPreferredWidth(80));

    private final ColumnSpec columnSpec;

    private JdkColumn(ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }

    /**
     * Returns the column label, so the constant prints as its heading text.
     */
    @Override
    public String toString() {
        return columnSpec.getLabel();
    }
}
