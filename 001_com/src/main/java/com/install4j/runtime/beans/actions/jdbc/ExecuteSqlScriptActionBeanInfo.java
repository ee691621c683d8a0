/*
 * Describes the "Execute SQL script" action for the IDE. The script comes either as inline text or
 * as a file with an encoding, and "scriptSource" picks which. Children of scriptSource are linked
 * through reparentScriptSource, so only the fields for the chosen source are shown. Delimiter,
 * commit and error options go in the "Script Execution" category. Overriding categoryMain moves
 * the error-messages variable there too. validateAction first applies the JDBC connection checks,
 * then requires the script text or the script file, matching the chosen source.
 */
package com.install4j.runtime.beans.actions.jdbc;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.welneria.internal.util.StringUtil2;

import java.util.List;

@BeanInfo
public class ExecuteSqlScriptActionBeanInfo extends AbstractJdbcActionBeanInfo {
    private static final String PROPERTY_SCRIPT_SOURCE = "scriptSource";
    private static final String PROPERTY_SCRIPT = "script";
    private static final String PROPERTY_SCRIPT_FILE = "scriptFile";
    private static final String PROPERTY_ENCODING = "encoding";
    public static final String PROPERTY_DELIMITER = "delimiter";
    public static final String PROPERTY_COMMIT_EACH_STATEMENT = "commitEachStatement";
    public static final String PROPERTY_IGNORE_ERRORS = "ignoreErrors";

    public ExecuteSqlScriptActionBeanInfo() {
        super("Execute SQL script",
                "Execute a single SQL statement or a script of SQL statements.",
                ExecuteSqlScriptAction.class);

        addPropertyDescriptor(categoryScript(Install4JPropertyDescriptor.create(PROPERTY_SCRIPT_SOURCE, getBeanClass(), "Script source",
                "You can either enter the SQL statements directly in the install4j IDE, or read a file that contains the SQL script. In both cases, installer variables will be replaced.")));

        // Shared by two descriptions. The file variant decapitalizes it and appends it after "A
        // file containing the SQL script, ", which gives "..., either a single SQL statement ...".
        final String scriptDescription = "Either a single SQL statement or a sequence of statements separated by the configured delimiter. Installer variables will be replaced before the execution.";

        // Visible only when scriptSource is DIRECT. The "multiline" context requests a multi-line
        // editor.
        addPropertyDescriptor(reparentScriptSource(ScriptSource.DIRECT, Install4JPropertyDescriptor.create(PROPERTY_SCRIPT, getBeanClass(), "SQL script",
                scriptDescription + " If no delimiter is found, the entire input is treated as a single SQL statement.", "multiline")));

        // The script file and encoding are visible only when scriptSource is FILE.
        addPropertyDescriptor(reparentScriptSource(ScriptSource.FILE, FilePropertyDescriptor.create(PROPERTY_SCRIPT_FILE, getBeanClass(), "SQL script file",
                "A file containing the SQL script, " + StringUtil2.decapitalize(scriptDescription) + "The file may also be gzipped (with the Unix gzip command line utility), the action will then automatically decompress the file on the fly.",
                FileSelectionMode.FILES_ONLY, "externalOrInternal")));

        addPropertyDescriptor(reparentScriptSource(ScriptSource.FILE, Install4JPropertyDescriptor.create(PROPERTY_ENCODING, getBeanClass(), "Encoding",
                "The encoding of the file. If you leave this empty, the system default will be used. Common encodings are UTF-8, UTF-16, ISO-8859-1.")));

        addPropertyDescriptor(categoryScript(Install4JPropertyDescriptor.create(PROPERTY_DELIMITER, getBeanClass(), "Statement delimiter",
                "A regular expression that separates SQL statements. To match line breaks, enter <tt>$</tt>. If the delimited contains characters that have a special meaning in regular expressions, you have to quote them, like in <tt>\\.</tt> for a literal dot.")));

        addPropertyDescriptor(categoryScript(Install4JPropertyDescriptor.create(PROPERTY_COMMIT_EACH_STATEMENT, getBeanClass(), "Commit each statement",
                "If selected, each SQL statement will be committed separately. Otherwise, the entire script will be committed at the end. If the script contains a single statement, the setting has no effect.")));

        addPropertyDescriptor(categoryScript(Install4JPropertyDescriptor.create(PROPERTY_IGNORE_ERRORS, getBeanClass(), "Ignore errors",
                "If selected, errors from single SQL statements will be ignored, and processing will not be stopped. Otherwise, processing stops at the first error and a database rollback will be performed unless \"Commit each statement\" is selected.")));

        // Must run after the super constructor so that the overridden categoryMain puts the
        // property under "Script Execution".
        addErrorMessagesVariableNameProperty();
    }

    /**
     * Makes the descriptor a child of scriptSource and shows it only when the parent's value is
     * forSource. Identity comparison is enough because the values are enum constants.
     */
    private Install4JPropertyDescriptor reparentScriptSource(ScriptSource forSource, Install4JPropertyDescriptor descriptor) {
        descriptor.setParentProperty(PROPERTY_SCRIPT_SOURCE);
        descriptor.setVisibilityDiscriminator((o, keyOfParent) -> keyOfParent == forSource);
        return descriptor;
    }

    /**
     * Unlike categoryConnection, this does not add the "jdbcContainer" hidden key. For the
     * error-messages property, addErrorMessagesVariableNameProperty adds that key itself.
     */
    private Install4JPropertyDescriptor categoryScript(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Script Execution");
        return descriptor;
    }

    @Override
    protected Install4JPropertyDescriptor categoryMain(Install4JPropertyDescriptor descriptor) {
        return categoryScript(descriptor);
    }


    @Override
    public void validateAction(Action action, List<String> actionList) throws BeanValidationException {
        // Runs the driver and URL checks first; those are skipped when actionList contains
        // "jdbcContainer".
        super.validateAction(action, actionList);
        // The cast relies on this bean info being registered only for ExecuteSqlScriptAction
        // through the super constructor.
        ScriptSource scriptSource = (((ExecuteSqlScriptAction) action).getScriptSource());
        // Only the field that belongs to the chosen source must be non-empty. An empty script file
        // is accepted while DIRECT is chosen, and the reverse.
        switch (scriptSource) {
            case DIRECT:
                checkNotEmpty(PROPERTY_SCRIPT, action);
                break;
            case FILE:
                checkNotEmpty(PROPERTY_SCRIPT_FILE, action);
                break;
        }
    }
}
