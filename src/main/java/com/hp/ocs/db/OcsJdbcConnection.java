/*
 * Wraps one driver JDBC connection for an OcsDataSource and forwards nearly every Connection call
 * unchanged, but caches prepared statements by SQL text. Only prepareStatement(String) reads and
 * fills the cache. It wraps each new driver statement in a DelegatedPreparedStatement that holds a
 * reference back to this wrapper. The other prepare overloads return uncached driver statements
 * and log that on the datasource's optional _out stream. close() calls returnConnection and leaves
 * the cache and driver connection open, while closeActually() closes each cached statement and
 * then the driver connection; reset() and setStatementLantecyWarning() fan out to every cached
 * statement.
 */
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

public class OcsJdbcConnection implements Connection {
	Connection _jdbcConn; // JDBC connection object
	OcsDataSource _dsn; // Owning OCS datasource

	/**
	 * Keyed by the exact SQL string, so texts that differ only in spacing or case get separate
	 * entries. Only the single-argument prepareStatement adds to it, and no method here removes
	 * entries.
	 */
	Map<String, DelegatedPreparedStatement> _mapSql2PreparedStatement = new HashMap<String, DelegatedPreparedStatement>();

	/**
	 * Package-private, so only code in com.hp.ocs.db can create wrappers; it stores both
	 * references without checking or using the connection.
	 */
	OcsJdbcConnection(OcsDataSource dsn, Connection conn) throws SQLException {
		_dsn = dsn;
		_jdbcConn = conn;
	}

	// Resets all cached statements
	public void reset() {
		// Walks a snapshot copy of the keys instead of the live key set, so the loop does not
		// iterate the map directly while calling into the statements.
		String[] keys = new ArrayList<String>(
				_mapSql2PreparedStatement.keySet()).toArray(new String[0]);
		for (String key : keys) {
			DelegatedPreparedStatement stat = _mapSql2PreparedStatement
					.get(key);
			// A key from the snapshot whose entry is missing at lookup time yields null and is
			// skipped.
			if (null != stat)
				stat.statReset();
		}
	}

	// Applies the latency warning threshold to all cached statements
	public void setStatementLantecyWarning(int warningMillis) {
		// Same snapshot-and-skip-null walk as reset(); the threshold is passed on to every cached
		// statement unchanged.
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
		// Cached statements and the driver connection stay open here; closeActually() is the path
		// that really closes them.
		_dsn.returnConnection(this);
	}

	public void commit() throws SQLException {
		_jdbcConn.commit();
	}

	/**
	 * Plain statements are never cached; each call returns a new driver statement that the caller
	 * must close.
	 */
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

	public String nativeSQL(String sql) throws SQLException {
		return _jdbcConn.nativeSQL(sql);
	}

	/**
	 * Callable statements bypass the cache; the driver object is returned directly.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		return _jdbcConn.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return _jdbcConn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return _jdbcConn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// A cache hit returns the same statement object to every caller that uses this SQL text on
		// this wrapper, so parameters bound by one caller remain until they are rebound.
		DelegatedPreparedStatement pstmt = _mapSql2PreparedStatement.get(sql);
		if (pstmt != null) {
			return pstmt;
		}

		// Preparing on the driver happens before the put, so if the driver throws, nothing is
		// cached and the next call tries again.
		pstmt = new DelegatedPreparedStatement(this, sql,
				_jdbcConn.prepareStatement(sql));
		_mapSql2PreparedStatement.put(sql, pstmt);
		// Logging is optional: with a null _out stream the cache still works silently.
		if (_dsn._out != null)
			_dsn._out.println("*** Cached PrepareStatement for SQL " + sql);

		return pstmt;
	}

	/**
	 * This overload and the four that follow never touch the cache, so each call prepares a new
	 * driver statement that the caller owns and must close.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ sql
							+ " in prepareStatement(String sql, int autoGeneratedKeys)");
		return _jdbcConn.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ sql
							+ " in prepareStatement(String sql, int[] columnIndexes)");
		return _jdbcConn.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ sql
							+ " in prepareStatement(String sql, String[] columnNames)");

		return _jdbcConn.prepareStatement(sql, columnNames);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ sql
							+ " in prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
		return _jdbcConn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		if (_dsn._out != null)
			_dsn._out
					.println("*** No Cached PrepareStatement for SQL "
							+ sql
							+ " in prepareStatement(String sql,int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
		return _jdbcConn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public void rollback() throws SQLException {
		_jdbcConn.rollback();
	}

	public void setCatalog(String catalog) throws SQLException {
		_jdbcConn.setCatalog(catalog);
	}

	public void setHoldability(int holdability) throws SQLException {
		_jdbcConn.setHoldability(holdability);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		_jdbcConn.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException {
		return _jdbcConn.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return _jdbcConn.setSavepoint(name);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		_jdbcConn.setTransactionIsolation(level);
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		_jdbcConn.setTypeMap(map);
	}

	/**
	 * Closes each cached statement first and the driver connection last. If any statement close
	 * throws, the loop stops and the driver connection is not closed.
	 */
	void closeActually() throws SQLException {
		for (DelegatedPreparedStatement pstmt : _mapSql2PreparedStatement
				.values())
			pstmt.close();

		_jdbcConn.close();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		_jdbcConn.releaseSavepoint(savepoint);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		_jdbcConn.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		_jdbcConn.setAutoCommit(autoCommit);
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

	public boolean isValid(int timeout) throws SQLException {
		return _jdbcConn.isValid(timeout);
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		_jdbcConn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		_jdbcConn.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return _jdbcConn.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return _jdbcConn.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return _jdbcConn.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return _jdbcConn.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		_jdbcConn.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return _jdbcConn.getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		_jdbcConn.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		_jdbcConn.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return _jdbcConn.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return _jdbcConn.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return _jdbcConn.isWrapperFor(iface);
	}

}
