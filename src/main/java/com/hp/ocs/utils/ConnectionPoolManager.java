package com.hp.ocs.utils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.apache.commons.dbcp.cpdsadapter.DriverAdapterCPDS;
import org.apache.commons.dbcp.datasources.SharedPoolDataSource;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * This ConnectionPoolManager provides an adapter for {@link XmlConfig} data
 * source parameters with the Commons {@link SharedPoolDataSource} data source
 * and Commons {@link GenericKeyedObjectPool} connection pool. Specifically, the
 * {@link XmlConfig} component's "wconfig.xml" file is read for configuration
 * data source parameters. The parameters are listed below, with a parameter
 * description and format of the results if applicable. The parameters must be
 * contained in a configuration named after the datescource - <dsn> is used to
 * represent this name in the table below:
 * 
 * <pre>
 * Parameter Name;Required;Default Value;Description
 * ;;;
 * &lt;dsn>.driver;Yes;&lt;!-- --;The JDBC 2.x driver class to use for the data source.
 * ;;;
 * &lt;dsn>.url;Yes;&lt;!-- --&;quot;jdbc://..." to use when using driver to determine
 *            connection.
 * ;;;
 * &lt;dsn>.password;Yes;&lt;!-- --&;The password to use when using driver to determine
 *                 connection.
 * &lt;dsn>.username;Yes;&lt;!-- --&;The user name to use when using driver to determine
 *                     connection.
 * &lt;dsn>.validateSql;No;none;SQL query to use to validate connections
 *                                      from this connection pool in terms of a
 *                                      "SELECT" query.
 * ;;;
 * &lt;dsn>.MinIdle;No;0;The number of connections opened when the pool is
 *                    created, or zero to open none.
 * ;;;
 * &lt;dsn>.MaxWait;No;-1;The maximum number of milliseconds that the pool will wait
 *                    (when there are no available connections) for a connection
 *                    to be returned before throwing an exception, or -1 to wait
 *                    indefinitely.
 * ;;;
 * &lt;dsn>.MinEvictableIdleTimeMillis;No;1800000;The minimum amount of time an object may
 *                                               sit idle in the pool before it is
 *                                               eligible for eviction by the idle
 *                                               object evictor.
 * ;;;
 * &lt;dsn>.NumTestsPerEvictionRun;No;3;The number of objects to examine during each run
 *                                    of the idle object evictor thread (if any).
 * ;;;
 * &lt;dsn>.TestOnBorrow;No;false;Indicates whether or not connections will be validated
 *                              before being borrowed from the pool.
 * ;;;
 * &lt;dsn>.TestOnReturn;No;false;Indicates whether connections will be validated before
 *                              being returned to the pool.
 * ;;;
 * &lt;dsn>.TestWhileIdle;No;false;Indicates whether connections are validated by the
 *                             idle connection eviction thread itself.
 * ;;;
 * &lt;dsn>.TimeBetweenEvictionRunsMillis;No;-1;The number of milliseconds to sleep between
 *                                           runs of the idle object evictor thread.
 * ;;;
 * &lt;dsn>.MaxPreparedStatements;No;-1;The maximum number of statements that can be
 *                                    allocated from a statement pool.
 * </pre>
 * 
 * The following example shows how the {@link XmlConfig} file is written to
 * provide a virtual partial report data source (vpr).
 * 
 * <pre>
 * &lt;config>
 *   &lt;vpr.driver>sun.jdbc.odbc.JdbcOdbcDriver&lt;/vpr.driver>
 *   &lt;vpr.url>jdbc:odbc:vpr&lt;/vpr.url>
 *   &lt;vpr.username>vpr&lt;/vpr.username>
 *   &lt;vpr.password>PASSWORD_PLACEHOLDER&lt;/vpr.password>
 *   &lt;vpr.password MaxActive="12" MaxIdle="4" MaxWait="30" TestOnBorrow="true"
 *           TestOnReturn="false" TestWhileIdle="false" NumTestsPerEvictionRun="3"
 *           MinEvictableIdleTimeMillis="1800000" TimeBetweenEvictionRunsMillis="-1"
 *           MaxPreparedStatements="0" />
 * &lt;config>
 * </pre>
 */

public class ConnectionPoolManager {
	// singleton-like pattern
	private static ConnectionPoolManager _INSTANCE;
	static {
		_INSTANCE = new ConnectionPoolManager();
		// The configuration is read once at class load, and every pool takes its parameters from
		// this one XmlConfig.
		_config = DeamonApplicationHelper.getInstance().getConfig();
	}
	static {
		_dsn2DateSource = new ConcurrentHashMap<>();
	}

	private ConnectionPoolManager() {
	}
	
	public static ConnectionPoolManager getInstance() {
		return _INSTANCE;
	}
	
	/**
	 * Static class to hold data source information.
	 */
	static class DSNInfo {
		SharedPoolDataSource dsn;
		GenericKeyedObjectPool objectPoolConn;
		DriverAdapterCPDS dacpds;
		Map objectPoolConnActiveMap;
		DataSourceManagementBean mbean;
	}
	
	// Data source instances
	static Map<String, DSNInfo> _dsn2DateSource;
	private static XmlConfig _config;

	private static Logger _log = Logger.getLogger(ConnectionPoolManager.class.getPackage().getName());
	
	/**
	 * Return a DataSource associated with dsn
	 * 
	 * @param dsn
	 * @return
	 * @throws SQLException
	 */
	public DataSource getDataSource(String dsn) throws SQLException {
		// The first request for a name builds the pool from configuration and caches it. Later
		// requests return the cached data source without rereading configuration.
		DSNInfo dsnInfo = _dsn2DateSource.get(dsn);
		if (dsnInfo != null) {
			return dsnInfo.dsn;
		}
		synchronized (_dsn2DateSource) {
			dsnInfo = _dsn2DateSource.get(dsn);
			if (dsnInfo == null) {
				dsnInfo = createDataSource(dsn);
				_dsn2DateSource.put(dsn, dsnInfo);
			}
		}
		return dsnInfo.dsn;
	}

	/**
	 * Get a Connection to the dsn
	 * 
	 * @param dsn
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(String dsn) throws SQLException {
		DataSource dataSource = getDataSource(dsn);
		return dataSource.getConnection();
	}

	/**
	 * Get active connection count
	 * 
	 * @param data source name
	 * @return counter. -1 means no dsn defined.
	 */
	public int getActiveConnectionCounter(String dsnName) {
		// Returns -1 when no pool has been built yet for the name, even if the name is configured.
		// The counters never create a pool.
		DSNInfo dsnInfo = _dsn2DateSource.get(dsnName);
		if (dsnInfo == null) {
			return -1;
		}
		return dsnInfo.dsn.getNumActive();
	}

	/**
	 * Get idle connection count
	 * 
	 * @param data source name
	 * @return counter. -1 means no dsn defined.
	 */
	public int getIdleConnectionCounter(String dsnName) {
		DSNInfo dsnInfo = _dsn2DateSource.get(dsnName);
		if (dsnInfo == null) {
			return -1;
		}
		return dsnInfo.dsn.getNumIdle();
	}

	/**
	 * Initialize a new connection pool.
	 * 
	 * @param dsn
	 * @throws SQLException
	 */
	private DSNInfo createDataSource(String dsn) throws SQLException {
		// Builds the driver adapter and wraps it in a shared pool. Then it pre-opens MinIdle
		// connections, reaches the inner pool for monitoring, and registers an MBean when a server
		// is set. Non-SQL failures are logged and rethrown as SQLException.
		try {
			DSNInfo dsnInfo = new DSNInfo();

			// connection pool
			DriverAdapterCPDS cpds = new DriverAdapterCPDS();
			// These four keys are required. A missing one throws SQLException naming the key,
			// which the first catch passes on unchanged.
			cpds.setDriver(getParameter(dsn, "driver"));
			cpds.setUrl(getParameter(dsn, "url"));
			cpds.setUser(getParameter(dsn, "username"));
			cpds.setPassword(getParameter(dsn, "password"));

			// Picks the statement-pool mode. A positive value caps the statement pool. Zero
			// enables it, sized by MaxActive, MaxIdle and the eviction keys. A negative value
			// disables it; -1 is the default and is also used for unparsable text.
			int maxPreparedStatements = _config.getParameterAsInt(dsn,
					"MaxPreparedStatements", -1);
			if (maxPreparedStatements > 0) {
				cpds.setPoolPreparedStatements(true);
				cpds.setMaxPreparedStatements(maxPreparedStatements);
				// -1 leaves active and idle statement counts unbounded, so maxPreparedStatements
				// is the only limit.
				cpds.setMaxActive(-1);
				cpds.setMaxIdle(-1);
				_log.info(this
						+ " create a prepared statement pool without an eviction thread, max "
						+ maxPreparedStatements);
			} else if (maxPreparedStatements == 0) {
				cpds.setPoolPreparedStatements(true);
				// pool
				cpds.setMaxActive(_config.getParameterAsInt(dsn, "MaxActive", 8));
				cpds.setMaxIdle(_config.getParameterAsInt(dsn, "MaxIdle", 8));
				cpds.setMinEvictableIdleTimeMillis(_config.getParameterAsInt(dsn,
						"MinEvictableIdleTimeMillis", 1800000));
				cpds.setNumTestsPerEvictionRun(_config.getParameterAsInt(dsn,
						"NumTestsPerEvictionRun", 3));
				cpds
						.setTimeBetweenEvictionRunsMillis(_config.getParameterAsInt(dsn,
								"TimeBetweenEvictionRunsMillis", -1));
				_log
						.info(this
								+ " create a prepared statement pool with an eviction thread, max active "
								+ cpds.getMaxActive() + ", max idle "
								+ cpds.getMaxIdle());
			} else {
				cpds.setPoolPreparedStatements(false);
				_log.info(this + " disabled prepared statement pool.");
			}
			dsnInfo.dacpds = cpds;

			// data source
			SharedPoolDataSource ds = new SharedPoolDataSource();
			ds.setConnectionPoolDataSource(cpds);
			// validateSql has no default; when it is absent, no validation query is set.
			ds.setValidationQuery(_config.getParameter(dsn, "validateSql", null));
			ds.setMaxActive(_config.getParameterAsInt(dsn, "MaxActive", 8));
			ds.setMaxIdle(_config.getParameterAsInt(dsn, "MaxIdle", 8));
			ds.setMaxWait(_config.getParameterAsInt(dsn, "MaxWait", -1));
			ds.setMinEvictableIdleTimeMillis(_config.getParameterAsInt(dsn,
					"MinEvictableIdleTimeMillis", 1800000));
			ds.setNumTestsPerEvictionRun(_config.getParameterAsInt(dsn,
					"NumTestsPerEvictionRun", 3));
			ds.setTestOnBorrow(_config.getParameterAsBoolean(dsn, "TestOnBorrow",
					false));
			ds.setTestOnReturn(_config.getParameterAsBoolean(dsn, "TestOnReturn",
					false));
			ds.setTestWhileIdle(_config.getParameterAsBoolean(dsn, "TestWhileIdle",
					false));
			ds.setTimeBetweenEvictionRunsMillis(_config.getParameterAsInt(dsn,
					"TimeBetweenEvictionRunsMillis", -1));
			// Every pooled connection defaults to READ COMMITTED, and no configuration key changes
			// it.
			ds.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			dsnInfo.dsn = ds;
			
			/* Open the min idle number of connections */
			
			int minIdle = _config.getParameterAsInt(dsn, "MinIdle", 0);
			// Applied once, at creation. All minIdle connections are borrowed before any is
			// closed, so the pool opens that many distinct physical connections. Closing each
			// right after borrowing would reuse a single one.
			if (minIdle > 0)
			{
				/* Use an array so that the connections are not collapsed. */
				Connection[] connections = new Connection[minIdle];
				try {
					for (int i = 0; i < connections.length; i++)
					{
						connections[i] = ds.getConnection();
					}
				} catch (Exception ex) {
					// return the connections already borrowed and close the half-built pool
					for (int i = 0; connections[i] != null; i++)
						connections[i].close();
					ds.close();
					throw ex;
				}
				for (int i = 0; i < connections.length; i++)
				{
					connections[i].close();
				}
			}
			
			// monitor
			Field poolField = SharedPoolDataSource.class.getDeclaredField("pool");
			poolField.setAccessible(true);
			Object obj = poolField.get(ds);
			if (obj instanceof GenericKeyedObjectPool) {
				dsnInfo.objectPoolConn = (GenericKeyedObjectPool) obj;
				Field _activeMap = GenericKeyedObjectPool.class
						.getDeclaredField("_activeMap");
				_activeMap.setAccessible(true);
				dsnInfo.objectPoolConnActiveMap = (Map) _activeMap
						.get(dsnInfo.objectPoolConn);
			}

			// Create JMX MBean
			dsnInfo.mbean = new DataSourceManagementBean(dsn, dsnInfo.dsn);
			// Without an MBean server, registration is deferred until setMBeanServer registers
			// every cached pool.
			if (_jmx != null) {
				registerJMX(dsnInfo);
			}
			
			return dsnInfo;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex) {
			_log.log(Level.SEVERE,
							"Exception at createDataSource " + dsn, ex);
			// Only the message is kept here; the cause appears solely in the SEVERE log entry.
			throw new SQLException("Exception at createDataSource " + dsn + ":"
					+ ex.getMessage());
		}
	}

	private String _jmxDomain;
	private MBeanServer _jmx;
	
	public DataSourceManagementBean getManagementBean(String dsn) {
		DSNInfo dsnInfo = _dsn2DateSource.get(dsn);
		if (dsnInfo == null) {
			return null;
		}
		return dsnInfo.mbean;
	}
	
	public void setMBeanServer(MBeanServer jmx) throws MBeanException {
		setMBeanServer(jmx, null);
	}
	
	/**
	 * A null domain falls back to "JDBC". The first pool that fails to register throws
	 * MBeanException, and pools after it are not registered.
	 */
	public void setMBeanServer(MBeanServer jmx, String domain) throws MBeanException {
		_jmx = jmx;
		
		if (domain == null) {
			_jmxDomain = "JDBC";
		} else {
			_jmxDomain = domain;
		}
		
		Iterator i = _dsn2DateSource.values().iterator();
		while (i.hasNext()) {
			DSNInfo dsnInfo = (DSNInfo) i.next();
			registerJMX(dsnInfo);
		}
	}
	
	private void registerJMX(DSNInfo dsnInfo) throws MBeanException {
		try 
		{
			// The name is "<domain>:name=<dsn>", e.g. "JDBC:name=vpr". An already registered name
			// is skipped, so repeated calls register each pool once.
			ObjectName name = new ObjectName(_jmxDomain + ":name="  +  dsnInfo.mbean.getName()); 
			if (!_jmx.isRegistered(name))
				_jmx.registerMBean(dsnInfo.mbean.getMBean(), name);
		} 
		catch (Exception e)
		{
			if (e instanceof MBeanException)
				throw (MBeanException)e;
			throw new MBeanException(e);
		}
	}
	
	/**
	 * Get a value from the configuration manager, throwing an SQLException if not found.
	 * 
	 * @param dsn
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	private String getParameter(String dsn, String key) throws SQLException {
		// Only a null value is rejected; an empty string is returned as is.
		String ret = _config.getParameter(dsn, key);
		if (ret == null)
			throw new SQLException("Missing parameter " + key
					+ " configuration for DataSource " + dsn);
		return ret;
	}
}
