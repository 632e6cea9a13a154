package com.hp.ocs.utils;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One configuration file of {@link XmlConfig}, found by name as a plain file on the class path so
 * that its timestamp can be watched. Each child element of the root is a group named by its tag;
 * each child element of a group is a key named by its tag, with its text as the value.
 */
class XmlConfigFile {

	XmlConfigFile(String name) {
		_name = name;
	}

	private final String _name;

	private File _file;

	private long _lastModified;

	private boolean _reload;

	private Document _document;

	private Map _group2KeyValue = new HashMap();

	public String getConfigName() {
		return _name;
	}

	/**
	 * Reads and parses the file. Returns false, keeping what was loaded before, when the file is
	 * not on the class path or does not parse.
	 */
	public boolean load() {
		try {
			URL url = XmlConfigFile.class.getResource("/" + _name);
			if (url == null || !"file".equals(url.getProtocol()))
				return false;
			File file = new File(url.toURI());
			long lastModified = file.lastModified();
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(file);
			Map group2KeyValue = new HashMap();
			for (Node g = document.getDocumentElement().getFirstChild(); g != null; g = g.getNextSibling()) {
				if (g.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Map key2Value = new HashMap();
				for (Node k = g.getFirstChild(); k != null; k = k.getNextSibling()) {
					if (k.getNodeType() == Node.ELEMENT_NODE)
						key2Value.put(k.getNodeName(), k.getTextContent());
				}
				group2KeyValue.put(g.getNodeName(), key2Value);
			}
			_file = file;
			_lastModified = lastModified;
			_document = document;
			_group2KeyValue = group2KeyValue;
			_reload = false;
			return true;
		} catch (Exception e) {
			System.out.println("Config file " + _name + " can NOT be parsed: " + e);
			return false;
		}
	}

	/**
	 * True when the file's timestamp differs from the loaded one, or after informReload.
	 */
	public boolean isModified() {
		return _reload || _file == null || _file.lastModified() != _lastModified;
	}

	/**
	 * Makes the next isModified() true, so the file is loaded again.
	 */
	public void informReload() {
		_reload = true;
	}

	/**
	 * group name -> (key -> value) of the last load.
	 */
	public Map getGroup2KeyValue() {
		return _group2KeyValue;
	}

	public InputStream getFileInputStream() throws IOException {
		return new FileInputStream(_file);
	}

	/**
	 * The group element of that name, or null.
	 */
	public Element getConfigNode(String nodeName) {
		Document document = _document;
		if (document == null)
			return null;
		for (Node g = document.getDocumentElement().getFirstChild(); g != null; g = g.getNextSibling()) {
			if (g.getNodeType() == Node.ELEMENT_NODE && g.getNodeName().equals(nodeName))
				return (Element) g;
		}
		return null;
	}

	/**
	 * The group element of that name as XML text, or null.
	 */
	public Reader getConfigNodeAsReader(String nodeName) {
		Element ele = getConfigNode(nodeName);
		if (ele == null)
			return null;
		try {
			CharArrayWriter cat = new CharArrayWriter();
			XMLSerializer ser = new XMLSerializer(cat, null);
			ser.serialize(ele);
			return new java.io.CharArrayReader(cat.toCharArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
