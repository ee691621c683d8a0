package com.install4j.runtime.beans.mappers;

public class DefaultEnumerationMapper implements com.install4j.api.beaninfo.EnumerationMapper {
}
