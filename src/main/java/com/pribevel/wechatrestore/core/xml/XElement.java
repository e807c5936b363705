/*
 * Holds a parsed XML element as a tree node with a name, text, an attribute map and an ordered
 * child list, and searches that tree by name. The single-name finders look only at direct
 * children. The path finders repeat that search once per slash-separated segment, so a path is
 * relative to the element it is called on. The getters return the live map and list, so a caller
 * that adds to them changes this node.
 */
package com.pribevel.wechatrestore.core.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XElement {

    private String name;
    private String text;
    private Map<String, String> attributes = new HashMap<>();
    private List<XElement> children = new ArrayList<>();

    public XElement(String nodeName) {
        name = nodeName;
    }

    public String getName() {
        return name;
    }

    public XElement setName(String name) {
        this.name = name;
        return this;
    }

    public String getText() {
        return text;
    }

    public XElement setText(String text) {
        this.text = text;
        return this;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public XElement setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }

    public List<XElement> getChildren() {
        return children;
    }

    public XElement setChildren(List<XElement> children) {
        this.children = children;
        return this;
    }

    public boolean containsAttribute(String attrName) {
        return getAttributes().containsKey(attrName);
    }

    public String getOrDefaultAttribute(String attrName, String defaultValue) {
        // containsKey is checked first, so an absent name yields the default, while a name that is
        // present with a null value still yields null.
        return containsAttribute(attrName) ? getAttributes().get(attrName) : defaultValue;
    }

    /**
     * The attribute is read with an empty default, so asking for attrValue "" also matches
     * children that lack the attribute; the first match in child order wins, and null means none.
     */
    public XElement findChildByElementName(String elementName, String attrName, String attrValue) {
        for (XElement xElement : getChildren()) {
            if (xElement.getName().equals(elementName) &&
                    xElement.getOrDefaultAttribute(attrName, "").equals(attrValue)) {
                return xElement;
            }
        }
        return null;
    }

    public XElement findChildByElementName(String elementName) {
        for (XElement xElement : getChildren()) {
            if (xElement.getName().equals(elementName)) {
                return xElement;
            }
        }
        return null;
    }

    public List<XElement> findChildrenByElementName(String elementName) {
        List<XElement> xElements = new ArrayList<>();

        for (XElement xElement : getChildren()) {
            if (xElement.getName().equals(elementName)) {
                xElements.add(xElement);
            }
        }

        return xElements;
    }

    /**
     * Walks down one level per segment, taking the first child with that name each time:
     * "appmsg/title" finds the first appmsg child, then that child's first title child. Once a
     * step finds nothing, root stays null and the loop stops, so null is returned.
     */
    public XElement findChildByPath(String path) {
        String[] paths = path.split("/");
        XElement root = this;

        for (String pathString : paths) {
            if (root == null) {
                break;
            }

            root = root.findChildByElementName(pathString);
        }

        return root;
    }

    /**
     * Keeps every match at each level, not just the first. If this element has two a children,
     * each holding three b children, "a/b" returns all six in document order. An empty level
     * leaves every later level empty, so the result is then an empty list, not null.
     */
    public List<XElement> findChildrenByPath(String path) {
        String[] paths = path.split("/");
        List<XElement> rootXElement = Arrays.asList(this);
        List<XElement> retXElement = new ArrayList<>();

        for (int i = 0; i < paths.length; ++i) {
            String pathString = paths[i];
            for (int j = 0; j < rootXElement.size(); ++j) {
                XElement root = rootXElement.get(j);
                retXElement.addAll(root.findChildrenByElementName(pathString));
            }
            // The matches of this level become the roots searched by the next segment, and a fresh
            // list collects the next level.
            rootXElement = retXElement;
            retXElement = new ArrayList<>();
        }
        return rootXElement;
    }
}
