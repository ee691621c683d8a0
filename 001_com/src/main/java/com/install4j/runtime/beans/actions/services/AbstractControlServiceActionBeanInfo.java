/*
 * Describes a service-control action to the bean framework. It registers a service-launcher
 * property with executable and name properties nested beneath it, marks the action as needing full
 * privileges, and checks the three together on validation. Subclasses supply the display name, the
 * verb that completes the launcher help text and the action class.
 */
package com.install4j.runtime.beans.actions.services;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.welneria.internal.annotations.DisplayText;

public class AbstractControlServiceActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
  public static final String PROPERTY_LAUNCHER_ID = "launcherId";
  public static final String PROPERTY_EXECUTABLE = "executable";
  public static final String PROPERTY_SERVICE_NAME = "serviceName";

  /**
   * The verb is spliced into the launcher help, so passing "started" yields "The service launcher
   * that will be started.".
   */
  public AbstractControlServiceActionBeanInfo(String beanClassName, @DisplayText String name, String verb, Class<? extends Action> actionClass) {
    super(beanClassName, name, "Services", true, false, null, actionClass);
    addPropertyDescriptor(CategoryUtil.categoryGeneral(
            Install4JPropertyDescriptor.create(PROPERTY_LAUNCHER_ID, getBeanClass(), "Service",
                    "The service launcher that will be " + verb + ".", "serviceLauncher")));
    addPropertyDescriptor(reparent(Install4JPropertyDescriptor.create(PROPERTY_EXECUTABLE, getBeanClass(), "Executable",
            "The service executable.")));
    addPropertyDescriptor(reparent(Install4JPropertyDescriptor.create(PROPERTY_SERVICE_NAME, getBeanClass(), "Name",
            "The name of the service.")));
    setFullPrivilegesRequired(true);
  }

  /**
   * Nests a descriptor under the launcher property and shows it only when the value the
   * discriminator receives is null; it returns the same descriptor so the create call can be
   * wrapped inline.
   */
  private Install4JPropertyDescriptor reparent(Install4JPropertyDescriptor desc) {
    desc.setParentProperty(PROPERTY_LAUNCHER_ID);
    desc.setVisibilityDiscriminator((bean, propertyValue) -> propertyValue == null);
    return desc;
  }

  @Override
  public void validateBean(Bean bean) throws BeanValidationException {
    // Delegates to a shared helper with all three keys, so the launcher and the executable/name
    // pair are checked as a unit.
    BeanInfoUtil.validateServiceLauncherId(PROPERTY_LAUNCHER_ID, PROPERTY_EXECUTABLE, PROPERTY_SERVICE_NAME, bean, this);
  }
}
