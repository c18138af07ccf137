/* Stand-in for the ENOVIA API class com.matrixone.search.index.ConfigModeler, written for this project from its callers. */
package com.matrixone.search.index;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/**
 * The search index configuration: an XML document kept in the "content" field of page SearchConfig.xml, one
 * INDEXEDVAULT element per indexed vault ("*": all), holding BOTYPE, BOTYPEFIELDS (with FIELD), RELTYPE and
 * RELTYPEFIELDS (with FIELD) elements. Elements added with customized "true" are also written, each in an
 * add element, to page SearchIndexcustom.xml on commit. Edits stay in this instance until commit.
 */
public class ConfigModeler {

	static final String CONFIG_PAGE = "SearchConfig.xml";
	static final String CUSTOM_PAGE = "SearchIndexcustom.xml";

	private final Document config;

	public ConfigModeler(Context context) throws MatrixException {
		AdminObject page = Store.get().admin("page", CONFIG_PAGE);
		String xml = page == null || page.get("content") == null || page.get("content").trim().isEmpty()
				? "<SEARCHCONFIG/>" : page.get("content");
		try {
			config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new MatrixException("Search configuration cannot be read: " + e.getMessage());
		}
		strip(config.getDocumentElement());
	}

	/** Drops the blank text between elements (the output is indented anew). */
	private static void strip(Node node) {
		NodeList nodes = node.getChildNodes();
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty()) {
				node.removeChild(n);
			} else {
				strip(n);
			}
		}
	}

	// ---------------------------------------------------------------- the document

	private Element vault(String vault) {
		Element v = child(config.getDocumentElement(), "INDEXEDVAULT", vault);
		if (v == null) {
			v = config.createElement("INDEXEDVAULT");
			v.setAttribute("name", vault);
			config.getDocumentElement().appendChild(v);
		}
		return v;
	}

	private static Element child(Element parent, String tag, String name) {
		if (parent == null) {
			return null;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && n.getNodeName().equals(tag) && name.equals(((Element) n).getAttribute("name"))) {
				return (Element) n;
			}
		}
		return null;
	}

	private Element element(String vault, String tag, String name) {
		return child(vault(vault), tag, name);
	}

	private Element field(String vault, String groupTag, String group, String name) {
		return child(element(vault, groupTag, group), "FIELD", name);
	}

	private Element add(Element parent, String tag, String name, String... attributes) {
		Element e = config.createElement(tag);
		e.setAttribute("name", name);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1] == null ? "" : attributes[i + 1]);
		}
		parent.appendChild(e);
		return e;
	}

	private static boolean remove(Element e) {
		if (e == null) {
			return false;
		}
		e.getParentNode().removeChild(e);
		return true;
	}

	private static String attribute(Element e, String attribute) {
		return e == null || !e.hasAttribute(attribute) ? null : e.getAttribute(attribute);
	}

	private static String xml(Node node) throws MatrixException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new MatrixException("Search configuration cannot be written: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- types and relationships

	public boolean addBOType(String vault, String type, String includes, String excludePolicies, String customized) {
		return element(vault, "BOTYPE", type) == null
				&& add(vault(vault), "BOTYPE", type, "includes", includes, "excludepolicies", excludePolicies,
						"customized", customized) != null;
	}

	public boolean addRELType(String vault, String relationship, String includes, String excludePolicies,
			String customized) {
		return element(vault, "RELTYPE", relationship) == null
				&& add(vault(vault), "RELTYPE", relationship, "includes", includes, "excludepolicies", excludePolicies,
						"customized", customized) != null;
	}

	public boolean removeBOType(String vault, String type) {
		return remove(element(vault, "BOTYPE", type));
	}

	public boolean removeRELType(String vault, String relationship) {
		return remove(element(vault, "RELTYPE", relationship));
	}

	public String getBOTYPEAttribute(String vault, String type, String attribute) throws MatrixException {
		return attribute(element(vault, "BOTYPE", type), attribute);
	}

	public String getRELTYPEAttribute(String vault, String relationship, String attribute) throws MatrixException {
		return attribute(element(vault, "RELTYPE", relationship), attribute);
	}

	public void setBOTYPEAttribute(String vaults, String type, String attribute, String value) {
		for (String v : vaults.split(",")) {
			Element e = element(v.trim(), "BOTYPE", type);
			if (e != null) {
				e.setAttribute(attribute, value);
			}
		}
	}

	public void setRELTYPEAttribute(String vaults, String relationship, String attribute, String value) {
		for (String v : vaults.split(",")) {
			Element e = element(v.trim(), "RELTYPE", relationship);
			if (e != null) {
				e.setAttribute(attribute, value);
			}
		}
	}

	// ---------------------------------------------------------------- field groups and fields

	/** Adds the field group, or sets its application and customized where it is there. */
	public void addBOTypeField(String vault, String group, String application, String customized) {
		Element e = element(vault, "BOTYPEFIELDS", group);
		if (e == null) {
			add(vault(vault), "BOTYPEFIELDS", group, "application", application, "customized", customized);
		} else {
			e.setAttribute("application", application == null ? "" : application);
			e.setAttribute("customized", customized == null ? "" : customized);
		}
	}

	public void addRELTypeField(String vault, String group, String application, String customized) {
		Element e = element(vault, "RELTYPEFIELDS", group);
		if (e == null) {
			add(vault(vault), "RELTYPEFIELDS", group, "application", application, "customized", customized);
		} else {
			e.setAttribute("application", application == null ? "" : application);
			e.setAttribute("customized", customized == null ? "" : customized);
		}
	}

	public boolean removeBOTypeFields(String vault, String group) {
		return remove(element(vault, "BOTYPEFIELDS", group));
	}

	public boolean removeRELTypeFields(String vault, String group) {
		return remove(element(vault, "RELTYPEFIELDS", group));
	}

	/** Adds the field to the group; false where the group is not there or has the field. */
	public boolean addField(String vault, String group, String name, String select, String type, boolean parametric,
			String customized) {
		Element g = element(vault, "BOTYPEFIELDS", group);
		return g != null && child(g, "FIELD", name) == null && add(g, "FIELD", name, "select", select, "type", type,
				"parametric", String.valueOf(parametric), "customized", customized) != null;
	}

	public boolean addRELField(String vault, String group, String name, String select, String type, boolean parametric,
			String customized) {
		Element g = element(vault, "RELTYPEFIELDS", group);
		return g != null && child(g, "FIELD", name) == null && add(g, "FIELD", name, "select", select, "type", type,
				"parametric", String.valueOf(parametric), "customized", customized) != null;
	}

	public boolean removeBOField(String vault, String group, String name) {
		return remove(field(vault, "BOTYPEFIELDS", group, name));
	}

	public boolean removeRELField(String vault, String group, String name) {
		return remove(field(vault, "RELTYPEFIELDS", group, name));
	}

	public String getFieldAttribute(String vault, String group, String name, String attribute) throws MatrixException {
		return attribute(field(vault, "BOTYPEFIELDS", group, name), attribute);
	}

	public String getRELFieldAttribute(String vault, String group, String name, String attribute)
			throws MatrixException {
		return attribute(field(vault, "RELTYPEFIELDS", group, name), attribute);
	}

	public void setFieldAttribute(String vaults, String group, String name, String attribute, String value) {
		for (String v : vaults.split(",")) {
			Element e = field(v.trim(), "BOTYPEFIELDS", group, name);
			if (e != null) {
				e.setAttribute(attribute, value);
			}
		}
	}

	public void setRELFieldAttribute(String vaults, String group, String name, String attribute, String value) {
		for (String v : vaults.split(",")) {
			Element e = field(v.trim(), "RELTYPEFIELDS", group, name);
			if (e != null) {
				e.setAttribute(attribute, value);
			}
		}
	}

	// ---------------------------------------------------------------- whole configuration

	public String getConfig() throws MatrixException {
		return xml(config);
	}

	/** Removes every element added with customized "true". */
	public void cleanAllCustom() {
		NodeList all = config.getElementsByTagName("*");
		for (int i = all.getLength() - 1; i >= 0; i--) {
			Element e = (Element) all.item(i);
			if ("true".equalsIgnoreCase(e.getAttribute("customized")) && e.getParentNode() != null) {
				e.getParentNode().removeChild(e);
			}
		}
	}

	/** Writes the configuration, and the customized elements (outermost ones), to their pages. */
	public void commit(Context context) throws MatrixException {
		StringBuilder custom = new StringBuilder();
		NodeList all = config.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if ("true".equalsIgnoreCase(e.getAttribute("customized"))
					&& !"true".equalsIgnoreCase(((Element) e.getParentNode()).getAttribute("customized"))) {
				custom.append("<add>\n").append(xml(e)).append("</add>\n");
			}
		}
		page(CONFIG_PAGE).set("content", getConfig());
		page(CUSTOM_PAGE).set("content", custom.toString());
	}

	private static AdminObject page(String name) {
		AdminObject page = Store.get().admin("page", name);
		return page != null ? page : Store.get().addAdmin("page", name);
	}
}
