package com.install4j.extensions.json;

public class CountJsonPathAction extends com.install4j.extensions.json.AbstractJsonReadAction {
}
