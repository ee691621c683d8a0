package com.welneria.codeeditor.script;

public class ScriptViewer {
}
