/*
 * Describes an export action to the bean framework, passing empty strings for both text arguments.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.internal.beans.applications.export.ExportApplicationAction;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class ExportApplicationBeanInfo extends ApplicationBeanInfo {

  public ExportApplicationBeanInfo() {
    super("", "", ExportApplicationAction.class);
  }
}
