/*
 * Tests OcsDataSource, a pool of connections to an in-memory H2 database in Oracle mode,
 * registered under a DSN name. Borrowed connections cache prepared statements by exact SQL text
 * and count the latency of each execution. A JMX bean reports the pool state, turns on debug
 * logging, dumps connection and statement statistics, and resets them. The tests also cover the
 * JNDI reference and factory, validating SQL run on each borrow, and refused constructor
 * arguments. Each test uses its own DSN and closes its source, since a DSN that is already
 * registered is refused.
 */
package com.hp.ocs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OcsDataSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static OcsDataSource open(String dsn) throws SQLException {
		// In H2, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
		// closes, so tables outlast a connection returned to the pool.
		return new OcsDataSource(dsn, "org.h2.Driver", "jdbc:h2:mem:" + dsn + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "",
				null);
	}

	@Test
	public void borrowedConnectionsCacheStatementsAndCountLatency() throws Exception {
		OcsDataSource ds = open("pool");
		Connection c = ds.getConnection();
		assertEquals(1, ds.getNumActive());
		assertEquals(0, ds.getNumIdle());
		c.createStatement().execute("CREATE TABLE T(ID NUMBER(10), NAME VARCHAR2(20))");
		PreparedStatement ins = c.prepareStatement("INSERT INTO T VALUES(?, ?)");
		// Preparing the same SQL again on this connection returns the cached statement object
		// rather than a new one.
		assertSame(ins, c.prepareStatement("INSERT INTO T VALUES(?, ?)"));
		ins.setInt(1, 7);
		ins.setString(2, "seven");
		assertEquals(1, ins.executeUpdate());
		PreparedStatement q = c.prepareStatement("SELECT NAME FROM T WHERE ID = ?");
		q.setInt(1, 7);
		ResultSet rs = q.executeQuery();
		assertTrue(rs.next());
		assertEquals("seven", rs.getString(1));
		// Each statement has run once, so each has one latency sample.
		assertEquals(1, ((DelegatedPreparedStatement) ins)._statLatencyCount);
		assertEquals(1, ((DelegatedPreparedStatement) q)._statLatencyCount);

		// Closing returns the connection to the pool, so active drops to 0 and idle becomes 1.
		c.close();
		assertEquals(0, ds.getNumActive());
		assertEquals(1, ds.getNumIdle());
		Connection again = ds.getConnection();
		// The statement cache stays with the pooled connection, so the next borrow gets q back,
		// but the lookup is case-sensitive, so the lowercase "select" gets a new statement.
		assertSame(q, again.prepareStatement("SELECT NAME FROM T WHERE ID = ?"));
		assertNotSame(q, again.prepareStatement("select NAME FROM T WHERE ID = ?"));
		assertEquals(1, ds.getNumActive());
		again.close();
		ds.close();
	}

	@Test
	public void statementGivenSqlRunsThatSqlNotThePreparedOne() throws Exception {
		OcsDataSource ds = open("sqlarg");
		Connection c = ds.getConnection();
		c.createStatement().execute("CREATE TABLE A(ID NUMBER(10))");
		PreparedStatement ins = c.prepareStatement("INSERT INTO A VALUES(1)");
		PreparedStatement q = c.prepareStatement("SELECT ID FROM A");
		// JDBC: a PreparedStatement refuses SQL of its own
		try {
			// The checks expect SQLException, so a prepared statement that runs its own prepared
			// SQL here fails the test.
			ins.executeUpdate("DELETE FROM A");
			fail("prepared INSERT ran in place of the given SQL");
		} catch (SQLException e) {
		}
		try {
			q.executeQuery("SELECT 2 FROM DUAL");
			fail("prepared SELECT ran in place of the given SQL");
		} catch (SQLException e) {
		}
		c.close();
		ds.close();
	}

	@Test
	public void jmxBeanReadsStateDebugsDumpsAndResets() throws Exception {
		OcsDataSource ds = open("jmx");
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("ocs:type=OcsDataSource,name=jmx");
		mbs.registerMBean(ds.getJMXBean(), name);
		Connection c = ds.getConnection();
		assertEquals(1, mbs.getAttribute(name, "NumActive"));
		assertEquals(0, mbs.getAttribute(name, "NumIdle"));
		assertEquals(false, mbs.getAttribute(name, "Debug"));
		// "Disabled." is the DebugFile text while debug is off.
		assertEquals("Disabled.", mbs.getAttribute(name, "DebugFile"));

		File log = tmp.newFile("debug.log");
		// debug with a path turns logging on into that file, and DebugFile then shows "File:"
		// followed by the absolute path.
		mbs.invoke(name, "debug", new Object[] { log.getPath() }, new String[] { "java.lang.String" });
		assertEquals(true, mbs.getAttribute(name, "Debug"));
		assertEquals("File:" + log.getAbsolutePath(), mbs.getAttribute(name, "DebugFile"));
		// borrowed before debug was on: listed with no stack
		Connection early = c;
		c = ds.getConnection();
		// The new borrow is written to the debug file.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("active a real connection"));
		String connections = (String) mbs.invoke(name, "dumpConnectionsInfo", null, null);
		assertTrue(connections, connections.contains("Connection:" + c));
		// The dump lists both the connection borrowed before debug was on and the one borrowed
		// after.
		assertTrue(connections, connections.contains("Connection:" + early));
		early.close();

		// PAUSE maps to Thread.sleep, so CALL PAUSE(30) takes at least 30 ms, above the 5 ms
		// warning level set next.
		c.createStatement().execute("CREATE ALIAS PAUSE FOR 'java.lang.Thread.sleep'");
		PreparedStatement slow = c.prepareStatement("CALL PAUSE(30)");
		assertEquals("setStatementLantecyWarning to 5 ms.",
				mbs.invoke(name, "setStatementLantecyWarning", new Object[] { 5 }, new String[] { "int" }));
		slow.execute();
		String dump = (String) mbs.invoke(name, "dumpStatementInfo", null, null);
		// The dump returns the table as text, then ">>>" and the path of the file it wrote; the
		// file name starts with OCS-DSN- followed by the DSN.
		String path = dump.substring(dump.indexOf(">>>") + 3);
		File table = new File(path);
		assertTrue(table.getName().startsWith("OCS-DSN-jmx-"));
		String written = new String(Files.readAllBytes(table.toPath()), "UTF-8");
		table.delete();
		// The returned text separates columns with "|" and rows with ";", while the file uses
		// tabs; "1|1|" means one warning in one execution.
		assertTrue(dump, dump.startsWith("WRN|CNT|MAX|MIN|AVG|SQL;1|1|"));
		assertTrue(dump, dump.contains("|CALL PAUSE(30);"));
		assertTrue(written, written.startsWith("WRN\tCNT\tMAX\tMIN\tAVG\tSQL;"));
		assertTrue(written, written.contains("CALL PAUSE(30);"));

		mbs.invoke(name, "resetStat", null, null);
		dump = (String) mbs.invoke(name, "dumpStatementInfo", null, null);
		new File(dump.substring(dump.indexOf(">>>") + 3)).delete();
		// After resetStat the statement is still listed, with counts 0 and -1 for max, min and
		// avg.
		assertTrue(dump, dump.startsWith("WRN|CNT|MAX|MIN|AVG|SQL;0|0|-1|-1|-1|CALL PAUSE(30);"));
		// A null log writer switches Debug off again.
		ds.setLogWriter(null);
		assertEquals(false, mbs.getAttribute(name, "Debug"));
		mbs.unregisterMBean(name);
		c.close();
		ds.close();
	}

	@Test
	public void referenceResolvesToRegisteredInstanceAndFactoryClosesPools() throws Exception {
		OcsDataSource ds = open("jndi");
		ds.getConnection().close();
		// getObjectInstance on the source's Reference returns the registered instance itself, and
		// the reference carries no password.
		assertSame(ds, new OcsDataSourceFactory().getObjectInstance(ds.getReference(), null, null, null));
		assertNull(ds.getReference().get("password"));
		// The factory's static close shuts the pools, so a later borrow fails with "Pool not
		// open".
		OcsDataSourceFactory.close();
		try {
			ds.getConnection();
			fail("pool still open");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Pool not open"));
		}
	}

	@Test
	public void validatingSqlRunsOnEveryBorrowAndFailedConnectionIsDropped() throws Exception {
		OcsDataSource ds = open("valid");
		Connection c = ds.getConnection();
		c.createStatement().execute("CREATE TABLE BORROWS(N NUMBER(10))");
		c.createStatement().execute("INSERT INTO BORROWS VALUES(0)");
		c.close();
		// Validation runs on every borrow: this borrow and the next each add 1, so N reads 2.
		ds.setValidatingSql("UPDATE BORROWS SET N = N + 1");
		ds.getConnection().close();
		c = ds.getConnection();
		ResultSet rs = c.createStatement().executeQuery("SELECT N FROM BORROWS");
		rs.next();
		assertEquals(2, rs.getInt(1));
		// With the table dropped, the next validation fails, so the idle connection is discarded
		// rather than handed out, and the pool ends empty.
		c.createStatement().execute("DROP TABLE BORROWS");
		c.close();
		assertEquals(1, ds.getNumIdle());
		try {
			ds.getConnection();
			fail("connection handed out although its validation failed");
		} catch (SQLException e) {
			assertEquals(0, ds.getNumActive());
			assertEquals(0, ds.getNumIdle());
		}
		ds.close();
	}

	@Test
	public void refusesDuplicateDsnMissingDriverOrUrlAndInvalidLatency() throws Exception {
		OcsDataSource ds = open("ocs1");
		try {
			open("ocs1");
			fail();
		} catch (SQLException e) {
			// ds already holds ocs1, so a second source with that DSN is refused.
			assertEquals("DSN ocs1 has already registered.", e.getMessage());
		}
		try {
			new OcsDataSource("nodriver", null, "jdbc:h2:mem:x", "sa", "", null);
			fail();
		} catch (SQLException e) {
			assertEquals("Driver can not be NULL !!!", e.getMessage());
		}
		try {
			new OcsDataSource("nourl", "org.h2.Driver", null, "sa", "", null);
			fail();
		} catch (SQLException e) {
			assertEquals("URL can not be NULL !!!", e.getMessage());
		}
		try {
			// The class cannot be loaded, and the message names it twice.
			new OcsDataSource("baddriver", "no.such.Driver", "jdbc:h2:mem:x", "sa", "", null);
			fail();
		} catch (SQLException e) {
			assertEquals("Invalid JDBC Driver no.such.Driver, no.such.Driver", e.getMessage());
		}
		// a refused source leaves its DSN free
		open("baddriver").close();
		// setStatementLantecyWarning reports a refused value in its returned text; 0 is refused.
		assertEquals("Invalid value:0", ds.setStatementLantecyWarning(0));
		ds.close();
	}
}
