/*
 * Static helpers that bean-info classes call while describing their beans: ready-made help texts,
 * charset suggestions, registration of enumeration mappers and property converters, validators for
 * URL and port values, and builders that add groups of related property descriptors. Several help
 * strings begin with a space so they can be appended directly to an existing description. The
 * mapper and converter helpers read the array already stored on the bean descriptor and write back
 * a combined array, so repeated calls add up rather than replace. Validators throw
 * BeanValidationException and let values that begin with or contain "${" pass unchecked.
 */
package com.install4j.runtime.beans.common;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.EnumerationMapper;
import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.PropertyConverter;
import com.install4j.api.beaninfo.PropertyFilter;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.config.beans.ActionConfig;
import com.welneria.internal.annotation.Translatable;
import com.welneria.internal.util.BeanDescriptorUtil;
import com.welneria.internal.util.StringUtil2;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanInfoUtil {
    /**
     * Context string passed to the widget style id property in addWidgetStyleProperties.
     */
    public final static String CONTEXT_WIDGET_STYLE_ID_OR_CUSTOM = "widgetStyleIdOrCustom";
    public static final String CONTEXT_WIDGET_STYLE = "widgetStyle";
    public static final String CONTEXT_RUNTIME_ENVIRONMENT_VARIABLES = "environmentVariable";

    public static final String[] IMAGE_SUFFIXES = new String[]{"png", "gif"};
    public static final String IMAGE_FILES_FILTER_NAME = "Image files";

    public static final String[] ICO_SUFFIXES = new String[]{"ico"};
    public static final String ICO_FILES_FILTER_NAME = "Image files";

    @Translatable
    public static final String UNINSTALL_FILES_ACTION_NAME = "Uninstall files";
    @Translatable
    public static final String AUTO_UNINSTALL_DESCRIPTION = " This action will be automatically reverted by the '" + UNINSTALL_FILES_ACTION_NAME + "' action.";
    @Translatable
    public static final String AUTO_UNINSTALL_DESCRIPTION_OPTIONAL = " This action can be automatically reverted by the '" + UNINSTALL_FILES_ACTION_NAME + "' action.";
    @Translatable
    public static final String UNELEVATION_DESCRIPTION = "<p>If the main installation process has been elevated by the \"Request privileges\" action, this action is pushed to the original process with limited rights. Please see the help topic on \"Elevation Of Privileges\" for more information.</p>";
    @Translatable
    public static final String UNDEFINED_NOTICE = " The variable value takes precedence, so this value will only be used if the variable value is undefined. Can be empty.";
    @Translatable
    public static final String ELEVATION_DESCRIPTION = "<p>If a helper process with elevated privileges has been created by the \"Request privileges\" action, this action is pushed to the helper process. Please see the help topic on \"Elevation Of Privileges\" for more information.</p>";
    @Translatable
    public final static String RETINA_NOTICE = "To add a high-resolution image, create a file with double the resolution and an additional <tt>@2x</tt> after the name (e.g. <tt>image.png</tt> and <tt>image@2x.png</tt>) next to the selected image.";

    @Translatable
    public final static String DARK_MODE_IMAGE_NOTICE = "To use different images in dark mode, add files with an additional <tt>_dark</tt> suffix (e.g. <tt>image_dark.png</tt> and <tt>image@2x_dark.png</tt>)";
    /**
     * Built from the retina and dark mode notices, wrapped in a paragraph, followed by a paragraph
     * on the "icon:" prefix.
     */
    @Translatable
    public final static String IMAGE_NOTICE = "<p>" + RETINA_NOTICE + " " + DARK_MODE_IMAGE_NOTICE + "</p>" +
            "<p>The install4j runtime JAR file <tt>i4jruntime.jar</tt> contains a number of image files that you can reference here by prefixing the icon file name with \"" +
            "icon:" + "\". For example, <tt>icon:lock_open_32.png</tt> loads a 32x32 icon showing an open lock.</p>";

    @Translatable
    public static final String ENCODING_DESCRIPTION = "The encoding of the file. If you leave this empty, the system default will be used. Common encodings are UTF-8, UTF-16, ISO-8859-1.";

    /**
     * Calls getArrayExpansionHelp during static initialization, so that method must not depend on
     * static fields declared later.
     */
    @Translatable
    public static final String ARGUMENTS_NOTICE = " Please note that in the edit dialog, <b>each argument starts on a new line</b>." + getArrayExpansionHelp("arguments");

    @Translatable
    public static final String CHARSET_DESCRIPTION = "The character set name as recognized by <tt>java.nio.Charset.forName(...)</tt>. Values supported by all JREs include \"US-ASCII\" \"ISO-8859-1\", \"UTF-8\" and \"UTF-16\".";
    @Translatable
    public static final String STANDALONE_CHARSET_DESCRIPTION = "The character set name as recognized by <tt>java.nio.Charset.forName(...)</tt>. Values supported by all JREs include \"US-ASCII\" \"ISO-8859-1\", \"UTF-8\" and \"UTF-16\". If empty, the native encoding of the runtime platform will be used.";

    /**
     * Computed once when the class loads and used as the suggested values in addEncodingProperty.
     */
    public final static String[] DEFAULT_CHARSETS = createDefaultCharsets();

    /**
     * Reads every public field of StandardCharsets through reflection; get(null) works because
     * those fields are static, and each value that is a Charset contributes its canonical name.
     * The order follows getFields, which reflection does not guarantee. An access failure is
     * printed and that field is skipped, so the array may come out shorter but is never null.
     */
    private static String[] createDefaultCharsets() {
        List<String> result = new ArrayList<>();
        for (Field field : StandardCharsets.class.getFields()) {
            try {
                Object o = field.get(null);
                if (o instanceof Charset charset) {
                    result.add(charset.name());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result.toArray(new String[0]);
    }

    public static final String EMPTY_MESSAGE_DEFAULT = "[Default]";

    /**
     * Stores the text on the bean descriptor under the "extraHelp" key.
     */
    public static void addExtraHelp(Install4JBeanInfo beanInfo, @Translatable String extraHelp) {
        beanInfo.getBeanDescriptor().setValue("extraHelp", extraHelp);
    }

    @Translatable
    public static String getStringArrayHelp(@Translatable String itemName) {
        // The leading space lets the result be appended to a property description.
        return " In the edit dialog, you have to enter one item per line." + getArrayExpansionHelp(itemName);
    }

    @Translatable
    public static String getArrayExpansionHelp(@Translatable String itemName) {
        // Uses itemName twice: once at the start of the sentence and twice more unchanged in the
        // middle. For "arguments" the text speaks of arguments that are installer variables with
        // array or collection values being expanded as separate arguments.
        return " " + StringUtil2.capitalize(itemName) + " that are installer variables with array or collection values " +
                "(e.g. String[],  Object[] or List&lt;File&gt;) are expanded as separate " + itemName +
                ", this allows you to build a variable length list of " + itemName + " at runtime.";
    }

    public static String getMultipleFilesHelp(@Translatable String description, @Translatable String files) {
        // Joins description and files into the first sentence, for example description "source"
        // and files "files to copy" give "The source files to copy.", then appends the expansion
        // help for description.
        return "The " + description + " " + files + ". In the edit dialog you can choose files from the distribution tree or enter " +
                "them manually." + getArrayExpansionHelp(description);
    }

    /**
     * Wraps the single mapper in a mutable list because the helper below appends the existing
     * mappers to it.
     */
    public static void addEnumerationMapper(EnumerationMapper enumerationMapper, Install4JBeanInfo beanInfo) {
        List<EnumerationMapper> arrayList = new ArrayList<>();
        arrayList.add(enumerationMapper);
        addToEnumerationMappers(beanInfo, arrayList);
    }

    /**
     * The new mappers come first and the ones already stored under "enumerationMapper" follow, so
     * after two calls with A then B the array is [B, A]. When nothing is stored yet, the result
     * holds only the new mappers.
     */
    private static void addToEnumerationMappers(Install4JBeanInfo beanInfo, List<EnumerationMapper> enumerations) {
        EnumerationMapper[] enumerationMappers = BeanDescriptorUtil.getValue(beanInfo.getBeanDescriptor(), "enumerationMapper",
                null, EnumerationMapper[].class);
        if (enumerationMappers != null) {
            enumerations.addAll(Arrays.asList(enumerationMappers));
        }
        beanInfo.setEnumerationMappers(enumerations.toArray(new EnumerationMapper[0]));
    }

    public static void addPropertyConverters(PropertyConverter propertyConverter, Install4JBeanInfo beanInfo) {
        List<PropertyConverter> arrayList = new ArrayList<>();
        arrayList.add(propertyConverter);
        addToPropertyConverters(beanInfo, arrayList);
    }

    /**
     * Same merge as for enumeration mappers: new converters first, existing ones read from
     * "propertyConverters" after them.
     */
    private static void addToPropertyConverters(Install4JBeanInfo beanInfo, List<PropertyConverter> propertyConverters) {
        PropertyConverter[] converters = BeanDescriptorUtil.getValue(beanInfo.getBeanDescriptor(), "propertyConverters",
                null, PropertyConverter[].class);
        if (converters != null) {
            propertyConverters.addAll(Arrays.asList(converters));
        }
        beanInfo.setPropertyConverters(propertyConverters.toArray(new PropertyConverter[0]));
    }

    /**
     * Blank values and values containing "${" are accepted without parsing. Otherwise the value
     * must parse as a URI and convert to a URL. A relative value such as "example" parses as a
     * URI, but toURL throws IllegalArgumentException because the URI is not absolute, and that
     * becomes "The url is not valid." for this property.
     */
    public static void checkUrl(String propertyName, Install4JBeanInfo info, Bean bean) throws BeanValidationException {
        String url = (String) info.getPropertyValue(propertyName, bean);
        if (!url.trim().isEmpty() && !url.contains("${")) {
            try {
                new URI(url).toURL();
            } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
                throw new BeanValidationException("The url is not valid.", propertyName);
            }
        }
    }

    /**
     * Only a value that starts with "${" skips the check, unlike checkUrl, which skips any value
     * containing it. Then the value must be an integer from 1 to 65535: "0" and "65536" fail the
     * range test, while "", "80a" and " 80" fail parsing and give the "numeric or a variable"
     * message. The range exception is thrown inside the try but escapes it, because only
     * NumberFormatException is caught.
     */
    public static void checkPort(String propertyName, Install4JBeanInfo info, Bean bean) throws BeanValidationException {
        String portString = (String) info.getPropertyValue(propertyName, bean);
        if (!portString.startsWith("${")) {
            try {
                int port = Integer.parseInt(portString);
                if (port <= 0 || port >= 65536) {
                    throw new BeanValidationException("The port is not valid. It must be in the range 1-65535.");
                }
            } catch (NumberFormatException e) {
                throw new BeanValidationException("The port must be numeric or a variable.");
            }
        }
    }

    public static Install4JPropertyDescriptor categoryErrorHandling(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Error Handling");
        return descriptor;
    }

    /**
     * A null parentName leaves the descriptor unchanged, so callers can pass an optional parent
     * directly.
     */
    public static Install4JPropertyDescriptor reparent(String parentName, Install4JPropertyDescriptor descriptor) {
        if (parentName != null) {
            descriptor.setParentProperty(parentName);
        }
        return descriptor;
    }

    /**
     * Reparents the descriptor and, when enum constants are given, makes it visible only while the
     * discriminator's value is one of them. Comparison is by identity, which works for enum
     * constants. A null value casts to null and matches none, so the descriptor is hidden; a value
     * of another type makes cast throw ClassCastException. With no constants, only the reparenting
     * happens.
     */
    public static <E extends Enum<E>> Install4JPropertyDescriptor reparent(String parentName, Install4JPropertyDescriptor descriptor, E... enumValues) {
        reparent(parentName, descriptor);
        if (enumValues.length > 0) {
            // The enum class declaring the first constant is used to cast every later value.
            Class<E> enumClass = enumValues[0].getDeclaringClass();
            descriptor.setVisibilityDiscriminator((bean, value) -> {
                E enumValue = enumClass.cast(value);
                for (E e : enumValues) {
                    if (enumValue == e) {
                        return true;
                    }
                }
                return false;
            });
        }
        return descriptor;
    }

    /**
     * When the service launcher id property is null, a name and a display name are required
     * instead. When the id is non-null, the id itself must pass checkNotEmpty, so an empty id
     * still fails.
     */
    public static void validateServiceLauncherId(String serviceLauncherIdProperty, String nameProperty, String displayNameProperty, Bean bean, Install4JBeanInfo beanInfo) throws BeanValidationException {
        if (((String) beanInfo.getPropertyValue(beanInfo.findPropertyDescriptor(serviceLauncherIdProperty), bean)) == null) {
            beanInfo.checkNotEmpty(nameProperty, bean);
            beanInfo.checkNotEmpty(displayNameProperty, bean);
        } else {
            beanInfo.checkNotEmpty(serviceLauncherIdProperty, bean);
        }
    }

    /**
     * The property's empty message "[Platform encoding]" matches the description's statement that
     * an empty value uses the native encoding; DEFAULT_CHARSETS are offered as suggestions.
     */
    public static void addEncodingProperty(Install4JBeanInfo beanInfo, String encodingProperty, String category, String displayName) {
        beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(encodingProperty, beanInfo.getBeanClass(),
                        displayName, STANDALONE_CHARSET_DESCRIPTION)
                .setEmptyMessage("[Platform encoding]").setSuggestedValues(DEFAULT_CHARSETS).setPropertyCategory(category));
    }

    private static final String PROPERTY_SELECTION_SCRIPT = "selectionScript";
    private static final String PROPERTY_EXECUTE_SELECTION_SCRIPT_WHEN_ACTIVATED = "executeSelectionScriptWhenActivated";
    public static final String PROPERTY_WIDGET_STYLE_ID = "widgetStyleId";
    public static final String PROPERTY_WIDGET_STYLE = "widgetStyle";

    /**
     * Adds a void-returning script property whose parameters are formEnvironment followed by the
     * caller's selectedParameter. A second property is then added as a child of that script
     * property through reparent, so it appears beneath it.
     */
    public static void addSelectionScriptProperties(Install4JBeanInfo beanInfo, String selectionScriptCategory, ScriptParameter selectedParameter) {
        Class<?> beanClass = beanInfo.getBeanClass();
        beanInfo.addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_SELECTION_SCRIPT, beanClass, "Selection script",
                "The script that is executed when the selection state of the component is changed by the user. The return type is <tt>void</tt>.", void.class,
                new ScriptParameter[]{new ScriptParameter("formEnvironment", FormEnvironment.class), selectedParameter}).setPropertyCategory(selectionScriptCategory));
        beanInfo.addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_SELECTION_SCRIPT, Install4JPropertyDescriptor.create(PROPERTY_EXECUTE_SELECTION_SCRIPT_WHEN_ACTIVATED, beanClass,
                "Also execute when screen is activated", "By default, the selection script is only shown when the selection state is changed by the user. " +
                        "If you select this property, the selection script is also executed each time the screen is activated. This is " +
                        "useful if the script manages the visibility or enablement of other form components")));
    }

    public static void setIcons(BeanIconHolder beanIcons, Install4JBeanInfo beanInfo) {
        beanInfo.setIcons(beanIcons.small(), beanIcons.large());
    }

    public static void addWidgetStyleProperties(Install4JBeanInfo beanInfo, String displayName, String category) {
        // Uses a filter that accepts every property.
        addWidgetStyleProperties(beanInfo, displayName, category, property -> true);
    }

    public static void addWidgetStyleProperties(Install4JBeanInfo beanInfo, String displayName, String category, PropertyFilter filter) {
        addWidgetStyleProperties(beanInfo, displayName, category, filter, PROPERTY_WIDGET_STYLE_ID, PROPERTY_WIDGET_STYLE);
    }

    /**
     * Adds the widget style id property in the given category, then a nested widget style property
     * built with that filter and parented under the id property. The nested property is shown only
     * while the discriminator's value is null. Callers that pass their own names must keep them
     * paired, because the nested property's parent is looked up by widgetStyleIdPropertyName.
     */
    public static void addWidgetStyleProperties(Install4JBeanInfo beanInfo, String displayName, String category, PropertyFilter filter, String widgetStyleIdPropertyName, String widgetStylePropertyName) {
        Class<?> beanClass = beanInfo.getBeanClass();
        beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(widgetStyleIdPropertyName, beanClass, displayName,
                "If no explicit widget style is set, the widget style from the active screen style is used." +
                        "<p>You can also set an explicit custom style for this widget.</p>", CONTEXT_WIDGET_STYLE_ID_OR_CUSTOM)
                .setPropertyCategory(category));
        beanInfo.addPropertyDescriptor(reparent(widgetStyleIdPropertyName,
                Install4JPropertyDescriptor.createNested(widgetStylePropertyName, null, beanClass, filter))
                .setVisibilityDiscriminator((bean, value) -> value == null));
    }

    public static void onlyIfStreamlined(ActionConfig actionConfig) {
        // The condition is a script expression string that is true only when the boolean installer
        // variable sys.streamlinedInstallation is set.
        actionConfig.addCondition("context.getBooleanVariable(\"sys.streamlinedInstallation\")");
    }

}
