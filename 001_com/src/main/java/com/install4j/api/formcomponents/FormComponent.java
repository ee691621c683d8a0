package com.install4j.api.formcomponents;

public interface FormComponent extends com.install4j.api.beans.Bean {
}
