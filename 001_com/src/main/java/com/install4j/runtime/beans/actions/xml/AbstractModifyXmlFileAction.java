package com.install4j.runtime.beans.actions.xml;

public abstract class AbstractModifyXmlFileAction extends com.install4j.runtime.beans.actions.files.AbstractModifyFileAction {
}
