package com.install4j.runtime.beans.groups;

public abstract class Group extends com.install4j.api.beans.AbstractBean implements com.install4j.runtime.beans.SystemLoaded {
}
