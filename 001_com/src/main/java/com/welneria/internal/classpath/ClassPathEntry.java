package com.welneria.internal.classpath;

public class ClassPathEntry {
}
