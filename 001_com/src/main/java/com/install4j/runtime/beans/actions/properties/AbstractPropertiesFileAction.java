package com.install4j.runtime.beans.actions.properties;

public abstract class AbstractPropertiesFileAction extends com.install4j.runtime.beans.actions.files.AbstractModifyFileAction {
}
