package com.hp.ocs.utils;

/**
 * Holds the XmlConfig of the running application. The application is named after the class at
 * the outermost frame of the thread that first asks for the configuration, without its package:
 * a program started by "a.b.ServerMain" reads wconfig.xml and ServerMain.xml.
 */
public class DeamonApplicationHelper {
	private static DeamonApplicationHelper _instance = new DeamonApplicationHelper();

	public static DeamonApplicationHelper getInstance() {
		return _instance;
	}

	private XmlConfig _config;

	private DeamonApplicationHelper() {
	}

	/**
	 * Created on the first call and shared by every later caller.
	 */
	public synchronized XmlConfig getConfig() {
		if (_config == null) {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			String top = elements[elements.length - 1].getClassName();
			_config = new XmlConfig(top.substring(top.lastIndexOf('.') + 1));
		}
		return _config;
	}
}
