/*
 * Extends the XML-file modification description with a required list of files and an XPath
 * expression with namespace settings. The file property is added in the constructor after the
 * parent has registered its parser options. Subclasses call addXPathProperty with their own help
 * text. Validation requires both files and the XPath expression, so a subclass that never calls
 * addXPathProperty still has that value checked.
 */
package com.install4j.runtime.beans.actions.xml;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.DisplayText;

public abstract class AbstractModifyMultipleXmlFilesActionBeanInfo extends AbstractModifyXmlFileActionBeanInfo implements BeanValidator {
  private static final String PROPERTY_FILES = "files";
  private static final String PROPERTY_XPATH_EXPRESSION = "xpathExpression";

  protected AbstractModifyMultipleXmlFilesActionBeanInfo(String className, @DisplayText String name, Class<? extends AbstractModifyMultipleXmlFilesAction> actionClass) {
    super(className, name, actionClass);
    addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILES, getBeanClass(), "XML files",
            BeanInfoUtil.getMultipleFilesHelp("XML files", "that should be modified"), FileSelectionMode.FILES_ONLY));
  }


  /**
   * Passes the XPath key to the helper so the namespace setting is tied to the expression just
   * added.
   */
  protected void addXPathProperty(@DisplayText String xpathExplanation) {
    addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_XPATH_EXPRESSION, getBeanClass(), "XPath expression", xpathExplanation));
    XPathBeanInfoHelper.addNamespaceProperty(this, PROPERTY_XPATH_EXPRESSION);
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    checkNotEmpty(PROPERTY_FILES, bean);
    checkNotEmpty(PROPERTY_XPATH_EXPRESSION, bean);
  }
}
