/*
 * Exercises the disaster JDBC driver reached through the URL built by DisasterTestDb.connect. It
 * checks that inserts, updates and deletes on ORDERS each write a row to DIASTER$JDBC_LOG in the
 * same transaction as the change, while writes to OTHER and queries write no log row. Each test
 * starts from reset() and then inspects the shared plain connections real and standby through
 * rows(). The tests cover which SQL counts as an update of a disaster table, how prepared
 * parameters are serialized into sql_value, how transaction ids group log rows, which JDBC
 * features are refused, and the autorep option that copies committed changes to standby.
 */
package com.hp.bon.jdbc;

import static com.hp.bon.jdbc.DisasterTestDb.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DisasterJdbcDriverTest {

	/**
	 * rows() joins the columns with commas, so a null sql_value appears in the expected strings as
	 * the text "null".
	 */
	private static final String LOG = "SELECT sql, sql_value, effected_rows, state FROM DIASTER$JDBC_LOG ORDER BY log_id";

	@Before
	public void setUp() throws Exception {
		// Empties ORDERS, OTHER and the log on real and ORDERS on standby, so the log rows and
		// counts below start from zero in every test.
		reset();
	}

	@Test
	public void updatesOfDisasterTablesAreLogged() throws Exception {
		Connection c = connect("");
		assertTrue(c.getAutoCommit());
		Statement st = c.createStatement();
		assertEquals(1, st.executeUpdate("INSERT INTO ORDERS (ID, NAME) VALUES (1, 'a')"));
		// OTHER is not a disaster table, so this insert runs on real but writes no log row; that
		// is why the expected log below has four entries and not five.
		st.executeUpdate("INSERT INTO OTHER (ID) VALUES (1)");
		assertEquals(Arrays.asList("1"), rows(real, "SELECT ID FROM OTHER"));
		// A query makes execute return true and is not logged.
		assertTrue(st.execute("SELECT * FROM ORDERS"));
		PreparedStatement ps = c.prepareStatement("INSERT INTO ORDERS (ID, NAME, TS, QTY) VALUES (?, ?, ?, ?)");
		ps.setInt(1, 2);
		ps.setString(2, "b");
		// In sql_value each parameter is written as index|type|value|sqlType||; for example,
		// parameter 3 becomes "3|Timestamp|20240102030405|-1||", with the timestamp as
		// yyyyMMddHHmmss and -1 meaning that no SQL type was given.
		ps.setTimestamp(3, Timestamp.valueOf("2024-01-02 03:04:05"));
		// setNull is logged with an empty value and the type code of Types.INTEGER, which is 4,
		// giving "4|Null||4||".
		ps.setNull(4, Types.INTEGER);
		assertEquals(1, ps.executeUpdate());
		// An update through execute returns false and is logged with a null sql_value and its
		// count of affected rows: 2, since ORDERS holds ids 1 and 2 at this point.
		assertFalse(st.execute("UPDATE ORDERS SET QTY = 3"));
		PreparedStatement del = c.prepareStatement("DELETE FROM ORDERS WHERE ID = ?");
		del.setInt(1, 1);
		del.executeUpdate();
		c.close();

		// each update committed with its log row, seen from another connection
		assertEquals(Arrays.asList(
				"INSERT INTO ORDERS (ID, NAME) VALUES (1, 'a'),null,1,A",
				"INSERT INTO ORDERS (ID, NAME, TS, QTY) VALUES (?, ?, ?, ?),"
						+ "1|Int|2|-1||2|String|b|-1||3|Timestamp|20240102030405|-1||4|Null||4||,1,A",
				"UPDATE ORDERS SET QTY = 3,null,2,A",
				"DELETE FROM ORDERS WHERE ID = ?,1|Int|1|-1||,1,A"), rows(real, LOG));
		// Only id 2 remains after the delete, and it keeps QTY 3 from the earlier UPDATE.
		assertEquals(Arrays.asList("2,b,3"), rows(real, "SELECT ID, NAME, QTY FROM ORDERS"));
	}

	@Test
	public void mayDisasterFindsTheTableOfInsertUpdateDelete() throws Exception {
		// Built directly on real with ORDERS as the only disaster table, so mayDisaster can be
		// called without DriverManager.
		DisasterConnection dc = new DisasterConnection(real, Arrays.asList("ORDERS"));
		real.setAutoCommit(true);
		// Matching ignores case, leading blanks and tabs or newlines between words, and needs no
		// space before the column list.
		assertTrue(dc.mayDisaster("insert into orders (id) values (1)"));
		assertTrue(dc.mayDisaster("INSERT INTO ORDERS(ID) VALUES (1)"));
		assertTrue(dc.mayDisaster("  UPDATE Orders SET QTY = 1"));
		assertTrue(dc.mayDisaster("DELETE FROM ORDERS"));
		assertTrue(dc.mayDisaster("delete from\tORDERS\nwhere id = 1"));
		assertFalse(dc.mayDisaster("INSERT INTO OTHER (ID) VALUES (1)"));
		// The table name has to match in full, so ORDERS_X does not count as ORDERS.
		assertFalse(dc.mayDisaster("UPDATE ORDERS_X SET QTY = 1"));
		assertFalse(dc.mayDisaster("SELECT * FROM ORDERS"));
	}

	@Test
	public void transactionIdInAndOutOfAutoCommit() throws Exception {
		String tids = "SELECT transaction_id FROM DIASTER$JDBC_LOG ORDER BY log_id";
		Connection c = connect("");
		Statement st = c.createStatement();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (1)");
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (2)");
		List<String> auto = rows(real, tids);
		// In auto-commit mode each statement is its own transaction, so the two log rows get
		// different transaction ids.
		assertNotEquals(auto.get(0), auto.get(1));

		c.setAutoCommit(false);
		assertFalse(c.getAutoCommit());
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (3)");
		st.executeUpdate("DELETE FROM ORDERS WHERE ID = 1");
		// Only the two auto-commit rows are visible from real, because the log rows of the open
		// transaction are not yet committed.
		assertEquals(2, rows(real, tids).size());
		// The rollback discards the insert of 3, the delete of 1 and both of their log rows.
		c.rollback();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (4)");
		st.executeUpdate("DELETE FROM ORDERS WHERE ID = 2");
		c.commit();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (5)");
		c.commit();
		c.close();

		List<String> all = rows(real, tids);
		assertEquals(5, all.size());
		// Indexes 2 and 3 belong to the insert of 4 and the delete of 2, which were committed
		// together; the insert of 5 comes after that commit, so it starts a new transaction id.
		assertEquals(all.get(2), all.get(3));
		assertNotEquals(all.get(3), all.get(4));
		assertFalse(auto.contains(all.get(2)));
		// Id 1 survives because its delete was rolled back, and id 2 is gone because its delete
		// was committed.
		assertEquals(Arrays.asList("1", "4", "5"), rows(real, "SELECT ID FROM ORDERS ORDER BY ID"));
	}

	@Test
	public void eachExecutionLogsItsOwnParameters() throws Exception {
		Connection c = connect("");
		PreparedStatement ps = c.prepareStatement("INSERT INTO ORDERS (ID, NAME, QTY, PRICE) VALUES (?, ?, ?, ?)");
		ps.setInt(1, 1);
		ps.setString(2, "a");
		ps.setNull(3, Types.INTEGER);
		ps.setObject(4, "1.5");
		ps.executeUpdate();
		ps.setInt(1, 2);
		ps.setString(2, "b");
		ps.setObject(3, 7, Types.INTEGER);
		ps.execute();
		c.close();
		assertEquals(Arrays.asList("1|Int|1|-1||2|String|a|-1||3|Null||4||4|Object|1.5|-1||",
				"1|Int|2|-1||2|String|b|-1||3|Object|7|4||4|Object|1.5|-1||"),
				rows(real, "SELECT sql_value FROM DIASTER$JDBC_LOG ORDER BY log_id"));
	}

	@Test
	public void refusedFeaturesAndUnknownDsn() throws Exception {
		Connection c = connect("");
		try {
			c.setSavepoint();
			fail();
		} catch (SQLException e) {
			assertEquals("Savepoint was unsupported yet.", e.getMessage());
		}
		try {
			c.createStatement().addBatch("DELETE FROM ORDERS");
			fail();
		} catch (SQLException e) {
			assertEquals("Batch operations were not supported yet!", e.getMessage());
		}
		try {
			c.prepareStatement("DELETE FROM ORDERS").addBatch();
			fail();
		} catch (SQLException e) {
			assertEquals("Batch operations were not supported yet!", e.getMessage());
		}
		Statement st = c.createStatement();
		try {
			// The generated-key variants of executeUpdate and execute are refused before any SQL
			// runs, as the empty query below confirms.
			st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (1)", Statement.RETURN_GENERATED_KEYS);
			fail();
		} catch (SQLException e) {
		}
		try {
			st.execute("INSERT INTO ORDERS (ID) VALUES (2)", new String[] {"ID"});
			fail();
		} catch (SQLException e) {
		}
		assertFalse(st.executeQuery("SELECT ID FROM ORDERS").next()); // refused before they ran
		c.close();
		try {
			connect("x").close();
			fail();
		} catch (SQLException e) {
			// The query text is appended to the DSN "real", so "x" asks for a DSN named "realx",
			// which does not exist; the error message names it.
			assertTrue(e.getMessage(), e.getMessage().contains("realx"));
		}
	}

	@Test
	public void autoReplicationAfterCommit() throws Exception {
		// With autorep=Y each commit is followed by a copy to standby, so under auto-commit this
		// insert reaches standby at once.
		Connection c = connect("?autorep=Y");
		c.createStatement().executeUpdate("INSERT INTO ORDERS (ID, NAME) VALUES (1, 'a')");
		assertEquals(Arrays.asList("1,a"), rows(standby, "SELECT ID, NAME FROM ORDERS"));
		c.setAutoCommit(false);
		PreparedStatement ps = c.prepareStatement("UPDATE ORDERS SET NAME = ? WHERE ID = ?");
		ps.setString(1, "b");
		ps.setInt(2, 1);
		ps.executeUpdate();
		// Before the commit, standby still shows the old name, because copying waits for the
		// commit.
		assertEquals(Arrays.asList("1,a"), rows(standby, "SELECT ID, NAME FROM ORDERS"));
		c.commit();
		c.close();
		assertEquals(Arrays.asList("1,b"), rows(standby, "SELECT ID, NAME FROM ORDERS"));
		// Both copied log rows, the insert and the update, are marked X.
		assertEquals(Arrays.asList("X", "X"), rows(real, "SELECT state FROM DIASTER$JDBC_LOG"));
		connect("").close(); // later connects without autorep do not replicate
	}
}
