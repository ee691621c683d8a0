package com.welneria.internal.classpath;

public class ClassPath {
}
