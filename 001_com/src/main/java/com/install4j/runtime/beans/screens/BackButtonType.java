package com.install4j.runtime.beans.screens;

public enum BackButtonType {
    SAFE, HIDDEN, ALWAYS
}
