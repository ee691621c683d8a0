/*
 * Tree model of code snippets read from XML gallery files. reload clears the root and runs a
 * ManifestEntryScanner over three manifest resources, with the attribute name Code-Gallery and
 * this object as visitor. The key of each visited entry names an XML resource, and each code
 * element in it becomes a leaf. Only snippets whose tag is in the owning dialog's tag set are
 * added. Untagged ones go into a folder path under the root, and tagged ones go under a single
 * shared group node placed first.
 */
package com.install4j.b.d.e.h.c.snippet;

import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.welneria.internal.gui.registry.RootNode;
import com.install4j.editor.beans.scanning.ManifestEntryScanner;
import com.install4j.editor.beans.scanning.ManifestEntryVisitor;
import com.install4j.editor.beans.scanning.ManifestScanner;

import java.io.StringReader;
import java.net.URL;
import java.util.Map;
import java.util.jar.Attributes;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

public class CodeGalleryTree extends RegistryTreeModel implements ManifestEntryVisitor {
    private static String[] resourcePaths = new String[] {"/com/install4j/gui/views/installer/beaninfos/screens.mf",
                                                          "/com/install4j/gui/views/installer/beaninfos/actions.mf",
                                                          "/com/install4j/gui/views/installer/beaninfos/formcomponents.mf"};

    private final static String GALLERY_NAME = "Code-Gallery";
    private final static String ELEMENT_CODE = "code";
    private final static String ATTR_NAME = "name";
    private final static String ATTR_TAG = "tag";
    private final static String ATTR_DESCRIPTION = "description";

    private ManifestScanner loader;
    private CodeSnippetDialog dialog;

    public CodeGalleryTree(CodeSnippetDialog dialog) {
        this.dialog = dialog;
        loader = new ManifestEntryScanner(resourcePaths, new String[]{GALLERY_NAME}, this);
    }

    public void reload() {
        final RootNode rootNode = (RootNode) root;
        rootNode.removeAllChildren();
        loader.scan();
        // Listeners are notified once, after the whole scan, so the view rebuilds from the final
        // structure.
        nodeStructureChanged(rootNode);
    }

    @Override
    public boolean visit(Map.Entry<String, Attributes> entry) {
        Document doc = loadDocument(entry.getKey());
        if (doc == null) {
            // Returning false reports the entry as not loaded; a missing or unparseable file has
            // already been logged by loadDocument.
            return false;
        } else {
            for (Element codeElement: doc.getRootElement().getChildren(ELEMENT_CODE)) {
                loadEntry(codeElement);
            }
            return true;
        }
    }

    private void loadEntry(Element codeElement) {
        final String tag = codeElement.getAttributeValue(ATTR_TAG, "");
        // A missing tag attribute gives "", so untagged snippets are added only when the dialog's
        // set contains the empty string.
        if (!dialog.getSelectedLabel().contains(tag)) {
            return;
        }
        final String name = codeElement.getAttributeValue(ATTR_NAME, "");
        // A name such as "Files/Copy file" splits into two parts, and the last part, "Copy file",
        // becomes the leaf label. An empty name gives one empty part, so that entry is logged and
        // dropped.
        String[] path = name.split("/");
        RegistryNode parentNode = getParentNode(path, tag);
        String label = path[path.length - 1];
        if (label.isEmpty()) {
            System.err.println("Code entry name must not be empty");
            return;
        }
        final String description = codeElement.getAttributeValue(ATTR_DESCRIPTION, "");
        insertLeaf(new CodeSnippetNode(tag, label, description, codeElement.getTextTrim()), parentNode);
    }

    private RegistryNode getParentNode(String[] path, String tag) {
        if (tag.isEmpty()) {
            return ensurePath(path);
        } else {
            return ensurePath(path, getOrCreateTagGroup());
        }
    }

    private CodeGalleryGroupNode getOrCreateTagGroup() {
        final RootNode rootNode = (RootNode) root;
        // Searches the root's direct children in order. At most one group node exists, because a
        // new one is inserted at index 0 and found on later calls.
        for (int i = 0, childCount = rootNode.getChildCount(); i < childCount; i++) {
            final RegistryNode regNode = (RegistryNode) rootNode.getChildAt(i);
            if (regNode instanceof CodeGalleryGroupNode) {
                return (CodeGalleryGroupNode) regNode;
            }
        }
        final CodeGalleryGroupNode tagGroupNode = new CodeGalleryGroupNode();
        rootNode.insert(tagGroupNode, 0);
        return tagGroupNode;
    }

    protected Document loadDocument(String resource) {
        try {
            URL url = getClass().getClassLoader().getResource(resource);
            if (url == null) {
                System.err.println("Cannot find code gallery file: "+ resource);
                return null;
            }

            SAXBuilder builder = new SAXBuilder();
            // remote entities are replaced by an empty document instead of being fetched
            builder.setEntityResolver((publicId, systemId) -> {
                if (systemId.startsWith("http://") || systemId.startsWith("https://")) {
                    return new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
                } else {
                    return null;
                }
            });
            return builder.build(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
