package com.install4j.runtime.beans.formcomponents;

public class FormEnvironmentImpl implements com.install4j.api.formcomponents.FormEnvironment {
}
