/*
 * Base description for actions that read values from an XML file via XPath. The constructor
 * registers nothing. Subclasses call addCommonProperties to add the file and namespace-awareness
 * properties. The XPath expression and variable-name keys are protected so subclasses can register
 * those properties themselves. Validation requires the file and the XPath expression.
 */
package com.install4j.runtime.beans.actions.xml;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.annotations.DisplayText;

public abstract class AbstractXPathReadActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
  private static final String PROPERTY_FILE = "file";
  private static final String PROPERTY_NAMESPACE_AWARE = "namespaceAware";

  /**
   * Not registered in this class, yet validateBean requires it and namespaceAware is nested under
   * it.
   */
  protected static final String PROPERTY_XPATH_EXPRESSION = "xpathExpression";
  protected static final String PROPERTY_VARIABLE_NAME = "variableName";

  public AbstractXPathReadActionBeanInfo(String className, @DisplayText String name, Class<? extends AbstractXPathReadAction> actionClass) {
    super(className, name, "XML files", true, true, null, actionClass);
  }

  protected void addCommonProperties() {
    addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILE, getBeanClass(), "XML file",
            "The XML file that should be read. It will not be validated, and no external entities will be downloaded.", FileSelectionMode.FILES_ONLY));
    // Namespace-awareness is nested under the XPath expression, although that property is not
    // added by this class.
    addPropertyDescriptor(reparentXpathExpression(Install4JPropertyDescriptor.create(PROPERTY_NAMESPACE_AWARE, getBeanClass(), "Namespace-aware",
            "If selected, the used XML parser will be namespace-aware. If the elements in the XPath expression have namespaces, these namespaces " +
            "have to be declared in the \"XML namespaces\" child property and the configured prefixes have to be used in the XPath expression.")));
    // The namespace property is tied to namespaceAware rather than to the XPath key, unlike the
    // multi-file XML modifier.
    XPathBeanInfoHelper.addNamespaceProperty(this, PROPERTY_NAMESPACE_AWARE);
  }

  private Install4JPropertyDescriptor reparentXpathExpression(Install4JPropertyDescriptor pd) {
    pd.setParentProperty(PROPERTY_XPATH_EXPRESSION);
    return pd;
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    checkNotEmpty(PROPERTY_FILE, bean);
    checkNotEmpty(PROPERTY_XPATH_EXPRESSION, bean);
  }
}
