package com.install4j.runtime.beans.applications;

public class ApplicationWithPathBeanInfo extends com.install4j.runtime.beans.applications.ApplicationBeanInfo {
}
