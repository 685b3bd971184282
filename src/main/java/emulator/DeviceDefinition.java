/*
 * Builds a named device or family description from an XML element: its define children become
 * string properties, a parent found by name supplies any keys the element lacks, and lookups
 * return empty text or 0 when a key is absent.
 */
package emulator;

import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DeviceDefinition {
  String name;
  Properties defines = new Properties();
  DeviceDefinition parent;
  boolean family;
  
  public DeviceDefinition() { }
  
  public DeviceDefinition(Element e) {
    name = e.getAttribute("name").toLowerCase();
    parseElement(e);
  }
  
  private void parseElement(Element element) {
    NodeList children = element.getChildNodes();
    for (int i=0; i<children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element ec = (Element)child;
        if (ec.getNodeName().toLowerCase().equals("define")) {
          addDefine(ec);
        }
      }
    }
    
    this.family = element.getNodeName().toLowerCase().equals("family");
    // The parent is looked up once here, after this element's own defines are read, so
    // inheritDefines can only fill keys that are still missing.
    parent = DeviceLoader.findDevice(element.getAttribute("parent").toLowerCase());
    inheritDefines();
  }
  
  /**
   * Inherit any properties defined by ancestors
   */
  void inheritDefines() {
    // Walks from the parent upward and adds a key only if it is absent, so the nearest ancestor's
    // value wins and this element's own values are never overwritten.
    DeviceDefinition p = parent;
    while (p != null) {
      for (Enumeration e=p.defines.keys(); e.hasMoreElements(); ) {
        String key = (String)e.nextElement();
        String value = (String)p.defines.get(key);
        if (!defines.containsKey(key)) {
          defines.put(key, value);
        }
      }
      p = p.parent;
    }
  }

  void addDefine(Element ec) {
    String key = ec.getAttribute("name");
    String value = ec.getAttribute("value");
    // When the same name appears twice, the first define is kept.
    if (!defines.containsKey(key)) {
      defines.put(key, value);
    }
  }

  int getIntProperty(String key) {
    int n = 0;
    try {
      // A missing key yields "", which fails to parse, so absent and non-numeric values both give
      // 0.
      n = Integer.parseInt(getProperty(key));
    }
    catch (Exception e) { }
    return n;
  }

  String getProperty(String key) {
    String s = (String)defines.get(key);
    if (s == null) s = "";
    return s;
  }

  public String toString() {
    return name;
  }
}
