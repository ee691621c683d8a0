/*
 * One row of the JDK table, wrapping a single copied JDK setting and mapping each JdkColumn to its
 * getter and setter. Cell validation checks names for emptiness and duplicates, re-probes the
 * setting when its Java home changes, and accepts a Javadoc URL, an empty value or a directory
 * containing index.html. The default Javadoc location comes from the major version.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.JavadocDefaults;
import com.welneria.codeeditor.settings.JavadocSources;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.welneria.internal.util.FeatureFlags;
import com.jidesoft.validation.ValidationResult;

import java.io.File;

import javax.swing.SwingUtilities;

public class JdkTableModel<C extends EditableSetting>
            extends EnumColumnRow {

    private JdkTable<C> jdkTable;
    private C jdk;

    public JdkTableModel(C jdk, JdkTable<C> jdkTable) {
        this.jdk = jdk;
        this.jdkTable = jdkTable;
    }

    public C getJdk() {
        return jdk;
    }

    protected ValidationResult validateCell(Object oldValue, Object newValue, JdkColumn column, DataTablePanel dataTable) {
        // Every editable column holds strings; the checks use the trimmed value.
        String value = ((String) newValue).trim();
        switch (column) {
            case NAME:
                if (value.isEmpty()) {
                    return new ValidationResult(0, false, 1,
                            "Please enter a name for this JDK.");
                } else if (!newValue.equals(oldValue)) {
                    if (jdkTable.hasJdkNamed(value)) {
                        return new ValidationResult(0, false, 1,
                                "This name already exists.");
                    }
                }
                break;
            case JAVA_HOME:
                if (value.isEmpty()) {
                    return new ValidationResult(0, false, 1,
                            "Please enter a home directory of a JDK.");
                } else if (!jdkTable.configureJdk(value, jdk)) {
                    return new ValidationResult(0, false, 0);
                }
                // Deferred so the version cell refreshes after the current edit has finished.
                SwingUtilities.invokeLater(() -> jdkTable.refreshVersion(this));
                break;
            case JAVADOC_DIRECTORY:
                // Passes a URL, an empty value, or a directory that contains index.html.
                if (!JavadocSources.isUrl(value)
                            && !value.isEmpty() && !new File(value, "index.html").exists()) {
                    return new ValidationResult(0, false, 1,
                            "Please enter a valid Javadoc directory or URL for this JDK.");
                }
                break;
            default:
                break;
        }

        return ValidationResult.OK;
    }

    protected Object readCell(JdkColumn column) {
        return switch(column) {
            case NAME -> jdk.getName();
            case JAVA_HOME -> jdk.getJavaHome();
            case JAVADOC_DIRECTORY -> jdk.getJavadocDirectory();
            case JAVA_VERSION -> jdk.getVersion();
        };
    }

    protected void writeCell(Object value, JdkColumn column) {
        switch(column) {
            case NAME:
                jdk.setName((String) value);
                break;
            case JAVA_HOME:
                jdk.setJavaHome((String) value);
                break;
            case JAVADOC_DIRECTORY:
                jdk.setJavadocDirectory((String) value);
                break;
            default:
                // JAVA_VERSION, and any other column, is not writable.
                throw new RuntimeException(column.toString());
        }
    }

    @Override
    protected Class<JdkColumn> getColumnClass() {
        return JdkColumn.class;
    }

    /**
     * Returns an empty string when the version cannot be parsed into a major version.
     */
    public String getNormalizedJavadocDir() {
        String version = jdk.getVersion();
        try {
            return JavadocDefaults.getJavadocLocation(FeatureFlags.parseMajorVersion(version));
        } catch (NumberFormatException ignore) {
            return ""; // unknown
        }
    }
    public void applyNormalizedJavadoc() {
        jdk.setJavadocDirectory(getNormalizedJavadocDir());
    }

    @Override
    protected ValidationResult validate(Object oldValue, Object newValue, Enum column, DataTablePanel dataTable) {
        return validateCell(oldValue, newValue, (JdkColumn) column, dataTable);
    }

    @Override
    protected void setValueAt(Object value, Enum column) {
        writeCell(value, (JdkColumn) column);
    }

    @Override
    protected Object getValueAt(Enum column) {
        return readCell((JdkColumn) column);
    }
}
