package com.install4j.api.beaninfo;

public class FormComponentBeanInfo extends com.install4j.api.beaninfo.Install4JBeanInfo {
}
