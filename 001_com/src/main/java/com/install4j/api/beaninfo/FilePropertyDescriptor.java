package com.install4j.api.beaninfo;

public class FilePropertyDescriptor extends com.install4j.api.beaninfo.Install4JPropertyDescriptor {
}
