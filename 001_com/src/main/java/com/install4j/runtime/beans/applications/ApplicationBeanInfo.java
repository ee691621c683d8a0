package com.install4j.runtime.beans.applications;

public class ApplicationBeanInfo extends com.install4j.api.beaninfo.Install4JBeanInfo {
}
