/*
 * Supplies the shared property descriptors for text-file modification actions. The constructor
 * only forwards its arguments and sets a default elevation type; it adds no properties. Subclasses
 * call addFileProperty and addCommonProperties, in the order they want the properties listed, and
 * may add more. The static helpers let other bean infos reuse the log-replacement and
 * fail-if-no-replacement properties on any ActionBeanInfo. Validation requires only the files
 * property to be non-empty.
 */
package com.install4j.runtime.beans.actions.text;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.actions.files.AbstractModifyFileAction;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.DisplayText;

public abstract class AbstractModifyTextFileActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
  /**
   * Protected so subclasses can refer to the same key that validateBean checks.
   */
  protected static final String PROPERTY_FILES = "files";
  private static final String PROPERTY_FAIL_IF_NO_REPLACEMENT = "failIfNoReplacement";
  private static final String PROPERTY_ENCODING = "encoding";
  private static final String PROPERTY_ESCAPE_FOR_PROPERTY_FILE = "escapeForPropertyFile";
  private static final String PROPERTY_LOG_REPLACEMENT = "logReplacement";

  /**
   * Returns the descriptor after adding it, so the caller can still adjust it.
   */
  public static Install4JPropertyDescriptor addLogReplacementProperty(ActionBeanInfo beanInfo) {
    Install4JPropertyDescriptor desc = Install4JPropertyDescriptor.create(PROPERTY_LOG_REPLACEMENT, beanInfo.getBeanClass(),
            "Log replacement", "If the replacement text should be written into the log file or not. If the modified file has different security settings " +
            "than the log file, you might want to disable this property for security reasons.");
    beanInfo.addPropertyDescriptor(desc);
    return desc;
  }

  /**
   * Unlike addLogReplacementProperty, returns nothing; the descriptor is added to the given bean
   * info as created.
   */
  public static void addFailIfNoReplacementProperty(ActionBeanInfo beanInfo) {
    beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FAIL_IF_NO_REPLACEMENT, beanInfo.getBeanClass(), "Fail if no replacement occurred",
            "If selected, the action will fail if no replacement was performed by the action. Note that you have to set the error message property " +
                    "to display the error to the user."));
  }

  protected AbstractModifyTextFileActionBeanInfo(String beanClassName, @DisplayText String name, String category, boolean categoryValue, boolean helpCardNeedsSave,
                                                 Integer helpCardOrder, Class<? extends AbstractModifyFileAction> actionClass) {
    super(beanClassName, name, category, categoryValue, helpCardNeedsSave, helpCardOrder, actionClass);
    // Only the default elevation type is set here; registering properties is left to the subclass
    // methods below.
    setDefaultActionElevationType(ActionElevationType.ELEVATE);
  }


  /**
   * Registers the multi-file selector under the key that validateBean requires to be non-empty;
   * only files, not directories, can be selected.
   */
  protected void addFileProperty() {
    addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILES,
            getBeanClass(), "Text files", BeanInfoUtil.getMultipleFilesHelp("text files", "that should be modified"), FileSelectionMode.FILES_ONLY));
  }

  /**
   * Registers three options in a fixed order; per its help text, an empty encoding falls back to
   * the system default.
   */
  protected void addCommonProperties() {
    addFailIfNoReplacementProperty(this);
    addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_ESCAPE_FOR_PROPERTY_FILE, getBeanClass(), "Escape for property file",
            "If set, the replaced values will be escaped for use in a Java property file."));
    addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_ENCODING, getBeanClass(), "Encoding",
            "The encoding of the file. If you leave this empty, the system default will be used. Common encodings are UTF-8, UTF-16, ISO-8859-1."));
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    // Only the file list is mandatory; encoding and the boolean options may stay unset.
    checkNotEmpty(PROPERTY_FILES, bean);
  }
}
