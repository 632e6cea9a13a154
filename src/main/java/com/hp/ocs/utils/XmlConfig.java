package com.hp.ocs.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * XmlConfig is a component to handle XML configurations used in generic OCS
 * applications. All of the parameters in the configurations are organize using
 * three levels:
 * 
 * <pre>
 * -- Root XML element
 * -- One or more child elements of root
 * -- One or more &quot;property name&quot;/&quot;property value&quot; element pairs within a child 
 * </pre>
 * 
 * <p>
 * XmlConfig supports the following capabilities: lookup based on child elements
 * feature, default values based on &quot;wconfig.xml&quot; default XML file, and
 * per-application configurations. The application configurations are used to
 * override properties in the default configuration.
 * </p>
 * 
 * Auto reload - Every 5 sec, the timestamp of the file will automatically checked and load the new data if the file is modified. 
 */

public class XmlConfig {

	/**
	 * Fixes the application file name, e.g. "vpr" gives "vpr.xml", so getAppConfigName never reads
	 * the stack.
	 */
	XmlConfig(String app) { _appConfigName = app + ".xml"; }
	
	/**
	 * A missing key and unparsable text both yield defaultValue. "8 " with a trailing space also
	 * falls back, since parseInt does not trim.
	 */
	public int getParameterAsInt(String app, String key, int defaultValue) {
		int val;
		try {
			val = Integer.parseInt(getParameter(app, key));
		} catch (Exception e) {
			val = defaultValue;
		}
		return val;
	}
	
	/**
	 * Only the first character counts: "yes", "True" and "1" are true, and any other text is
	 * false. A missing or empty value is false.
	 */
	public boolean getParameterAsBoolean(String app, String key) {
		String val = getParameter(app, key);
		if (val == null || val.length() < 1) return false;
		switch(val.charAt(0)) {
			case '1':
			case 't':
			case 'y':
			case 'T':
			case 'Y':
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Get a parameter value, or defaultValue if it is not set.
	 */
	
	public String getParameter(String app, String key, String defaultValue) {
		String val = getParameter(app, key);
		if (val == null) return defaultValue;
		return val;
	}
	
	/**
	 * Load the parameter from the configuration
	 * 
	 * @param group -
	 *            The application config name
	 * @param key -
	 *            The Parameter key to find
	 * @return Return the value of param,if not found, return null
	 */
	public String getParameter(String group, String key) {
		// A read arriving more than 5000 ms after the last refresh first reloads changed files on
		// the calling thread.
		if ((System.currentTimeMillis() - _lastRefreshTime) > 5000) refresh();
		String p = null;
		synchronized (_group2KeyValue) {
			Map key2Value = (Map) _group2KeyValue.get(group);
			// An unknown group prints a warning on every call and returns null. An unknown key in
			// a known group returns null silently.
			if (key2Value == null) {
				reportError(group, null);
			} else {
				p = (String) key2Value.get(key);
			}
		}
		return p;
	}
	
	public long getParameterAsLong(String app, String key, long defaultValue) {
		long val;
		try {
			val = Long.parseLong(getParameter(app, key));
		} catch (Exception e) {
			val = defaultValue;
		}
		return val;
	}
	
	/**
	 * Same first-character rule, but a missing or empty value returns defaultValue.
	 */
	public boolean getParameterAsBoolean(String app, String key, boolean defaultValue) {
		String val = getParameter(app, key);
		if (val == null || val.length() < 1) return defaultValue;
		switch(val.charAt(0)) {
			case '1':
			case 't':
			case 'y':
			case 'T':
			case 'Y':
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Return the config name (file name) for the current application caller.
	 * 
	 * @return the application name for the current application caller
	 */

	public String getAppConfigName() {
		// With no name set, the name comes from the outermost stack frame, the last line of the
		// trace. For "\tat com.x.Main.main(Main.java:5)" the "\n\tat " prefix, package and method
		// are cut, giving "Main.xml". The result is cached.
		if (_appConfigName == null) {
			StringWriter sw = new StringWriter();
			Throwable t = new Throwable();
			t.printStackTrace(new PrintWriter(sw));
			String stackTrace = sw.toString();
			int size = (new StringTokenizer(stackTrace, "\n")).countTokens();
			int i = -1;
			for (int k = 0; k < (size - 1); k++) {
				i = stackTrace.indexOf("\n", i + 1);
			}
			int s = i + "\n\tat ".length();
			int e = stackTrace.indexOf("(", s);
			String callerClassName = stackTrace.substring(s, e);
			callerClassName = callerClassName.substring(0, callerClassName
					.lastIndexOf("."));
			callerClassName = callerClassName.substring(callerClassName
					.lastIndexOf('.') + 1);
			_appConfigName = callerClassName + ".xml";
		}
		return _appConfigName;
	}

	/**
	 * Set the application config name, this will override the default name
	 * return from getAppConfigName()
	 * 
	 * @param appConfigName
	 */

	public void setAppConfigName(String appConfigName) {
		this._appConfigName = appConfigName;
		// The default file is loaded first if needed, so the app file's values merge over it.
		if (_name2XmlConfigFile.get(XmlConfig.DEFAULT_FILE) == null) {
			refresh();
		}
		XmlConfigFile configFile = new XmlConfigFile(_appConfigName);
		if (load(configFile)) {
			synchronized (_name2XmlConfigFile) {
				_name2XmlConfigFile.put(_appConfigName, configFile);
			}
		}
	}

	/**
	 * @param name -
	 *            config name
	 * @return Properties -if not found, the group, return null
	 */
	public synchronized Properties group2Properties(String name) {
		if ((System.currentTimeMillis() - _lastRefreshTime) > 5000) refresh();
		Map key2Value = (Map) _group2KeyValue.get(name);
		if (key2Value == null) {
			reportError(name, null);
			return null;
		} else {
			// Returns a copy, so changing the returned Properties does not alter the
			// configuration.
			Properties p = new Properties();
			p.putAll(key2Value);
			return p;
		}
	}

	/**
	 * Test a config ID (config name) is existed?
	 * 
	 * @param name -
	 *            config name
	 * @return boolean : true if ID is existed, otherwise false
	 */
	public boolean isExistConfigId(String name) {
		if ((System.currentTimeMillis() - _lastRefreshTime) > 5000) refresh();
		return _group2KeyValue.get(name) != null;
	}

	/**
	 * Return the file InputStream that xmlConfig loaded.
	 * 
	 * @param configName -
	 *            the file name.
	 * @throws IOException
	 */
	public InputStream getConfigFileInputStream(String configName)
			throws IOException {
		if ((System.currentTimeMillis() - _lastRefreshTime) > 5000) refresh();
		XmlConfigFile f = (XmlConfigFile) _name2XmlConfigFile.get(configName);
		if (f == null)
			return null;
		else
			return f.getFileInputStream();
	}

	/**
	 * Return the config node depend on the node name, if not exists, return
	 * null
	 * 
	 * @param nodeName
	 * @return node reference for use. caller just do one time parse method
	 *         for node, can not do multiple parse.
	 */
	public Reader getConfigNodeAsReader(String nodeName) {
		if ((System.currentTimeMillis() - _lastRefreshTime) > 5000) refresh();
		// The app file is tried first, then the default. A node in the app file replaces the
		// default node whole, unlike parameters, which merge key by key.
		XmlConfigFile f = (XmlConfigFile) _name2XmlConfigFile
				.get(getAppConfigName());
		Reader r = null;
		if (f != null) r = f.getConfigNodeAsReader(nodeName);

		if (r != null) {
			return r;
		} else {
			f = (XmlConfigFile) _name2XmlConfigFile.get(XmlConfig.DEFAULT_FILE);
			if (f != null) r = f.getConfigNodeAsReader(nodeName);
			if (r != null) {
				return r;
			} else {
				System.out.println("Warnning:Config node " + nodeName
						+ " is NOT existed!");
				return null;
			}
		}
	}

	/**
	 * Return the config node depend on the node name, if not exists, return
	 * null
	 * 
	 * @param nodeName
	 * @return node reference for use. caller just do one time parse method
	 *         for node, can not do multiple parse.
	 */
	public Document getConfigNodeAsDocument(String nodeName) {
		if ((System.currentTimeMillis() - _lastRefreshTime) > 5000) refresh();
		Element ele = null;
		XmlConfigFile f = (XmlConfigFile) _name2XmlConfigFile
				.get(getAppConfigName());
		if (f != null) ele = f.getConfigNode(nodeName);

		if (ele == null) {
			f = (XmlConfigFile) _name2XmlConfigFile.get(XmlConfig.DEFAULT_FILE);
			if (f != null) ele = f.getConfigNode(nodeName);
			if (ele == null) {
				System.out.println("Warnning:Config node " + nodeName
						+ " is NOT existed!");
				return null;
			}
		}
		try {
			CharArrayWriter cat = new CharArrayWriter();
			// Serializing and reparsing gives a standalone Document, so editing it leaves the
			// cached configuration unchanged.
			XMLSerializer ser = new XMLSerializer(cat, null);
			ser.serialize(ele);
			String xml = cat.toString();
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			return documentBuilder.parse(new InputSource(
					new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final String DEFAULT_FILE = "wconfig.xml";

	private final HashMap _group2KeyValue = new HashMap();

	private final HashMap _name2XmlConfigFile = new HashMap();

	private String _appConfigName;

	private long _lastRefreshTime;

	/**
	 * Reload the configuration files if necessary.
	 */
	private void refresh() {
		// Order matters: within one pass the default file loads before the app file, so app values
		// overwrite default values for the same group and key.
		XmlConfigFile defaultFile = (XmlConfigFile) _name2XmlConfigFile.get(XmlConfig.DEFAULT_FILE);
		XmlConfigFile appFile = (XmlConfigFile) _name2XmlConfigFile.get(getAppConfigName());
		if (defaultFile == null) {
			defaultFile = new XmlConfigFile(XmlConfig.DEFAULT_FILE);
			if (load(defaultFile)) {
				synchronized (_name2XmlConfigFile) {
					_name2XmlConfigFile.put(XmlConfig.DEFAULT_FILE,
							defaultFile);
				}
			} else {
				System.out
						.println("ERROR:default configure file wconfig.xml is NOT existed!");
			}
		} else {
			if (defaultFile.isModified()) { // first,refresh the default config
				boolean r = load(defaultFile);
				if (!r) {
					System.out.println("Config file "+ XmlConfig.DEFAULT_FILE +" load failed...");
					synchronized(_name2XmlConfigFile){
						_name2XmlConfigFile.remove(XmlConfig.DEFAULT_FILE);
					}
				} else if (appFile != null) {
					appFile.informReload(); // notify the appFile to reload if necessary.
				}
			}
		}

		// second,refresh the app config
		if (appFile == null) {
			appFile = new XmlConfigFile(getAppConfigName());
			if (load(appFile)) {
				synchronized (_name2XmlConfigFile) {
					_name2XmlConfigFile.put(getAppConfigName(), appFile);
				}
			}
		} else {
			if (appFile.isModified()) { // refresh the app config
				if (!load(appFile)) {
					System.out.println("Config file "+ appFile.getConfigName() +" load failed...");
					defaultFile.informReload();
					synchronized(_name2XmlConfigFile){
						_name2XmlConfigFile.remove(getAppConfigName());
					}
				}
			}
		}

		// The timestamp advances even when a load failed, so a bad file is retried no sooner than
		// 5000 ms later.
		_lastRefreshTime = System.currentTimeMillis();
	}

	/**
	 * A file that fails to load leaves the merged map unchanged. Groups merge key by key: keys
	 * only in the earlier file survive, and keys in both take the later file's value. A key
	 * deleted from a file keeps its last loaded value.
	 */
	private synchronized boolean load(XmlConfigFile f) {
		if (!f.load()) return false;
		synchronized (_group2KeyValue) {
			// Load from the file
			Map g2V = f.getGroup2KeyValue();
			for (Iterator i = g2V.keySet().iterator(); i.hasNext();) {

				String group = (String) i.next();
				// merge the group's key/value pairs into the existing ones
				Map key2Value = (Map) g2V.get(group);
				Map old = (Map) _group2KeyValue.get(group);
				if (old != null) {
					old.putAll(key2Value);
				} else {
					_group2KeyValue.put(group, key2Value);
				}
			}
		}
		return true;
	}

	private void reportError(String group, String key) {
		System.out.print("Warnning:In config file :");
		StringBuffer sb = new StringBuffer();
		for (Iterator i = _name2XmlConfigFile.keySet().iterator(); i.hasNext();) {
			sb.append((String) i.next()).append(';');
		}
		System.out.print(sb.toString() + ",have NOT parameter :config=" + group);
		if (key != null) {
			System.out.print(",parameter=" + key);
		}
		System.out.println(" !");
	}
	
	/**
	 * Writes the group in Properties text form, headed by the comment line and a timestamp.
	 * Returns null for an unknown group or on I/O failure.
	 */
	public InputStream getGroupPropertiesStream(String name) {
		try
		{
			// Get the properties
			Properties props = group2Properties(name);
			if (props == null)
				return null;
			
			// Allocate space to hold the data
			ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
			
			// store the properties in the stream
			props.store(bufStream, "XmlConfig by XYZ.");

			// write the data
			byte data[] = bufStream.toByteArray();
			
			// create a stream from the data
			return new ByteArrayInputStream(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		} 		
	}
}
