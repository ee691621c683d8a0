/*
 * Declares the properties of actions that work on a properties file: the file, its encoding, and a
 * character set name. The charset name is shown only when the encoding is OTHER. The constructor
 * registers nothing, so a subclass must call addFileProperty to get these descriptors.
 * validateBean always requires a file, and requires a charset name only when the encoding is
 * OTHER.
 */
package com.install4j.runtime.beans.actions.properties;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.d.i;

@BeanInfo
public abstract class AbstractPropertiesFileActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    /**
     * A single constant serves as the encoding's display name and is quoted in the charset help
     * text, so both always use the same label.
     */
    private static final String DISPLAY_NAME_ENCODING = "Encoding";

    private static final String PROPERTY_FILE = "file";
    private static final String PROPERTY_ENCODING = "encoding";
    private static final String PROPERTY_CHARSET_NAME = "charsetName";

    protected AbstractPropertiesFileActionBeanInfo(String displayName, @i String shortDescription, Class<? extends AbstractPropertiesFileAction> beanClass) {
        // Fixed category "Properties files"; true is passed for hidden, false for dontSave, and
        // null for the alternative version.
        super(displayName, shortDescription, "Properties files", true, false,null, beanClass);
    }

    /**
     * The caller supplies the file label and description. Registers the file (files only, no
     * directories), then the encoding, then the charset name nested under the encoding.
     */
    protected void addFileProperty(String fileDisplayName, String fileShortDescription) {
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILE, getBeanClass(), fileDisplayName, fileShortDescription, FileSelectionMode.FILES_ONLY));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_ENCODING, getBeanClass(), DISPLAY_NAME_ENCODING, "Encoding for the properties file. If \"" + PropertiesFileEncoding.JAVA_PROPERTIES +
                "\" is selected, the format of <tt>java.util.Properties</tt> will be emulated. For other encodings, the escaping for property values will be less aggressive."));

        // reparent nests the charset name under the encoding. The visibility check gets the
        // encoding value, so choosing JAVA_PROPERTIES hides the charset field and choosing OTHER
        // shows it.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_ENCODING,
                Install4JPropertyDescriptor.create(PROPERTY_CHARSET_NAME, getBeanClass(), "Character set name", "The character set name as recognized by <tt>java.nio.Charset.forName(...)</tt>. Values supported by all JREs include \"US-ASCII\" \"ISO-8859-1\", \"UTF-8\" and \"UTF-16\"." +
                        "<p>Specifying ISO-8859-1 is not the same as selecting \"" + PropertiesFileEncoding.JAVA_PROPERTIES + "\" for the \"" + DISPLAY_NAME_ENCODING + "\" property, because - except for comments - that format only writes characters from the US-ASCII character set and escapes more basic characters in property values.</p>"))
                .setVisibilityDiscriminator((bean, value) -> PropertiesFileEncoding.OTHER.equals(value)));
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_FILE, bean);
        // Casts the bean to AbstractPropertiesFileAction. The charset name is required only for
        // OTHER; for example, JAVA_PROPERTIES with an empty charset name passes.
        if (((AbstractPropertiesFileAction)bean).getEncoding() == PropertiesFileEncoding.OTHER) {
            checkNotEmpty(PROPERTY_CHARSET_NAME, bean);
        }
    }

}
