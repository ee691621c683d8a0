/*
 * Provides a JDK selection panel for script editing on top of JreSelectPanel. When the class
 * loads, a static block puts HTML help text on the column specs of the name, Java home and Javadoc
 * directory columns, so the text is in place before any panel is built. The constructor passes the
 * source, mode holder and completion lock on to the base class with this panel's help topic, and
 * names the component "jdkConfigPanel". layoutComponents returns true and adds nothing of its own.
 */
package com.install4j.ui.code.script;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.JdkMode;
import com.welneria.codeeditor.actions.ModeHolder;
import com.welneria.codeeditor.javadoc.JdkColumn;
import com.welneria.codeeditor.javadoc.JreSelectPanel;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.editor.JdkConfig;

import java.awt.Window;

public class JdkConfigPanel extends JreSelectPanel<JdkConfig> {
    private static final String HELP_TOPIC = "install4j.concepts.scripts";

    static {
        // These texts hold HTML <p> markup, so the base table presumably shows them as HTML help
        // for each column.
        setColumnDescription(JdkColumn.NAME, "This is a symbolic name that describes the JDK, like \"JDK 11\". When you select a design time JDK on the \"General Settings->Java Version\" step or in the  Java editor settings dialog, only this symbolic name will be saved in the project file." +
                "<p>" +
                "The JDK configurations are not saved in the project, they are saved globally for your install4j installation. When users on other computers and other platforms configure a JDK with the same symbolic name in their install4j installation, it will be used automatically for code compilation and code completion." +
                "</p>");
        setColumnDescription(JdkColumn.JAVA_HOME, "When you enter the Java home directory, install4j will check whether the directory contains a JDK or JRE and runs <tt>java -version</tt> to determine the version of the selected JDK or JRE." +
                "<p>" +
                "If you select a JRE, no parameter names will be available in the code completion proposals of JDK methods." +
                "</p>");
        setColumnDescription(JdkColumn.JAVADOC_DIRECTORY, "If you associate a Javadoc root with a JDK configuration, you get context sensitive Javadoc display for standard Java classes." +
                "<p>" +
                "Javadoc for the install4j API is always available, even if the Javadoc for the JDK is not set." +
                "</p>");
    }

    /**
     * Stores the text on the column's spec and not on a panel instance, so it is set once for the
     * column and not per panel.
     */
    private static void setColumnDescription(JdkColumn column, @Localizable String description) {
        column.getColumnSpec().setDescription(description);
    }

    /**
     * Assigned through setName in the constructor, so the panel can be found by its component
     * name.
     */
    public static final String PANEL_NAME = "jdkConfigPanel";

    public JdkConfigPanel(Window parent, ComponentFactory<JdkConfig> source, ModeHolder<JdkMode> modeHolder, ModificationListener completionLock) {
        super(parent, source, modeHolder, completionLock, "", HELP_TOPIC, null);
        setName(PANEL_NAME);
    }

    @Override
    protected boolean layoutComponents() {
        // Returns true without adding any components of its own.
        return true;
    }
}
