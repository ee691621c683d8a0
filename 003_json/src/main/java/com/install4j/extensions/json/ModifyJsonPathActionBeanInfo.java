/*
 * Describes the JSON modification action and validates its settings. The constructor first
 * registers the file, path, pretty-print and modification-type properties. It then uses the two
 * reparent helpers to tie each type-specific property to the modification types or value sources
 * that use it. jsonValueText and jsonValueVariableName thus sit two levels deep: under
 * jsonValueSource, which itself sits under modificationType. validateBean requires only that files
 * and jsonPath are set.
 */
package com.install4j.extensions.json;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.actions.json.JsonBeanInfoHelper;
import com.install4j.runtime.beans.actions.text.AbstractModifyTextFileActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;

@BeanInfo
public class ModifyJsonPathActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    /**
     * Property names shared by the descriptors, the reparent helpers and validateBean. Each one
     * names a property of the bean class passed to the superclass.
     */
    private static final String FILES_KEY = "files";
    private static final String JSON_PATH_KEY = "jsonPath";
    private static final String PRETTY_PRINT_KEY = "prettyPrint";
    private static final String MODIFICATION_TYPE_KEY = "modificationType";
    private static final String JSON_VALUE_SOURCE_KEY = "jsonValueSource";
    private static final String JSON_VALUE_TEXT_KEY = "jsonValueText";
    private static final String JSON_VALUE_VARIABLE_NAME_KEY = "jsonValueVariableName";
    private static final String KEY_NAME_KEY = "keyName";
    private static final String NEW_KEY_NAME_KEY = "newKeyName";
    private static final String REPLACE_SCRIPT_KEY = "replaceScript";

    public ModifyJsonPathActionBeanInfo() {
        super("Modify JSON files", "Modify parts of JSON files specified by a " + JsonBeanInfoHelper.getJsonPathLink() + " expression. " +
                "Several modification types are available.",
                "JSON files", true, true, null, ModifyJsonPathAction.class);

        addPropertyDescriptor(FilePropertyDescriptor.create(FILES_KEY, getBeanClass(), "JSON files",
                BeanInfoUtil.getMultipleFilesHelp("JSON files", "that should be modified"), FileSelectionMode.FILES_ONLY));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(JSON_PATH_KEY, getBeanClass(), "JSONPath",
                "<p>The " + JsonBeanInfoHelper.getJsonPathLink() + " expression where values should be modified. If the path is indefinite (containing \"<tt>..</tt>\", \"<tt>?(&lt;expression&gt;)</tt>\" or multiple " +
                        "array indices), multiple occurrences may be modified.</p>" +
                        "<p>Example for an indefinite path: <tt>$.store.book[*].author</tt><br/>" +
                        " Example for a definite path: <tt>$.store.book[0].author</tt></p>"));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PRETTY_PRINT_KEY, getBeanClass(), "Pretty print",
                "By default, the replaced JSON will be compact, without any indentation or line breaks. If you select this option, the JSON will be formatted for readability."));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(MODIFICATION_TYPE_KEY, getBeanClass(), "Modification type",
                "The type of modification that should be performed on the JSON files."));

        // keyName belongs to both ADD_OR_UPDATE_KEYS and RENAME_KEYS, while newKeyName below
        // belongs to RENAME_KEYS only.
        addPropertyDescriptor(reparentToModificationType(
                Install4JPropertyDescriptor.create(KEY_NAME_KEY, getBeanClass(), "Object key name",
                        "The name of the object key that is the target of this action."),
                JsonModificationType.ADD_OR_UPDATE_KEYS, JsonModificationType.RENAME_KEYS));

        addPropertyDescriptor(reparentToModificationType(
                Install4JPropertyDescriptor.create(NEW_KEY_NAME_KEY, getBeanClass(), "New object key name",
                        "The new name of the object key."),
                JsonModificationType.RENAME_KEYS));

        // The script receives each matched value as the Object parameter value and returns its
        // replacement, also typed Object.
        addPropertyDescriptor(reparentToModificationType(
                ScriptPropertyDescriptor.create(REPLACE_SCRIPT_KEY, getBeanClass(), "Replacement script",
                        "A script that receives values from the JSONPath and returns their replaced values.",
                        Object.class, new ScriptParameter[]{new ScriptParameter("value", Object.class)}),
                JsonModificationType.REPLACE_VALUES));

        // The value source applies to SET_VALUES, ADD_TO_ARRAYS and ADD_OR_UPDATE_KEYS. It is also
        // the parent of the text and variable properties added after it.
        addPropertyDescriptor(reparentToModificationType(
                Install4JPropertyDescriptor.create(JSON_VALUE_SOURCE_KEY, getBeanClass(), "Value source",
                        "The source of the JSON value required by the modification type. JSON values can either be entered" +
                                " directly or they can come from an installer variable."),
                JsonModificationType.SET_VALUES, JsonModificationType.ADD_TO_ARRAYS, JsonModificationType.ADD_OR_UPDATE_KEYS));

        addPropertyDescriptor(reparentToValueSource(
                Install4JPropertyDescriptor.create(JSON_VALUE_TEXT_KEY, getBeanClass(), "JSON value text",
                        "The JSON value as a text representation.", "multiline"),
                JsonValueSource.TEXT));

        // Attached to jsonValueSource directly, not through reparentToValueSource. Its
        // discriminator shows it only when the source is TEXT, the same condition as
        // jsonValueText.
        AbstractModifyTextFileActionBeanInfo.addLogReplacementProperty(this).setParentProperty(JSON_VALUE_SOURCE_KEY)
                .setVisibilityDiscriminator((bean, o) -> o == JsonValueSource.TEXT);

        // Used when the source is VARIABLE. The help text quotes ReadJsonPathActionBeanInfo.NAME
        // to point at the action that produces values in this format.
        addPropertyDescriptor(reparentToValueSource(
                Install4JPropertyDescriptor.create(JSON_VALUE_VARIABLE_NAME_KEY, getBeanClass(), "JSON value variable name",
                        "A variable name that contains a JSON value. If the value is a <tt>java.lang.String</tt>," +
                                "it will be parsed to JSON. Alternatively, the value can be in the format that " +
                                "is set by the \"" + ReadJsonPathActionBeanInfo.NAME + "\" action. Objects are instances of <tt>java.util.Map</tt>, " +
                                "arrays are instances of <tt>java.util.List</tt> and primitive values are instances of <tt>java.lang.String</tt>, " +
                                "<tt>java.lang.Integer</tt>, <tt>java.lang.Double</tt> and <tt>java.lang.Boolean.</tt>.", "variableName"),
                JsonValueSource.VARIABLE));

        // Added without a parent, unlike the type- and source-specific properties above.
        AbstractModifyTextFileActionBeanInfo.addFailIfNoReplacementProperty(this);
    }

    /**
     * Makes pd a child of modificationType, tied to the given types. The varargs let one property
     * serve several types, as keyName does.
     */
    private Install4JPropertyDescriptor reparentToModificationType(Install4JPropertyDescriptor pd, JsonModificationType... modificationTypes) {
        return BeanInfoUtil.reparent(MODIFICATION_TYPE_KEY, pd, modificationTypes);
    }

    /**
     * Same as reparentToModificationType but under jsonValueSource, keyed by JsonValueSource
     * values.
     */
    private Install4JPropertyDescriptor reparentToValueSource(Install4JPropertyDescriptor pd, JsonValueSource... valueSources) {
        return BeanInfoUtil.reparent(JSON_VALUE_SOURCE_KEY, pd, valueSources);
    }

    /**
     * Only files and jsonPath are required, whatever the modification type. Type-specific
     * properties such as keyName, newKeyName or the value text are not checked here.
     */
    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(FILES_KEY, bean);
        checkNotEmpty(JSON_PATH_KEY, bean);
    }
}
