/*
 * Represents a link: a config that stands for another config, found by targetId either in the own
 * project or, when mergedProjectId is not blank, in that merged project. The target is looked up
 * lazily through the installer GUI config of the project that loadMergedProject returns. Once
 * found, it is cached in a transient field. Descriptor, label, string form and link-following
 * searches all delegate to the target. Lookup failures are printed to standard error once per
 * distinct message. Only the two ids are stored in the element, and Java serialization can
 * substitute the target for the link.
 */
package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.Bean;
import com.install4j.config.ProjectConfig;
import com.install4j.config.advanced.MergedProject;

import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;
import java.util.HashSet;
import java.util.Set;

import org.jdom2.Element;

public class LinkConfig extends BeanConfig<Bean> {
    public static final String LINK_ELEMENT = "link";
    private static final String TARGET_ID_ATTRIBUTE = "targetId";
    private static final String MERGED_PROJECT_ID_ATTRIBUTE = "mergedProjectId";

    private static final String DEFAULT_TARGET_ID = "";
    private static final String DEFAULT_MERGED_PROJECT_ID = "";

    private String targetId = DEFAULT_TARGET_ID;
    private String mergedProjectId = DEFAULT_MERGED_PROJECT_ID;

    /**
     * Transient and cached only once a lookup succeeds; a null result is retried on every
     * getTarget call.
     */
    private transient BeanConfig target;
    private transient BeanInfo beanInfo;
    /**
     * Being transient, this set is null after Java deserialization, which is why logMessage
     * recreates it.
     */
    private transient Set<String> reportedMessages = new HashSet<>();

    public LinkConfig(TransformableConfig root) {
        super(root, LINK_ELEMENT);
    }

    /**
     * The target's id is taken at construction, so target must not be null.
     */
    public LinkConfig(TransformableConfig root, BeanConfig target, String mergedProjectId) {
        super(root, LINK_ELEMENT);
        this.target = target;
        this.mergedProjectId = mergedProjectId;
        this.targetId = target.getId();
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * Falls back to the stored raw id while the target cannot be resolved.
     */
    public String getTargetDisplayId() {
        BeanConfig target = getTarget();
        if (target == null) {
            return getTargetId();
        }
        return target.getDisplayedId();
    }

    public String getMergedProjectId() {
        return mergedProjectId;
    }

    @Override
    protected Bean toBean(Object bean) {
        return (Bean) bean;
    }

    @Override
    public boolean canInstantiate() {
        return false;
    }

    @Override
    public ConfigType getDescriptor() {
        // Null whenever the target is unresolved, so callers must handle a link without a
        // descriptor.
        return getTarget() != null ? getTarget().getDescriptor() : null;
    }

    @Override
    public ConfigType getDefaultDescriptor() {
        return getTarget() != null ? getTarget().getDefaultDescriptor() : null;
    }

    @Override
    public BeanInfo getBeanInfo() {
        if (beanInfo == null) {
            beanInfo = new SimpleBeanInfo();
        }
        return beanInfo;
    }

    public boolean isExportable() {
        return false;
    }

    public BeanConfig getTarget() {
        // The lookup runs only while no target is cached, and it does not follow links. A null
        // project has already been logged by loadMergedProject.
        if (target == null) {
            ProjectConfig mergedProject = loadMergedProject();
            if (mergedProject != null) {
                target = mergedProject.getInstallerGuiConfig().findConfigMatching(new IdMatcher(targetId), false);
                if (target == null) {
                    logMessage("Missing target config with ID " + targetId, null);
                }
            }
        }
        return target;
    }

    public MergedProject getMergedProject() {
        return ((ProjectConfig) getRoot()).getApplicationSettings().getMergedProjects().findById(mergedProjectId);
    }

    /**
     * A blank merged project id means the own root. An unknown id, or a project that fails to
     * load, is logged and gives null.
     */
    private ProjectConfig loadMergedProject() {
        if (hasNoMergedProject()) {
            return (ProjectConfig) getRoot();
        }

        MergedProject mergedProject = getMergedProject();
        if (mergedProject == null) {
            logMessage("Missing merged project with ID " + mergedProjectId + " for link with ID " + getId(), null);
            return null;
        }

        try {
            return ((ProjectConfig) getRoot()).getProjectFor(mergedProject);
        } catch (Exception e) {
            logMessage("Could not load merged project \"" + mergedProject.getProjectFile() + "\" triggered by link with ID " + getId(), e);
            return null;
        }
    }

    // each message is only reported once
    private void logMessage(String message, Exception e) {
        if (reportedMessages == null) {
            reportedMessages = new HashSet<>();
        }
        // Messages are compared by text alone, so a repeat with a different exception is not
        // printed again.
        if (reportedMessages.contains(message)) {
            return;
        }

        reportedMessages.add(message);
        System.err.println(message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    @Override
    protected void readElement(Element e) {
        super.readElement(e);
        targetId = readAttribute(e, TARGET_ID_ATTRIBUTE, targetId);
        mergedProjectId = readAttribute(e, MERGED_PROJECT_ID_ATTRIBUTE, mergedProjectId);
    }

    @Override
    public BeanConfig findMatch(BeanMatcher criteria) {
        // When links are followed, the search runs entirely inside the target and the link itself
        // is never matched; an unresolved target yields null.
        if (criteria.isFollowLinks()) {
            BeanConfig target = getTarget();
            return target != null ? target.findMatch(criteria) : null;
        }
        return super.findMatch(criteria);
    }

    @Override
    protected void writeElement(Element e) {
        super.writeElement(e);
        writeAttribute(e, TARGET_ID_ATTRIBUTE, targetId, DEFAULT_TARGET_ID);
        writeAttribute(e, MERGED_PROJECT_ID_ATTRIBUTE, mergedProjectId, DEFAULT_MERGED_PROJECT_ID);
    }

    public boolean hasNoMergedProject() {
        // Whitespace-only ids such as two spaces also count as having no merged project.
        return mergedProjectId.trim().isEmpty();
    }

    @Override
    public String toString() {
        BeanConfig target = getTarget();
        return "Link to " + (target != null ? target.toString() : getTargetId());
    }

    @Override
    public String getLabel() {
        BeanConfig target = getTarget();
        return "link to " + (target != null ? target.getLabel() : getTargetId());
    }

    @Override
    public String describe(boolean plural) {
        return plural ? "links" : "link";
    }

    /**
     * Java serialization hook: while the root is resolving links, the resolved target, possibly
     * null, is written in place of the link.
     */
    private Object writeReplace() {
        if (((ProjectConfig) getRoot()).isResolvingLinks()) {
            return getTarget();
        }
        return this;
    }
}
