package com.install4j.runtime.util;

public class PrimitiveWrapper {
}
