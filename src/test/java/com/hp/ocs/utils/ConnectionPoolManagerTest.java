/*
 * Checks the connection pool manager on pools read from pooltest.xml: borrowing by name directly
 * and through DataSourceAdapter while watching the active and idle counters, reading pool
 * attributes from the platform MBean server, and the errors for a name without a url or an adapter
 * without a dsn. All tests share the getInstance singleton, so pool state left by one test is seen
 * by the next.
 */
package com.hp.ocs.utils;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionPoolManagerTest {

	@BeforeClass
	public static void appConfig() {
		DeamonApplicationHelper.getInstance().getConfig().setAppConfigName("pooltest.xml");
	}

	@Test
	public void poolByDsn() throws Exception {
		ConnectionPoolManager m = ConnectionPoolManager.getInstance();
		Connection c = m.getConnection("db1");
		ResultSet rs = c.createStatement().executeQuery("SELECT SYSDATE FROM DUAL");
		assertTrue(rs.next());
		// One connection is out and one sits idle, so the pool holds two; close then returns the
		// borrowed one, giving 0 active and 2 idle.
		assertEquals(1, m.getActiveConnectionCounter("db1"));
		assertEquals(1, m.getIdleConnectionCounter("db1"));
		c.close();
		assertEquals(0, m.getActiveConnectionCounter("db1"));
		assertEquals(2, m.getIdleConnectionCounter("db1"));

		DataSourceAdapter adapter = new DataSourceAdapter();
		adapter.setDsn("db1");
		c = adapter.getConnection();
		assertTrue(c.createStatement().executeQuery("SELECT 1 FROM DUAL").next());
		assertEquals(1, m.getActiveConnectionCounter("db1"));
		// Returned so that no connection stays active on the shared pool, which
		// poolIsRegisteredAsMBean expects when it reads NumActive 0.
		c.close();
	}

	@Test
	public void poolIsRegisteredAsMBean() throws Exception {
		ConnectionPoolManager m = ConnectionPoolManager.getInstance();
		// Creates the db1 pool before the server is attached, so JDBC:name=db1 must also be
		// registered for a pool that already exists.
		m.getDataSource("db1");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		m.setMBeanServer(server);
		ObjectName name = new ObjectName("JDBC:name=db1");
		assertEquals(0, server.getAttribute(name, "NumActive"));
		assertEquals(4, server.getAttribute(name, "MaxActive"));
		assertEquals("jdbc:h2:mem:db1;MODE=Oracle", server.getAttribute(name, "Url"));
	}

	@Test
	public void errors() throws Exception {
		ConnectionPoolManager m = ConnectionPoolManager.getInstance();
		assertEquals(-1, m.getActiveConnectionCounter("nourl"));
		assertEquals(-1, m.getIdleConnectionCounter("nourl"));
		try {
			m.getConnection("nourl");
			fail();
		} catch (SQLException e) {
			assertEquals("Missing parameter url configuration for DataSource nourl", e.getMessage());
		}
		// Still -1 after the failed call, so no pool is kept for nourl.
		assertEquals(-1, m.getActiveConnectionCounter("nourl"));
		try {
			new DataSourceAdapter().getConnection();
			fail();
		} catch (SQLException e) {
			assertEquals("Property dsn must be specified in DataSource configuration!", e.getMessage());
		}
	}
}
