/*
 * One element of a tree built by AppUtils.parseXml, holding its name, attributes, last text and
 * child elements. children stays null and hasChildren false until the parser attaches the first
 * child, and getChildrenByName checks the flag before touching the list.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XmlNode {
    public String name;

    public String text;
    public HashMap<String, String> attributes;
    public boolean hasChildren = false;

    public List<XmlNode> children = null;

    public XmlNode(String name, HashMap<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;

        text = null;
    }

    /**
     * Returns an empty string instead of null for a missing key or one mapped to null.
     */
    public String getAttribute(String key) {
        return attributes.get(key) == null ? "" : attributes.get(key);
    }

    /**
     * Searches all descendants depth-first in document order, excluding this node: for a with
     * child b that has its own child b, it returns the outer b, then the inner one.
     */
    public List<XmlNode> getChildrenByName(String name) {
        List<XmlNode> list = new ArrayList<>();

        if(hasChildren) {
            List<XmlNode> children = this.children;

            for(int i = 0; i < children.size(); i++) {
                XmlNode child = children.get(i);

                if(child.name.equals(name)) {
                    list.add(child);
                }

                if(child.hasChildren) {
                    list.addAll(child.getChildrenByName(name));
                }
            }
        }

        return list;
    }
}
