/*
 * Base description for actions that modify an XML file. It files them under the "XML files"
 * category, defaults them to elevated execution and adds two parser options. Both options are
 * grouped in an "XML parser" property category. Subclasses add their own properties after this
 * constructor runs.
 */
package com.install4j.runtime.beans.actions.xml;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.annotations.DisplayText;

public abstract class AbstractModifyXmlFileActionBeanInfo extends SystemActionBeanInfo {
  private static final String PROPERTY_DOWNLOAD_EXTERNAL_ENTITIES = "downloadExternalEntities";
  private static final String PROPERTY_VALIDATING = "validating";

  protected AbstractModifyXmlFileActionBeanInfo(String className, @DisplayText String name, Class<? extends AbstractModifyXmlFileAction> actionClass) {
    super(className, name, "XML files", true, true, null, actionClass);
    setDefaultActionElevationType(ActionElevationType.ELEVATE);

    addPropertyDescriptor(categoryXmlParsing(Install4JPropertyDescriptor.create(PROPERTY_DOWNLOAD_EXTERNAL_ENTITIES,
            getBeanClass(), "Download external entities", "If selected, a DTD referenced with an HTTP system ID will be downloaded as the " +
                    "document is parsed. The success of the action requires a direct internet connection in that case.")));
    addPropertyDescriptor(categoryXmlParsing(Install4JPropertyDescriptor.create(PROPERTY_VALIDATING,
            getBeanClass(), "Validate XML file", "If selected, the XML parser will validate the document according to an associated DTD or XML schema. " +
                    "If the validation is unsuccessful, the action will fail.")));
  }

  /**
   * Sets the category in place and returns the same descriptor, so it can wrap the create call
   * inline.
   */
  private Install4JPropertyDescriptor categoryXmlParsing(Install4JPropertyDescriptor d) {
    d.setPropertyCategory("XML parser");
    return d;
  }
}
