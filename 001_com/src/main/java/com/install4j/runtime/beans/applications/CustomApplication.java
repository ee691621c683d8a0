package com.install4j.runtime.beans.applications;

public class CustomApplication extends com.install4j.runtime.beans.applications.ApplicationWithPath {
}
