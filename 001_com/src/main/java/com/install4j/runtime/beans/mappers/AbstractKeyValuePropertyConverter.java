package com.install4j.runtime.beans.mappers;

public abstract class AbstractKeyValuePropertyConverter implements com.install4j.api.beaninfo.PropertyConverter {
}
