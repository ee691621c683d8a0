package com.install4j.runtime.beans.propertycustomizers;

public class JdbcPropertiesCustomizer extends com.install4j.runtime.beans.propertycustomizers.map.MapCustomizer {
}
