package com.install4j.runtime.installer.config;

public interface FormComponentProvider {
}
