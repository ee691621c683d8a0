package com.install4j.api.beaninfo;

public class Install4JPropertyDescriptor extends java.beans.PropertyDescriptor {
}
