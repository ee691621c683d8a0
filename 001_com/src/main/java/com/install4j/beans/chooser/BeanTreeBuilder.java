/*
 * Builds a tree model of bean classes found by a class entry scanner, which calls back into visit
 * for each class while the constructor runs. A class becomes a node only if it can be instantiated
 * and matches a requested bean type, and it is placed under its category node or the root.
 */
package com.install4j.beans.chooser;

import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.welneria.internal.gui.registry.RootNode;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.editor.beans.scanning.ClassEntryScanner;
import com.install4j.editor.beans.scanning.ClassEntryVisitor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Map;
import java.util.jar.Attributes;

public class BeanTreeBuilder extends RegistryTreeModel implements ClassEntryVisitor {

  private Class[] beanTypes;

  public BeanTreeBuilder(String rootLabel, String path, Class[] beanTypes) {
    this(rootLabel, new String[]{path}, beanTypes);
  }

  public BeanTreeBuilder(String rootLabel, String[] categories, Class[] beanTypes) {
    this.beanTypes = beanTypes;
    // Scanning happens inside the constructor, so beanTypes must be assigned before it, since
    // visit reads it for every class.
    new ClassEntryScanner(new String[]{rootLabel}, categories, this).scan();
  }

  @Override
  public boolean visit(Map.Entry<String, Attributes> entry, Class<?> clazz) {
    RootNode rootNode = (RootNode) root;
    try {
      // fails for beans that cannot be instantiated
      clazz.getDeclaredConstructor().newInstance();
      BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
      if (!matchesBeanTypes(beanInfo.getBeanDescriptor().getBeanClass())) {
        return false;
      }
      BeanNode beanNode = new BeanNode(beanInfo, entry);
      // Returning true reports the class as accepted; rejected or failing classes return false.
      insertSorted(beanNode, getParentNode(beanNode, rootNode));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean matchesBeanTypes(Class<?> beanClass) {
    // A null type array accepts every bean class, while an empty array accepts none.
    if (beanTypes == null) {
      return true;
    }
    for (Class beanType : beanTypes) {
      if (beanType.isAssignableFrom(beanClass)) {
        return true;
      }
    }
    return false;
  }

  private RegistryNode getParentNode(BeanNode node, RootNode rootNode) {
    String beanCategory = ObjectCopier.getAttribute(node.getBeanInfo().getBeanDescriptor(), "beanCategory", "");
    // An empty or absent category attribute puts the bean directly under the root.
    if (!beanCategory.isEmpty()) {
      return findLeaf(beanCategory, rootNode);
    } else {
      return rootNode;
    }
  }

}
