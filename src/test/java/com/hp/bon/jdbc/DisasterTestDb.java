package com.hp.bon.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.hp.ocs.utils.DeamonApplicationHelper;

/**
 * The databases of the disaster tests: DSN real (H2, MODE=Oracle) holding ORDERS, OTHER and the
 * log table, and DSN standby with the same ORDERS, as configured in distest.xml.
 */
final class DisasterTestDb {
	static final String REAL = "jdbc:h2:mem:disreal;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static final String STANDBY = "jdbc:h2:mem:disstandby;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static final String ORDERS = "CREATE TABLE ORDERS (ID NUMBER(9) PRIMARY KEY, NAME VARCHAR2(40),"
			+ " QTY NUMBER(18), PRICE NUMBER(10,2), RATE FLOAT, TS TIMESTAMP, D DATE, T TIME)";

	/** Plain connections in auto-commit mode, for setting up and looking. */
	static Connection real, standby;

	static synchronized void reset() throws Exception {
		if (real == null) {
			DeamonApplicationHelper.getInstance().getConfig().setAppConfigName("distest.xml");
			real = DriverManager.getConnection(REAL, "sa", "");
			standby = DriverManager.getConnection(STANDBY, "sa", "");
			real.createStatement().execute("DROP TABLE IF EXISTS DIASTER$JDBC_LOG");
			real.createStatement().execute(ORDERS);
			real.createStatement().execute("CREATE TABLE OTHER (ID NUMBER(9))");
			standby.createStatement().execute(ORDERS);
			Class.forName("com.hp.bon.jdbc.DisasterJdbcDriver");
			connect("").close();
		}
		real.createStatement().execute("DELETE FROM ORDERS");
		real.createStatement().execute("DELETE FROM OTHER");
		real.createStatement().execute("DELETE FROM DIASTER$JDBC_LOG");
		standby.createStatement().execute("DELETE FROM ORDERS");
	}

	static Connection connect(String query) throws SQLException {
		return DriverManager.getConnection("jdbc:hp:disaster:dis:real" + query);
	}

	/** Each row as its columns joined by ",". */
	static List<String> rows(Connection c, String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = c.createStatement().executeQuery(sql);
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i > 1 ? "," : "").append(rs.getString(i));
			rows.add(sb.toString());
		}
		rs.close();
		return rows;
	}

	private DisasterTestDb() {
	}
}
