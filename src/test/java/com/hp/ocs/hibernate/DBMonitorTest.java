/*
 * Tests DBMonitor against an in-memory H2 table ITEM mapped to Item through a Hibernate
 * configuration built in code. Each test registers Item with observer, schedules reloads and reads
 * back the callbacks, which observer turns into strings in the events queue. reload() collects the
 * strings of one reload between "before" and "after", so each assertion compares the exact changes
 * reported for one cycle. A row seen for the first time shows as modified from null, an update as
 * modified old to new, and a deleted row as removed.
 */
package com.hp.ocs.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// tests run in name order; exit() cancels only the timer of the monitor it is called on
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DBMonitorTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty queue;
	 * the monitor's thread fills it and the test thread drains it.
	 */
	private final BlockingQueue<String>		events		= new LinkedBlockingQueue<String>();
	/**
	 * The connection from the latest monitor() call, kept so the test can change rows while the
	 * monitor runs.
	 */
	private Connection						con;

	private final DBMonitorObserver<Item>	observer	= new DBMonitorObserver<Item>() {
		public void beforeReload(DBMonitor dbloader) {
			events.add("before");
		}

		public void objectModified(DBMonitor dbloader, Item oldobj, Item newobj) {
			// oldobj is null for a row the monitor has not seen before.
			events.add("modified " + text(oldobj) + " " + text(newobj));
		}

		public void objectRemoved(DBMonitor dbloader, Item obj) {
			events.add("removed " + text(obj));
		}

		public void afterReload(DBMonitor dbloader) {
			events.add("after");
		}

		public void errorOccured(DBMonitor dbloader, String msg, Exception e) {
			events.add("error " + msg);
		}
	};

	private static String text(Item item) {
		// Formats an item as id:name:price, for example 1:a:10.
		return item == null ? "null" : item.getId() + ":" + item.getName() + ":" + item.getPrice();
	}

	/** The events of the next reload, which must come within 3 s, between beforeReload and afterReload. */
	private List<String> reload() throws InterruptedException {
		List<String> told = new ArrayList<String>();
		// An empty 3 s wait gives null, which fails the "before" check.
		String event = events.poll(3, TimeUnit.SECONDS);
		assertEquals("before", event);
		// Each poll gets its own 3 s, so a whole reload may take longer.
		while (!"after".equals(event = events.poll(3, TimeUnit.SECONDS))) {
			assertNotNull("no afterReload", event);
			told.add(event);
		}
		return told;
	}

	/** An H2 table ITEM holding the rows, and a monitor built from a hibernate configuration Document on it. */
	private DBMonitor monitor(String db, String... rows) throws Exception {
		// The db name keeps each test's database apart; Oracle mode accepts the NUMBER and
		// VARCHAR2 types below, and DB_CLOSE_DELAY=-1 keeps the data when connections close.
		String url = "jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
		con = DriverManager.getConnection(url, "sa", "");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20), PRICE NUMBER(10))");
		PreparedStatement insert = con.prepareStatement("INSERT INTO ITEM VALUES (?, ?, ?)");
		for (String row : rows) {
			// Each row is "id,name,price", bound as strings for the database to convert to the
			// column types.
			String[] values = row.split(",");
			for (int i = 0; i < values.length; i++)
				insert.setString(i + 1, values[i]);
			insert.executeUpdate();
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element factory = doc.createElement("session-factory");
		// Builds hibernate-configuration/session-factory with four property elements and one
		// mapping element, the shape of a hibernate.cfg.xml file.
		doc.appendChild(doc.createElement("hibernate-configuration")).appendChild(factory);
		String[][] props = { { "connection.driver_class", "org.h2.Driver" }, { "connection.url", url },
				{ "connection.username", "sa" }, { "dialect", "org.hibernate.dialect.H2Dialect" } };
		for (String[] prop : props) {
			Element e = doc.createElement("property");
			e.setAttribute("name", prop[0]);
			e.setTextContent(prop[1]);
			factory.appendChild(e);
		}
		Element mapping = doc.createElement("mapping");
		mapping.setAttribute("resource", "com/hp/ocs/hibernate/Item.hbm.xml");
		factory.appendChild(mapping);
		return new DBMonitor(doc);
	}

	@Test
	public void test1ReloadCycle() throws Exception {
		DBMonitor monitor = monitor("cycle", "1,a,10", "2,b,20", "3,c,30");
		monitor.register(Item.class, 100, observer);
		monitor.schedule(0, 1);
		// The first reload reports every row as modified from null.
		assertEquals(Arrays.asList("modified null 1:a:10", "modified null 2:b:20", "modified null 3:c:30"), reload());

		con.setAutoCommit(false);
		Statement st = con.createStatement();
		st.execute("UPDATE ITEM SET PRICE=11 WHERE ID=1");
		st.execute("DELETE FROM ITEM WHERE ID=2");
		// Both changes are committed together, so a single reload reports both.
		con.commit();
		assertEquals(Arrays.asList("modified 1:a:10 1:a:11", "removed 2:b:20"), reload());
		monitor.pause();
	}

	@Test
	public void test1UnregisterScheduled() throws Exception {
		DBMonitor monitor = monitor("unregister", "1,a,10");
		monitor.register(Item.class, 100, observer);
		// unregistered before its first run, the periodic reload never comes, and the timer goes on
		monitor.schedule(1, 1);
		monitor.unregister(Item.class);
		// Nothing may arrive for 1.3 s.
		assertNull(events.poll(1300, TimeUnit.MILLISECONDS));
		monitor.register(Item.class, 100, observer);
		// A one-off run still reports the row, so registering again works after unregister.
		monitor.schedule(new Date());
		assertEquals(Arrays.asList("modified null 1:a:10"), reload());
		// No periodic reload follows the one-off run.
		assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
		monitor.pause();
	}

	@Test
	public void test2SchedulingAndOverflow() throws Exception {
		DBMonitor monitor = monitor("rules", "1,a,10", "2,b,20", "3,c,30");
		monitor.register(Item.class, 100, observer);
		try {
			// A class that was never registered is rejected with IllegalArgumentException.
			monitor.getMaxCachedCount(String.class);
			fail("unregistered class accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("NO exist monitor"));
		}

		// paused before its first run, the periodic reload never comes; the one at a date comes once
		monitor.schedule(1, 1);
		// Right after schedule(1, 1) the delay reads 1; after pause it reads -1.
		assertEquals(1, monitor.getDelayToNextExceute(Item.class));
		monitor.pause();
		assertEquals(-1, monitor.getDelayToNextExceute(Item.class));
		// The one-off run is set 100 ms ahead, and the recorded reload time must not be earlier.
		long at = System.currentTimeMillis() + 100;
		monitor.schedule(new Date(at));
		// All three rows are new to the cache here, since the periodic run never came.
		assertEquals(3, reload().size());
		assertTrue(monitor.getLastReloadTime(Item.class) >= at);
		assertNull(events.poll(1300, TimeUnit.MILLISECONDS));

		// one row more than the maximum
		monitor.setMaxCachedCount(Item.class, 2);
		monitor.schedule(new Date());
		List<String> told = reload();
		assertEquals(1, told.size());
		// With a maximum of 2 and three rows, the reload reports one error whose text holds
		// "overflow 2" and no row changes.
		assertTrue(told.get(0), told.get(0).contains("ERROR:DBMonitor overflow 2"));
		// the failed reload left the cache as it was: only the deleted row is told
		con.createStatement().execute("DELETE FROM ITEM WHERE ID=3");
		monitor.schedule(new Date());
		assertEquals(Arrays.asList("removed 3:c:30"), reload());

		// Once this monitor exits, scheduling again must throw IllegalStateException.
		monitor.exit();
		try {
			monitor.schedule(new Date());
			fail("timer still running after exit");
		} catch (IllegalStateException e) {
		}
	}
}
