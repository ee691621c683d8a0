package com.install4j.runtime.beans.applications;

public abstract class Application extends com.install4j.api.beans.AbstractBean implements com.install4j.runtime.beans.SystemLoaded {
}
