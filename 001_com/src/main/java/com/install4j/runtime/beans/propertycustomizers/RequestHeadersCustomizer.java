package com.install4j.runtime.beans.propertycustomizers;

public class RequestHeadersCustomizer extends com.install4j.runtime.beans.propertycustomizers.map.KeyValuePairsListCustomizer {
}
