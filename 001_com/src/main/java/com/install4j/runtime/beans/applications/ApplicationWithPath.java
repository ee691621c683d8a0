package com.install4j.runtime.beans.applications;

public class ApplicationWithPath extends com.install4j.runtime.beans.applications.Application {
}
