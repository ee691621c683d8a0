package com.install4j.runtime.beans.actions.xml;

public abstract class AbstractModifyMultipleXmlFilesAction extends com.install4j.runtime.beans.actions.xml.AbstractModifyXmlFileAction {
}
