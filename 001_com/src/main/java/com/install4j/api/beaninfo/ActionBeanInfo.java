package com.install4j.api.beaninfo;

public class ActionBeanInfo extends com.install4j.api.beaninfo.Install4JBeanInfo {
}
