package com.welneria.codeeditor.snippet;

public class EclipseConfigLocator {
}
