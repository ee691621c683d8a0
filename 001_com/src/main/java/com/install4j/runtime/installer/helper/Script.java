package com.install4j.runtime.installer.helper;

public abstract class Script implements java.io.Serializable {
}
