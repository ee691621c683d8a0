package com.install4j.api.formcomponents;

public interface FormEnvironment {
}
