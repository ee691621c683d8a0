package com.install4j.extensions.json;

public class ReadJsonPathAction extends com.install4j.extensions.json.AbstractJsonReadAction {
}
