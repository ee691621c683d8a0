package com.install4j.api.beaninfo;

public interface SequenceValidator {
}
