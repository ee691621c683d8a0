package com.install4j.runtime.beans.propertycustomizers.map;

public class MapCustomizer {
}
