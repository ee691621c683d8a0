/*
 * Describes a directory chooser with an optional leading label, whose selection is saved to a
 * variable. On top of the inherited file chooser properties, it registers a border title, a
 * standard directory name, next-on-enter, the shared optional directory chooser settings and a
 * writable-only filter. It names the chosen file type "Directory" for the inherited text.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.DirectorySelectorUtil;

@BeanInfo
public class DirectoryChooserComponentBeanInfo extends AbstractFileChooserComponentBeanInfo {
    /**
     * These public constants are the property names on DirectoryChooserComponent and can be used
     * by other code to look the properties up.
     */
    public static final String PROPERTY_DIRECTORY_DESCRIPTION = "directoryDescription";
    public static final String PROPERTY_STANDARD_DIRECTORY_NAME = "standardDirectoryName";
    public static final String PROPERTY_ONLY_WRITABLE = "onlyWritable";
    public static final String PROPERTY_NEXT_ON_ENTER = "nextOnEnter";

    private static final Class<DirectoryChooserComponent> BEAN_CLASS = DirectoryChooserComponent.class;

    public DirectoryChooserComponentBeanInfo() {
        super("Directory chooser", "A directory chooser with an optional leading label. The user selection is saved to " +
                "a variable.", "Special selectors and displays", null, BEAN_CLASS);
        addPropertyDescriptor(categoryChooser(Install4JPropertyDescriptor.create(PROPERTY_DIRECTORY_DESCRIPTION, getBeanClass(),
                "Border title", "The description of the kind of directory that the user should select, in a few words, e.g. " +
                "\"ABC directory\". This will be shown in a titled border around the text field.")));
        addPropertyDescriptor(categoryChooser(Install4JPropertyDescriptor.create(PROPERTY_STANDARD_DIRECTORY_NAME, getBeanClass(),
                "Standard directory",
                "A directory name that should be appended to the user selection in the directory browser." +
                " Should be empty if an existing directory has to be selected.")));
        addPropertyDescriptor(categoryChooser(Install4JPropertyDescriptor.create(PROPERTY_NEXT_ON_ENTER, getBeanClass(),
                "Next screen on enter", "If selected and the user hits the enter key while the text field is focused, the next " +
                "screen is activated.")));

        // Adds the common optional directory chooser properties under the "directory" name, with a
        // null argument and true as the last flag.
        DirectorySelectorUtil.initOptionalDirectoryChooserBean(this, "directory", null, true);

        // The writable-only filter goes in the user input category rather than the chooser
        // category.
        addPropertyDescriptor(FormComponentUtil.categoryUserInput(Install4JPropertyDescriptor.create(PROPERTY_ONLY_WRITABLE, getBeanClass(),
                "Only accept writable directories",
                "If selected, non-writable directories will be rejected.")));
    }

    /**
     * Gives the word used where the inherited code names the kind of file being chosen.
     */
    @Override
    protected String getFileTypeVerbose() {
        return "Directory";
    }
}
