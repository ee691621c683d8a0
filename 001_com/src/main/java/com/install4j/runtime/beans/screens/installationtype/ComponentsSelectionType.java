package com.install4j.runtime.beans.screens.installationtype;

public enum ComponentsSelectionType {
    ALL, DEFAULT, SPECIFIC
}
