package com.install4j.runtime.beans.applications;

public class UninstallerApplication extends com.install4j.runtime.beans.applications.Application {
}
