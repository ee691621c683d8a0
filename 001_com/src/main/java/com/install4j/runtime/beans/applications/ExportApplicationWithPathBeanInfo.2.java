/*
 * Like the path-less export bean info, but for the with-path action class, and with the extra flag
 * passed as true.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.internal.beans.applications.export.ExportApplicationWithPathAction;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class ExportApplicationWithPathBeanInfo extends ApplicationWithPathBeanInfo {

  public ExportApplicationWithPathBeanInfo() {
    super("", "", ExportApplicationWithPathAction.class, true);
  }
}
