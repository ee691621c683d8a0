/*
 * Bean info base for file chooser form components. It registers a String variable binding plus
 * initial file and initial browser directory properties, grouped in a category named after the
 * chooser. Subclasses supply the file type wording through getFileTypeVerbose. That method is
 * called while this constructor runs, before any subclass constructor body, so overrides must not
 * depend on subclass instance fields. Validation adds the form component variable check to the
 * inherited checks.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.welneria.internal.annotations.NotLocalized;
import com.welneria.internal.util.StringUtil2;

public abstract class AbstractFileChooserComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {
    public static final String PROPERTY_INITIAL_FILE = "initialFile";
    public static final String PROPERTY_INITIAL_BROWSER_DIRECTORY = "initialBrowserDirectory";

    public AbstractFileChooserComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose, Integer order,
                                                Class<? extends AbstractFileChooserComponent> beanClass) {
        super(formComponentName, typeId, typeVerbose, order, beanClass);

        FormComponentUtil.addVariableDescriptor(this, String.class);
        // Lowercased because the wording is embedded mid-sentence in the property descriptions.
        String fileTypeVerbose = getFileTypeVerbose().toLowerCase();

        addPropertyDescriptor(categoryChooser(Install4JPropertyDescriptor.create(PROPERTY_INITIAL_FILE, getBeanClass(), "Initial " + fileTypeVerbose,
                "The initially selected " + fileTypeVerbose +
                        ". The variable value takes precedence, so this value will only be used if the variable value is undefined. Can be empty.")));
        addPropertyDescriptor(categoryChooser(Install4JPropertyDescriptor.create(PROPERTY_INITIAL_BROWSER_DIRECTORY, getBeanClass(), "Initial browser directory",
                "The initial directory that is shown in the browser if no " + fileTypeVerbose + " is selected. " +
                        "If empty, the browser will start in the user home directory. If a " + fileTypeVerbose + " is entered in " +
                        "the text field, the browser will use that path instead."))
                .setEmptyMessage("[User home directory]"));
    }

    protected abstract String getFileTypeVerbose();


    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        // Runs after the inherited checks, so those errors are reported first.
        FormComponentUtil.validateVariable(bean, this);
    }

    /**
     * Files a descriptor under the chooser's category. A file type of "Directory" gives "Directory
     * chooser", which capitalizeWords then turns into the category name.
     */
    protected Install4JPropertyDescriptor categoryChooser(Install4JPropertyDescriptor pd) {
        pd.setPropertyCategory(StringUtil2.capitalizeWords(getComponentName()));
        return pd;
    }

    private String getComponentName() {
        return getFileTypeVerbose() + " chooser";
    }
}
