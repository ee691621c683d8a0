package com.install4j.api.beaninfo;

public class Install4JBeanInfo extends java.beans.SimpleBeanInfo {
}
