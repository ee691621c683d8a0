package com.install4j.api.beaninfo;

public class ScreenBeanInfo extends com.install4j.api.beaninfo.Install4JBeanInfo {
}
