package com.install4j.runtime.beans.applications;

/**
 * The execution level an application requests on Windows.
 */
public enum VistaExecutionLevel {
    AS_INVOKER, HIGHEST_AVAILABLE, REQUIRE_ADMINISTRATOR
}
