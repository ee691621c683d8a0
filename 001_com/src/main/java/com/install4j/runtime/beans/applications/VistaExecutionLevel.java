package com.install4j.runtime.beans.applications;

public enum VistaExecutionLevel {
    AS_INVOKER, HIGHEST_AVAILABLE, REQUIRE_ADMINISTRATOR
}
