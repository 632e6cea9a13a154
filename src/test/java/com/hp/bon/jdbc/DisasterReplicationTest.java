/*
 * Tests DisasterReplication, which reads committed rows of DIASTER$JDBC_LOG from real through
 * logCon and replays their SQL and parameters onto standby through targetCon. It marks each
 * handled row with a state: A before the replay, X once it is handled, E when the replay fails.
 * Each test makes changes through the logging driver, calls doReplication, and then compares
 * ORDERS on both sides and the states in the log. The tests cover replay of parameters by type,
 * null values, a log update that cannot be made, a failing replay that stops the pass, a mismatch
 * in row counts, and the eviction of old X rows.
 */
package com.hp.bon.jdbc;

import static com.hp.bon.jdbc.DisasterTestDb.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DisasterReplicationTest {

	private static final String ALL = "SELECT * FROM ORDERS ORDER BY ID";
	private static final String STATES = "SELECT state FROM DIASTER$JDBC_LOG ORDER BY log_id";

	/**
	 * These are separate sessions from the shared real and standby connections; they are opened
	 * for each test and closed in tearDown.
	 */
	private Connection logCon, targetCon;

	@Before
	public void setUp() throws Exception {
		reset();
		logCon = DriverManager.getConnection(REAL, "sa", "");
		targetCon = DriverManager.getConnection(STANDBY, "sa", "");
	}

	@After
	public void tearDown() throws Exception {
		logCon.close();
		targetCon.close();
	}

	@Test
	public void replaysTheLogOntoTheTarget() throws Exception {
		Connection c = connect("");
		Statement st = c.createStatement();
		st.executeUpdate("INSERT INTO ORDERS (ID, NAME) VALUES (1, 'a')");
		PreparedStatement ps = c.prepareStatement("INSERT INTO ORDERS (ID, NAME) VALUES (?, ?)");
		ps.setInt(1, 2);
		ps.setString(2, "b");
		ps.executeUpdate();
		c.setAutoCommit(false);
		st.executeUpdate("UPDATE ORDERS SET NAME = 'c' WHERE ID = 2");
		st.executeUpdate("DELETE FROM ORDERS WHERE ID = 1");
		c.commit();
		c.close();

		// The log has four rows: two auto-commit inserts, plus the update and delete committed
		// together; the pass returns 4, one for each replayed row.
		assertEquals(4, new DisasterReplication(0, 0, 10).doReplication(logCon, targetCon));
		// Row 2 has name c and nulls in its six other columns, the same as on real.
		assertEquals(Arrays.asList("2,c,null,null,null,null,null,null"), rows(standby, ALL));
		assertEquals(rows(real, ALL), rows(standby, ALL));
		assertEquals(Arrays.asList("X", "X", "X", "X"), rows(real, STATES));
	}

	@Test
	public void parametersReplayPerType() throws Exception {
		Connection c = connect("");
		PreparedStatement ps = c.prepareStatement(
				"INSERT INTO ORDERS (ID, NAME, QTY, PRICE, RATE, TS, D, T) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setInt(1, 1);
		ps.setString(2, "a");
		ps.setLong(3, 12345678901L);
		ps.setBigDecimal(4, new BigDecimal("12.34"));
		ps.setDouble(5, 0.5);
		ps.setTimestamp(6, Timestamp.valueOf("2024-01-02 03:04:05"));
		ps.setDate(7, Date.valueOf("2024-02-03"));
		ps.setTime(8, Time.valueOf("10:11:12"));
		ps.executeUpdate();
		ps.setShort(1, (short) 2);
		ps.setNull(2, Types.VARCHAR);
		ps.setByte(3, (byte) 7);
		// setObject with a string and Types.DECIMAL, and below a string with no type for the TS
		// column, must replay into the same column values as on real.
		ps.setObject(4, "5.5", Types.DECIMAL);
		ps.setFloat(5, 1.25f);
		ps.setObject(6, "2024-05-06 07:08:09");
		ps.setNull(7, Types.DATE);
		ps.setNull(8, Types.TIME);
		ps.executeUpdate();
		c.close();

		// Two executions of one prepared statement give two log rows, each holding its own
		// parameters.
		assertEquals(2, new DisasterReplication(0, 0, 10).doReplication(logCon, targetCon));
		assertEquals(2, rows(standby, ALL).size());
		assertEquals(rows(real, ALL), rows(standby, ALL));
	}

	@Test
	public void nullValuesOfAnySetterReplayAsNull() throws Exception {
		Connection c = connect("");
		PreparedStatement ps = c.prepareStatement("INSERT INTO ORDERS (ID, NAME, PRICE, TS, D) VALUES (?, ?, ?, ?, ?)");
		ps.setInt(1, 1);
		ps.setString(2, null);
		ps.setBigDecimal(3, null);
		ps.setTimestamp(4, null);
		// setObject with null and no type also replays as null, like the typed null setters above.
		ps.setObject(5, null);
		ps.executeUpdate();
		c.close();

		assertEquals(1, new DisasterReplication(0, 0, 10).doReplication(logCon, targetCon));
		assertEquals(Arrays.asList("1,null,null,null,null,null,null,null"), rows(standby, ALL));
	}

	@Test
	public void failedLogUpdateRollsBackTheTargetToo() throws Exception {
		Connection c = connect("");
		c.setAutoCommit(false);
		Statement st = c.createStatement();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (1)");
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (2)");
		c.commit();
		c.close();
		// another session holds the second entry, so marking it X times out
		Connection other = DriverManager.getConnection(REAL, "sa", "");
		other.setAutoCommit(false);
		// The open transaction on other locks the log row of id 2, so marking it cannot finish.
		// The pass returns -1, and the row of id 1 it had already replayed is undone on standby as
		// well.
		other.createStatement().executeUpdate("UPDATE DIASTER$JDBC_LOG SET last_try_count = 0 WHERE sql LIKE '%(2)'");
		DisasterReplication r = new DisasterReplication(0, 0, 10);
		assertEquals(-1, r.doReplication(logCon, targetCon));
		other.rollback();
		other.close();

		// After the lock is released, a second pass on the same object replays both rows, and
		// standby holds each id exactly once.
		assertEquals(2, r.doReplication(logCon, targetCon));
		assertEquals(Arrays.asList("1", "2"), rows(standby, "SELECT ID FROM ORDERS ORDER BY ID"));
		assertEquals(Arrays.asList("X", "X"), rows(real, STATES));
	}

	@Test
	public void failedReplayIsMarkedEAndStopsThePass() throws Exception {
		// Standby already holds id 2, so replaying the logged insert of 2 violates the primary key
		// there.
		standby.createStatement().executeUpdate("INSERT INTO ORDERS (ID) VALUES (2)");
		Connection c = connect("");
		c.setAutoCommit(false);
		Statement st = c.createStatement();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (1)");
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (2)");
		c.commit();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (3)");
		c.commit();
		c.close();

		DisasterReplication r = new DisasterReplication(0, 0, 10);
		// The replay of 2 fails, is marked E and ends the pass with 0 rows replayed. Ids 1 and 3
		// stay in state A, and standby keeps only its own row 2, so id 1 is not there either.
		assertEquals(0, r.doReplication(logCon, targetCon));
		assertEquals(Arrays.asList("2"), rows(standby, "SELECT ID FROM ORDERS"));
		assertEquals(Arrays.asList("A", "E", "A"), rows(real, STATES));
		assertEquals(1, r.getStatSyncCountError());
		assertEquals(0, r.getStatSyncCountSucc());
		assertTrue(r.getLastSyncError(), r.getLastSyncError().startsWith("Duplicating fail -2: "));
		// The failed row records one try in last_try_count.
		assertEquals(Arrays.asList("1"), rows(real, "SELECT last_try_count FROM DIASTER$JDBC_LOG WHERE state='E'"));
	}

	@Test
	public void rowCountMismatchIsMarkedXWithTheWarning() throws Exception {
		// Id 1 is inserted on real without the driver, so this insert is not logged and is never
		// sent to standby.
		real.createStatement().executeUpdate("INSERT INTO ORDERS (ID) VALUES (1)");
		Connection c = connect("");
		c.createStatement().executeUpdate("UPDATE ORDERS SET NAME = 'a' WHERE ID = 1");
		c.close();

		// The logged update changes 1 row on real but 0 on standby; the row is still marked X,
		// with the expected and actual counts stored in last_handle_error.
		assertEquals(1, new DisasterReplication(0, 0, 10).doReplication(logCon, targetCon));
		assertEquals(Arrays.asList("X,Unmatched effcted rows, expect 1, act 0"),
				rows(real, "SELECT state, last_handle_error FROM DIASTER$JDBC_LOG"));
	}

	@Test
	public void evictionDeletesOnlyOldXEntriesOncePerInterval() throws Exception {
		Connection c = connect("");
		c.setAutoCommit(false);
		Statement st = c.createStatement();
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (1)");
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (2)");
		st.executeUpdate("INSERT INTO ORDERS (ID) VALUES (3)");
		c.commit();
		c.close();
		// All three inserts are replayed and marked X.
		assertEquals(3, new DisasterReplication(0, 3600, 10).doReplication(logCon, targetCon));
		// In Oracle mode SYSDATE - 1 is one day earlier, which makes row 1 an old X entry and,
		// below, row 2 an old E entry.
		real.createStatement().executeUpdate("UPDATE DIASTER$JDBC_LOG SET last_handle_time = SYSDATE - 1"
				+ " WHERE sql LIKE '%(1)'");
		real.createStatement().executeUpdate("UPDATE DIASTER$JDBC_LOG SET state = 'E',"
				+ " last_handle_time = SYSDATE - 1 WHERE sql LIKE '%(2)'");

		// the interval starts at construction: nothing is evicted yet
		assertEquals(0, new DisasterReplication(0, 3600, 10).doReplication(logCon, targetCon));
		assertEquals(3, rows(real, STATES).size());
		c = connect("");
		c.createStatement().executeUpdate("INSERT INTO ORDERS (ID) VALUES (4)");
		c.close();
		// This instance has 0 as its last argument, and its pass deletes only the old X row of id
		// 1. The old E row of 2 stays, and the new row of 4 is replayed and kept.
		assertEquals(1, new DisasterReplication(0, 3600, 0).doReplication(logCon, targetCon));
		assertEquals(Arrays.asList("INSERT INTO ORDERS (ID) VALUES (2),E", "INSERT INTO ORDERS (ID) VALUES (3),X",
				"INSERT INTO ORDERS (ID) VALUES (4),X"),
				rows(real, "SELECT sql, state FROM DIASTER$JDBC_LOG ORDER BY log_id"));
	}
}
