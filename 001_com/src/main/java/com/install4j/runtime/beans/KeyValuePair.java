package com.install4j.runtime.beans;

public class KeyValuePair {
}
