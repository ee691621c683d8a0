/*
 * Describes the action that counts JSONPath matches in a JSON file. It supplies a title and a
 * description, then the shared properties from addCommonProperties, then the jsonPath and
 * variableName properties of CountJsonPathAction with their help text.
 */
package com.install4j.extensions.json;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.json.AbstractReadJsonPathActionBeanInfo;
import com.install4j.runtime.beans.actions.json.JsonBeanInfoHelper;

@BeanInfo
public class CountJsonPathActionBeanInfo extends AbstractReadJsonPathActionBeanInfo {
    public CountJsonPathActionBeanInfo() {
        super("Count occurrences in a JSON file",
                "Count the occurrences of a " + JsonBeanInfoHelper.getJsonPathLink() + " expression in a JSON file and save the result to an installer variable.",
                CountJsonPathAction.class);
        addCommonProperties();
        // The help text sets the counting rules: matches for indefinite paths, elements for arrays
        // and keys for objects. Any other definite path counts 1 when found and 0 otherwise.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("jsonPath", getBeanClass(), "JSONPath",
                "The JSONPath whose occurrences should be counted." +
                        "<p>An indefinite expression (containing \"<tt>..</tt>\", \"<tt>?(&lt;expression&gt;)</tt>\" or multiple array indices) " +
                        "counts the number of matches, a definite expression pointing to a JSON array counts the number of array elements, and a definite expression pointing " +
                        "to a JSON object counts the number of keys. For other definite expressions, the count will be 1 if a match is found and 0 if no match was found.</p>" +
                        "<p>Example : <tt>$.store.book[?(@.price &lt; 10)]</tt></p>"));

        // setVariableValueClass declares the result variable as Integer. This matches the help
        // text, which promises a count and zero when the path is not found.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("variableName", getBeanClass(), "Variable name",
                "The name of the variable that will be set to the result of the count as a <tt>java.lang.Integer</tt>. " +
                        "Enter the variable without the installer prefix and the dollar sign. If the JSONPath cannot be found, the variable value will be zero.", "variableName").setVariableValueClass(Integer.class));
    }
}
