/*
 * Adds an external parametrization to the group config and stores it as a child of the group's
 * element after everything the base class writes; reading takes it back from that element after
 * the base class has read its part.
 */
package com.install4j.config.beans;

import com.install4j.runtime.beans.groups.Group;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * The config of a group bean, stored as a "group" element.
 */
public class GroupConfig extends ActionItem<Group> {
    public static final String GROUP_TAG = "group";

    private ExternalParametrization externalParametrization = new ExternalParametrization(getRoot());

    public GroupConfig(TransformableConfig parent) {
        super(parent, GROUP_TAG);
    }

    public GroupConfig(TransformableConfig parent, Group group) {
        super(parent, group, GROUP_TAG);
    }

    @Override
    protected Group toBean(Object o) {
        // The cast throws ClassCastException for any object that is not a Group.
        return (Group) o;
    }

    public ExternalParametrization getExternalParametrization() {
        return externalParametrization;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        externalParametrization.writeTo(element);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        externalParametrization.readFrom(element);
    }
}
