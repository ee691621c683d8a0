package com.install4j.runtime.beans;

public class LazyUiManagerColor extends java.awt.Color {
}
