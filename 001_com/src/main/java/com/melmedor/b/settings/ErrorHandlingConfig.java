package com.melmedor.b.settings;

/** A class or module path entry whose errors either stop the launcher or are ignored. */
public interface ErrorHandlingConfig {
    String FAIL_ON_ERROR = "failOnError";

    boolean isFailOnError();

    void setFailOnError(boolean failOnError);
}
