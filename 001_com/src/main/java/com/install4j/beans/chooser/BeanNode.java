/*
 * Wraps an introspected bean class and its manifest entry as a selectable tree value. The payload
 * is a fresh instance, the label adds an optional minimum Java version, and an optional integer
 * sort key on the descriptor orders beans among themselves and against leaf nodes.
 */
package com.install4j.beans.chooser;

import com.welneria.internal.gui.registry.LeafNode;
import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.ValueNode;
import com.welneria.internal.util.ObjectCopier;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.util.Map;
import java.util.jar.Attributes;

import org.jetbrains.annotations.NotNull;

public class BeanNode extends ValueNode {
  private BeanInfo beanInfo;
  private Map.Entry<String, Attributes> entry;

  public BeanNode(BeanInfo beanInfo, Map.Entry<String, Attributes> entry) {
    this.beanInfo = beanInfo;
    this.entry = entry;
  }

  public BeanInfo getBeanInfo() {
    return beanInfo;
  }

  public Map.Entry<String, Attributes> getEntry() {
    return entry;
  }

  @Override
  public Object getPayload() {
    try {
      return beanInfo.getBeanDescriptor().getBeanClass().getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public @NotNull String getLabel() {
    BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
    StringBuilder sb = new StringBuilder();
    sb.append(beanDescriptor.getShortDescription());
    // Example: short description "Runs a script" with attribute "11" gives "Runs a script Requires
    // at least Java 11."
    String minimumJavaVersion = ObjectCopier.getAttribute(beanDescriptor, "minimumJavaVersion", null);
    if (minimumJavaVersion != null) {
      sb.append(" Requires at least Java ").append(minimumJavaVersion).append(".");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return beanInfo.getBeanDescriptor().getDisplayName();
  }

  @Override
  public int compareNodes(@NotNull RegistryNode other) {
    Integer sortKey = ObjectCopier.getAttribute(beanInfo.getBeanDescriptor(), "sortKey", null, Integer.class);
    // Against a leaf node, a sort key of zero or less puts this bean first; a missing or positive
    // key puts it after.
    if (other instanceof LeafNode) {
      return sortKey != null && sortKey <= 0 ? -1 : 1;
    }
    if (other instanceof BeanNode) {
      Integer sortKey2 = ObjectCopier.getAttribute(((BeanNode) other).beanInfo.getBeanDescriptor(), "sortKey", null, Integer.class);
      // Only when both beans carry a sort key is it compared numerically, e.g. 2 before 5;
      // otherwise the inherited ordering decides.
      if (sortKey != null && sortKey2 != null) {
        return sortKey.compareTo(sortKey2);
      } else {
        return super.compareNodes(other);
      }
    } else {
      return super.compareNodes(other);
    }
  }
}
