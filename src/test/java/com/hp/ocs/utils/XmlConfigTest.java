/*
 * Tests XmlConfig, which reads groups of named parameters from an XML file on the classpath. The
 * tests cover the shared application instance, lookups that give null or a default when absent,
 * typed getters, a group exported as Properties, a properties stream or a DOM node, and re-reading
 * a changed file once five seconds have passed since the last refresh.
 */
package com.hp.ocs.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlConfigTest {

	@Test
	public void applicationConfigReadsWconfig() {
		XmlConfig config = DeamonApplicationHelper.getInstance().getConfig();
		assertSame(config, DeamonApplicationHelper.getInstance().getConfig());
		assertEquals("512K", config.getParameter("Diameter", "Network.ConnectionBufferSize"));
	}

	@Test
	public void applicationFileOverridesDefaultPerKey() {
		XmlConfig config = new XmlConfig("cfgtest");
		// Reads 64K here, where the application instance above reads 512K for the same key.
		assertEquals("64K", config.getParameter("Diameter", "Network.ConnectionBufferSize"));
		assertEquals("1", config.getParameter("Diameter", "Network.Extra"));
		assertNull(config.getParameter("Diameter", "missing"));
		assertNull(config.getParameter("nogroup", "missing"));
		assertEquals("dflt", config.getParameter("Diameter", "missing", "dflt"));
	}

	@Test
	public void typedGettersAndDefaults() {
		XmlConfig config = new XmlConfig("cfgtest");
		// intSpace holds "8 " with a trailing space (see the stream check below), which the int
		// getter rejects, so it returns the default 3 rather than 8.
		assertEquals(12, config.getParameterAsInt("typed", "int", 3));
		assertEquals(3, config.getParameterAsInt("typed", "intSpace", 3));
		assertEquals(3, config.getParameterAsInt("typed", "missing", 3));
		// 5000000000 is past Integer.MAX_VALUE, so it needs the long getter; the key yes holds no
		// number, so the default 7 comes back.
		assertEquals(5000000000L, config.getParameterAsLong("typed", "long", 7));
		assertEquals(7L, config.getParameterAsLong("typed", "yes", 7));
		assertTrue(config.getParameterAsBoolean("typed", "yes"));
		assertTrue(config.getParameterAsBoolean("typed", "True"));
		assertTrue(config.getParameterAsBoolean("typed", "one", false));
		assertFalse(config.getParameterAsBoolean("typed", "no", true));
		// The key empty reads false without a default but true with default true, so an empty
		// value is treated like a missing key.
		assertFalse(config.getParameterAsBoolean("typed", "empty"));
		assertTrue(config.getParameterAsBoolean("typed", "empty", true));
		assertTrue(config.getParameterAsBoolean("typed", "missing", true));
	}

	@Test
	public void groupAsPropertiesAndNode() throws Exception {
		XmlConfig config = new XmlConfig("cfgtest");
		Properties p = config.group2Properties("Diameter");
		assertEquals("64K", p.getProperty("Network.ConnectionBufferSize"));
		// Changing the returned Properties leaves the config's Network.Extra at 1, so
		// group2Properties hands out a separate copy.
		p.setProperty("Network.Extra", "2");
		assertEquals("1", config.getParameter("Diameter", "Network.Extra"));
		assertNull(config.group2Properties("nogroup"));

		Properties stored = new Properties();
		stored.load(config.getGroupPropertiesStream("typed"));
		// The stream keeps the raw text with its trailing space, the same value the int getter
		// refused above.
		assertEquals("8 ", stored.getProperty("intSpace"));
		assertNull(config.getGroupPropertiesStream("nogroup"));

		// the application file's node replaces the default one whole
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(config.getConfigNodeAsReader("Diameter")));
		assertEquals("Diameter", d.getDocumentElement().getTagName());
		assertEquals("64K", d.getElementsByTagName("Network.ConnectionBufferSize").item(0).getTextContent());
		d = config.getConfigNodeAsDocument("typed");
		assertEquals("12", d.getElementsByTagName("int").item(0).getTextContent());
		assertNull(config.getConfigNodeAsReader("nogroup"));
		assertNull(config.getConfigNodeAsDocument("nogroup"));
	}

	@Test
	public void changedFileIsReadAfterFiveSeconds() throws Exception {
		File dir = new File(getClass().getResource("/cfgtest.xml").toURI()).getParentFile();
		File f = new File(dir, "reloadtest.xml");
		try {
			write(f, "<config><g><k>old</k></g></config>");
			XmlConfig config = new XmlConfig("reloadtest");
			assertEquals("old", config.getParameter("g", "k"));
			write(f, "<config><g><k>new</k></g></config>");
			// Moves the modification time 2 s ahead so that it differs from the first write even
			// where the file system keeps coarse timestamps.
			f.setLastModified(f.lastModified() + 2000);
			// Still old: less than five seconds have passed since the last refresh, so the file is
			// not checked again.
			assertEquals("old", config.getParameter("g", "k"));
			// Setting _lastRefreshTime back by 5001 ms, just past the five-second interval, makes
			// the next lookup re-read the file without the test having to sleep.
			Field last = XmlConfig.class.getDeclaredField("_lastRefreshTime");
			last.setAccessible(true);
			last.setLong(config, System.currentTimeMillis() - 5001);
			assertEquals("new", config.getParameter("g", "k"));
		} finally {
			f.delete();
		}
	}

	private static void write(File f, String xml) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}
}
