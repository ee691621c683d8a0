package com.install4j.runtime.beans;

public class LightOrDarkColor extends java.awt.Color {
}
