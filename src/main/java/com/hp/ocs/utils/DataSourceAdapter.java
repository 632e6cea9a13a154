/*
 * Forwards every DataSource call to the SharedPoolDataSource that ConnectionPoolManager holds for
 * the name set through setDsn, so the adapter itself keeps no connections. The pool is looked up
 * again on every call, and the manager creates and caches it on the first lookup for a name.
 * setDsn must be called before any other method. Otherwise those methods throw SQLException,
 * except getParentLogger, which always throws.
 */
package com.hp.ocs.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.datasources.SharedPoolDataSource;

public class DataSourceAdapter implements DataSource {
	public Connection getConnection() throws SQLException {
		return getDataSourceImpl().getConnection();
	}

	public Connection getConnection(String user, String password)
			throws SQLException {
		return getDataSourceImpl().getConnection(user, password);		
	}

	public java.io.PrintWriter getLogWriter() throws SQLException {
		return getDataSourceImpl().getLogWriter();		
	}

	public void setLogWriter(java.io.PrintWriter out) throws SQLException {
		getDataSourceImpl().setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		getDataSourceImpl().setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return getDataSourceImpl().getLoginTimeout();
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// The shared pool does not log through java.util.logging.
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}

	/**
	 * Returns the pooled SharedPoolDataSource itself, not this adapter, when it is an instance of
	 * iface; isWrapperFor applies the same test.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		SharedPoolDataSource ds = getDataSourceImpl();
		if (!iface.isInstance(ds))
			throw new SQLException("DataSource " + _dsn + " is not a " + iface.getName());
		return iface.cast(ds);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(getDataSourceImpl());
	}
	
	// Property dsn
	
	public String getDsn() {
		return _dsn;
	}
	
	public void setDsn(String dsn) {
		_dsn = dsn;
	}
	
	private String _dsn;
	
	private ConnectionPoolManager _manager = ConnectionPoolManager.getInstance();

	/**
	 * Resolving on each call means the first call for a name can build the pool, including opening
	 * MinIdle connections. It fails with SQLException when a required parameter such as driver or
	 * url is missing.
	 */
	private SharedPoolDataSource getDataSourceImpl() throws SQLException {
		if (_dsn == null)
			throw new SQLException("Property dsn must be specified in DataSource configuration!");
		DataSource ds = _manager.getDataSource(_dsn);
		// The instanceof test also rejects null; the cast below relies on it.
		if (ds == null || !(ds instanceof SharedPoolDataSource))
			throw new SQLException("Can not instance DataSource :" + _dsn);
		return (SharedPoolDataSource)ds;
	}	
}
