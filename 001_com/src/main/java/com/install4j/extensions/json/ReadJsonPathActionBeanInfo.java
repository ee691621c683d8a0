/*
 * Describes the action that reads values selected by a JSONPath expression from a JSON file. It
 * registers the shared properties through addCommonProperties, then the jsonPath and variableName
 * properties of ReadJsonPathAction with their help text.
 */
package com.install4j.extensions.json;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.json.AbstractReadJsonPathActionBeanInfo;
import com.install4j.runtime.beans.actions.json.JsonBeanInfoHelper;

@BeanInfo
public class ReadJsonPathActionBeanInfo extends AbstractReadJsonPathActionBeanInfo {
    /**
     * Public because ModifyJsonPathActionBeanInfo quotes this title in its help text. Renaming it
     * changes that text too.
     */
    public static final String NAME = "Read value from a JSON file";

    public ReadJsonPathActionBeanInfo() {
        super(NAME, "Read one or multiple values from a JSON file as specified by a " + JsonBeanInfoHelper.getJsonPathLink() + " expression and save the result to an installer variable.",
                ReadJsonPathAction.class);

        addCommonProperties();

        // An indefinite path always yields a List. The same variable may therefore hold a single
        // value or a list, depending on the expression.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("jsonPath", getBeanClass(), "JSONPath",
                "<p>The " + JsonBeanInfoHelper.getJsonPathLink() + " expression whose values should be read. If the path is indefinite (containing \"<tt>..</tt>\", \"<tt>?(&lt;expression&gt;)</tt>\" or multiple " +
                        "array indices), the result will always be a <tt>java.lang.List</tt> of JSON values.</p>" +
                        "<p>Example for reading a list of values: <tt>$.store.book[*].author</tt><br/>" +
                        " Example for reading a single value: <tt>$.store.book[0].author</tt></p>"));

        // The value class is Object because the result can be a String, Integer, Double, Boolean,
        // List or Map, nested to any depth.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("variableName", getBeanClass(), "Variable name for result",
                "<p>The name of the variable that will be set with the value of the result. Enter the variable without " +
                        "the installer prefix and the dollar sign.</p>" +
                        "<p>The variable value is a JSON value. A JSON value is one of</p>" +
                        "<ul><li>a primitive JSON value (<tt>java.lang.String</tt>, <tt>java.lang.Integer</tt>, <tt>java.lang.Double</tt>, <tt>java.lang.Boolean</tt>)</li>" +
                        "<li>a <tt>java.lang.List</tt> for JSON arrays. The list values are JSON values.</li>" +
                        "<li>a <tt>java.lang.Map</tt> for JSON objects. The map keys are <tt>java.lang.String</tt> values, and the map values are JSON values.</li></ul>", "variableName")
                .setVariableValueClass(Object.class));
    }
}
