package com.hp.ocs.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Wraps a driver connection handed out by OcsDataSource. Results of plain prepareStatement(String)
 * are cached per connection and survive close(), which only returns this wrapper to the
 * datasource.
 */
public class OcsJdbcConnection implements Connection {
	Connection _jdbcConn; // JDBC connection object
	OcsDataSource _dsn; // Owning OCS datasource

	Map<String, DelegatedPreparedStatement> _mapSql2PreparedStatement = new HashMap<String, DelegatedPreparedStatement>();

	/**
	 * Package-private, so instances are created only from within this package.
	 */
	OcsJdbcConnection(OcsDataSource dsn, Connection conn) throws SQLException {
		_dsn = dsn;
		_jdbcConn = conn;
	}

	// Resets all cached statements
	public void reset() {
		// Walks a snapshot of the keys so the map may change during the loop; a key removed
		// meanwhile yields null and is skipped.
		String[] keys = new ArrayList<String>(
				_mapSql2PreparedStatement.keySet()).toArray(new String[0]);
		for (String key : keys) {
			DelegatedPreparedStatement stat = _mapSql2PreparedStatement
					.get(key);
			if (null != stat)
				stat.statReset();
		}
	}

	// Applies the latency warning threshold to all cached statements
	public void setStatementLantecyWarning(int warningMillis) {
		// Applies only to statements already in the cache; the value is not kept for entries added
		// later.
		String[] keys = new ArrayList<String>(
				_mapSql2PreparedStatement.keySet()).toArray(new String[0]);
		for (String key : keys) {
			DelegatedPreparedStatement stat = _mapSql2PreparedStatement
					.get(key);
			if (null != stat)
				stat.setStatementLantecyWarning(warningMillis);
		}
	}

	public void clearWarnings() throws SQLException {
		_jdbcConn.clearWarnings();
	}

	// Does not close the underlying connection; hands it back to the datasource
	public void close() throws SQLException {
		// Cached statements stay open and in the map, ready for the next borrower.
		_dsn.returnConnection(this);
	}

	public void commit() throws SQLException {
		_jdbcConn.commit();
	}

	public Statement createStatement() throws SQLException {
		return _jdbcConn.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return _jdbcConn.createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return _jdbcConn.createStatement(resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public boolean getAutoCommit() throws SQLException {
		return _jdbcConn.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return _jdbcConn.getCatalog();
	}

	public int getHoldability() throws SQLException {
		return _jdbcConn.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return _jdbcConn.getMetaData();
	}

	public int getTransactionIsolation() throws SQLException {
		return _jdbcConn.getTransactionIsolation();
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return _jdbcConn.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException {
		return _jdbcConn.getWarnings();
	}

	public boolean isClosed() throws SQLException {
		return _jdbcConn.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return _jdbcConn.isReadOnly();
	}

	public String nativeSQL(String arg0) throws SQLException {
		return _jdbcConn.nativeSQL(arg0);
	}

	public CallableStatement prepareCall(String arg0) throws SQLException {
		return _jdbcConn.prepareCall(arg0);
	}

	public CallableStatement prepareCall(String arg0, int arg1, int arg2)
			throws SQLException {
		return _jdbcConn.prepareCall(arg0, arg1, arg2);
	}

	public CallableStatement prepareCall(String arg0, int arg1, int arg2,
			int arg3) throws SQLException {
		return _jdbcConn.prepareCall(arg0, arg1, arg2, arg3);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// Lookup is by exact SQL text, so every caller on this connection gets the same object
		// back; text differing only in spacing or case gets its own entry.
		DelegatedPreparedStatement pstmt = _mapSql2PreparedStatement.get(sql);
		if (pstmt != null) {
			return pstmt;
		}

		// Reached only on a cache miss. If the driver throws here, nothing is cached and the next
		// call tries again.
		pstmt = new DelegatedPreparedStatement(this, sql,
				_jdbcConn.prepareStatement(sql));
		_mapSql2PreparedStatement.put(sql, pstmt);
		if (_dsn._out != null)
			_dsn._out.println("*** Cached PrepareStatement for SQL " + sql);

		return pstmt;
	}

	public PreparedStatement prepareStatement(String arg0, int arg1)
			throws SQLException {
		// Overloads with extra arguments bypass the cache: each call prepares a new driver
		// statement that the caller must close, and closeActually never sees it.
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ arg0
							+ " in prepareStatement(String sql, int autoGeneratedKeys)");
		return _jdbcConn.prepareStatement(arg0, arg1);
	}

	public PreparedStatement prepareStatement(String arg0, int[] arg1)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ arg0
							+ " in prepareStatement(String sql, int[] columnIndexes)");
		return _jdbcConn.prepareStatement(arg0, arg1);
	}

	public PreparedStatement prepareStatement(String arg0, String[] arg1)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ arg0
							+ " in prepareStatement(String sql, String[] columnNames)");

		return _jdbcConn.prepareStatement(arg0, arg1);
	}

	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ arg0
							+ " in prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
		return _jdbcConn.prepareStatement(arg0, arg1, arg2);
	}

	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2,
			int arg3) throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ arg0
							+ " in prepareStatement(String sql,int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
		return _jdbcConn.prepareStatement(arg0, arg1, arg2, arg3);
	}

	public void rollback() throws SQLException {
		_jdbcConn.rollback();
	}

	public void setCatalog(String arg0) throws SQLException {
		_jdbcConn.setCatalog(arg0);
	}

	public void setHoldability(int arg0) throws SQLException {
		_jdbcConn.setHoldability(arg0);
	}

	public void setReadOnly(boolean arg0) throws SQLException {
		_jdbcConn.setReadOnly(arg0);
	}

	public Savepoint setSavepoint() throws SQLException {
		return _jdbcConn.setSavepoint();
	}

	public Savepoint setSavepoint(String arg0) throws SQLException {
		return _jdbcConn.setSavepoint(arg0);
	}

	public void setTransactionIsolation(int arg0) throws SQLException {
		_jdbcConn.setTransactionIsolation(arg0);
	}

	public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {
		_jdbcConn.setTypeMap(arg0);
	}

	/**
	 * Cached statements are closed before the connection that owns them; an exception from any
	 * close stops the sequence there.
	 */
	void closeActually() throws SQLException {
		for (DelegatedPreparedStatement pstmt : _mapSql2PreparedStatement
				.values())
			pstmt.close();

		_jdbcConn.close();
	}

	public void releaseSavepoint(Savepoint arg0) throws SQLException {
		_jdbcConn.releaseSavepoint(arg0);
	}

	public void rollback(Savepoint arg0) throws SQLException {
		_jdbcConn.rollback(arg0);
	}

	public void setAutoCommit(boolean arg0) throws SQLException {
		_jdbcConn.setAutoCommit(arg0);
	}

	public Clob createClob() throws SQLException {
		return _jdbcConn.createClob();
	}

	public Blob createBlob() throws SQLException {
		return _jdbcConn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return _jdbcConn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return _jdbcConn.createSQLXML();
	}

	public boolean isValid(int arg0) throws SQLException {
		return _jdbcConn.isValid(arg0);
	}

	public void setClientInfo(String arg0, String arg1)
			throws SQLClientInfoException {
		_jdbcConn.setClientInfo(arg0, arg1);
	}

	public void setClientInfo(Properties arg0) throws SQLClientInfoException {
		_jdbcConn.setClientInfo(arg0);
	}

	public String getClientInfo(String arg0) throws SQLException {
		return _jdbcConn.getClientInfo(arg0);
	}

	public Properties getClientInfo() throws SQLException {
		return _jdbcConn.getClientInfo();
	}

	public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return _jdbcConn.createArrayOf(arg0, arg1);
	}

	public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return _jdbcConn.createStruct(arg0, arg1);
	}

	public void setSchema(String arg0) throws SQLException {
		_jdbcConn.setSchema(arg0);
	}

	public String getSchema() throws SQLException {
		return _jdbcConn.getSchema();
	}

	public void abort(Executor arg0) throws SQLException {
		_jdbcConn.abort(arg0);
	}

	public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
		_jdbcConn.setNetworkTimeout(arg0, arg1);
	}

	public int getNetworkTimeout() throws SQLException {
		return _jdbcConn.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return _jdbcConn.unwrap(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return _jdbcConn.isWrapperFor(arg0);
	}

}
