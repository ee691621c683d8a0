package com.install4j.runtime.beans.formcomponents;

public interface FormEnvironmentContainer {
}
