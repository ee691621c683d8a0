package com.install4j.api.beaninfo;

public class ScriptPropertyDescriptor extends com.install4j.api.beaninfo.Install4JPropertyDescriptor {
}
