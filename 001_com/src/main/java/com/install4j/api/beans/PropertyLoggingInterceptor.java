package com.install4j.api.beans;

public interface PropertyLoggingInterceptor {
}
