package com.install4j.runtime.beans.applications;

public class InstallerApplication extends com.install4j.runtime.beans.applications.Application {
}
