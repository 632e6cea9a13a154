/*
 * Registers itself with DriverManager when the class loads and accepts only URLs that start with
 * URL_PREFIX. connect reads a disaster DSN and a real DSN from the URL and takes DisasterTables
 * and ReplicationDSN from the disaster DSN's configuration section. It then gets the real DSN's
 * DataSource from ConnectionPoolManager and returns a connection wrapped in a DisasterConnection
 * proxy, checking for and creating the log table until a check succeeds. URL and Properties
 * options set debug output and the static autorep flag. tryReplication, called after each commit,
 * then runs the shared DisasterReplication from the real DSN to the replication DSN.
 */
package com.hp.bon.jdbc;

import com.hp.ocs.utils.ConnectionPoolManager;
import com.hp.ocs.utils.DeamonApplicationHelper;
import com.hp.ocs.utils.XmlConfig;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * <b>DisasterJdbcDriver</b> is an JDBC Drivier implement which works as proxy
 * for a real data source. Updates on the Disaster Tables are logged into the
 * disaster log table.
 * 
 * <b>DisasterJdbcDriver</b> must be configured in OCS configuration file, and
 * in its DSN section, a parameter DisasterTables be added for the tables which
 * may disaster during the database fail.
 * @see #tryReplication()
 * 
 */
public class DisasterJdbcDriver implements Driver {

	/**
	 * The JDBC URL used for create connection
	 */
	private static final String URL_PREFIX = "jdbc:hp:disaster:";

	/**
	 * global logger
	 */
	final static Logger LOG = Logger.getLogger(DisasterJdbcDriver.class
			.getPackage().getName());

	/*
	 * @see java.sql.Driver#acceptsURL(java.lang.String)
	 */
	public boolean acceptsURL(String url) throws SQLException {
		if (url == null)
			return false;
		if (url.startsWith(URL_PREFIX) == false) {
			return false;
		}
		return true;
	}

	/*
	 * @see java.sql.Driver#connect(java.lang.String,
	 * java.util.Properties)
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		// A URL for another driver gets null, as the Driver contract asks, so DriverManager tries
		// the next driver.
		if (acceptsURL(url) == false)
			return null;
		try {
			// _props belongs to the instance and is reused, so each connect starts from the given
			// info alone.
			_props.clear();
			if (info != null)
				_props.putAll(info);

			// URL is like jdbc:hp:disaster:disaster_dsn:realdb.dsn?p=1&v=a
			StringTokenizer st = new StringTokenizer(url
					.substring(URL_PREFIX.length()), ":?");
			// After URL_PREFIX, tokens split at ':' and '?': "dis:real.dsn?autorep=Y&debug=1"
			// gives dis, real.dsn and autorep=Y&debug=1.
			if (st.hasMoreTokens() == false) {
				throw new SQLException(
						"Invalid URL, must like jdbc:hp:disaster:<Disaster DSN><Real DSN>");
			}
			String disaster_dsn = st.nextToken();
			if (st.hasMoreTokens() == false) {
				throw new SQLException(
						"Invalid URL, must like jdbc:hp:disaster:<Disaster DSN><Real DSN>");
			}
			String real_dsn = st.nextToken();
			DataSource ds = _cpm.getDataSource(real_dsn);
			if (ds == null) {
				throw new SQLException("Undefined DSN " + real_dsn);
			}
			String tables = _config.getParameter(disaster_dsn,
					"DisasterTables");
			// Table names may be separated by commas, semicolons, newlines, spaces or bars and are
			// stored in upper case.
			StringTokenizer st2 = new StringTokenizer(tables, ",;\n |");
			Collection<String> disasterTables = new HashSet<String>();
			while (st2.hasMoreTokens()) {
				disasterTables.add(st2.nextToken().trim().toUpperCase());
			}
			// process the connection properties
			String sProps = st.hasMoreTokens() ? st.nextToken() : null;
			// Keys are lower-cased and URL options override info entries with the same key; a pair
			// with no '=' throws and surfaces as an SQLException below.
			if (sProps != null) {
				st2 = new StringTokenizer(sProps, "&");
				while (st2.hasMoreTokens()) {
					sProps = st2.nextToken();
					int idx = sProps.indexOf('=');
					_props.put(sProps.substring(0, idx).toLowerCase(), sProps
							.substring(idx + 1));
				}
			}
			parseProps();
			// These are static, so each connect sets the DSNs that every later tryReplication
			// uses.
			_logDsn = real_dsn;
			_replicationDsn = _config.getParameter(disaster_dsn, "ReplicationDSN");
			if(LOG.isLoggable(Level.FINEST))LOG
					.log(Level.FINEST,
							"Disaster implemented data source " + ds
									+ " from configuration, Auto replication is "+_autoRep);
			if(LOG.isLoggable(Level.FINEST)){
				for(String s:disasterTables){
					LOG.log(Level.FINEST,"Disaster tables:"+s);
				}
			}//if
			if(_autoRep){
				System.out.println("Disaster implemented data source "+ ds
						+ " from configuration, Auto replication is "+_autoRep);
			}

			// The table check runs on the raw connection, bypassing the proxy's statement
			// wrapping; after one success it is not repeated within this class loader.
			Connection rawConn = ds.getConnection();
			//wrap with the proxy connection
			Connection proxyConn = (Connection) Proxy.newProxyInstance(this.getClass().getClassLoader(),
					new Class[] {Connection.class}, new DisasterConnection(rawConn, disasterTables));
			if(!_isTableCreated){
				//create the disaster log table
				tryCreateTable(rawConn);
			}
			return proxyConn;
		} catch (SQLException e) { // NOSONAR
			// Failures are echoed to stderr and to _out when it is set; other exceptions become an
			// SQLException that carries only their message.
			e.printStackTrace(System.err);
			if (_out != null) {
				e.printStackTrace(_out);
			}
			throw e;
		} catch (Exception e) { // NOSONAR
			e.printStackTrace(System.err);
			if (_out != null)
				e.printStackTrace(_out);
			throw new SQLException("Exception while connect to " + url
					+ ", Exception:" + e.getMessage());
		}
	}

	/**
	 * Any value for debug switches _out to a logger-backed writer; autorep enables replication
	 * only for Y in either case, and because the flag is static it applies to every connection.
	 */
	private void parseProps() {
		if (_props.get("debug") != null) {
			_out = new LoggerWrapperPrintWriter(LOG);
		}
		String autoRep = _props.getProperty("autorep");
		_autoRep = (autoRep!=null && autoRep.toUpperCase().equals("Y"));
	}

	static {
		try {
			// Registration runs in the static initializer, so loading the class is enough to make
			// the driver available to DriverManager.
			DriverManager.registerDriver(new DisasterJdbcDriver());
		} catch (SQLException e) { // NOSONAR
			e.printStackTrace(System.err);
		}
		// The configuration is read once, when the class loads.
		_config = DeamonApplicationHelper.getInstance().getConfig();
		_isTableCreated = false;
	}

	/**
	 * Check and create the disaster log table if not exist.
	 */
	private void tryCreateTable(Connection conn){
		// try to create the disaster table
		String sqlCheck = "SELECT COUNT(*) FROM DIASTER$JDBC_LOG";
		// Any SQLException from the probe query is taken to mean the table is missing; if the DDL
		// then fails, the flag stays false and the next connect tries again.
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlCheck);
			_isTableCreated = true;
		}catch(SQLException sqlexp){
			_isTableCreated = false;
		}finally{
			try {
				if(stmt != null)stmt.close();
				if(rs != null)rs.close();
			} catch (SQLException e) {
				e.printStackTrace(System.err);
			}
		}
		if(_isTableCreated)return;
		try {
			LOG.info("Disaster log table is not exist, try to create disaster table by sql "+TABLE_LOG_DDL);
			stmt = conn.createStatement();
			stmt.executeUpdate(TABLE_LOG_DDL);
			_isTableCreated = true;
			return;
		}catch(SQLException e){
			LOG.log(Level.SEVERE, "Create disaster log table error!",e);
		}finally{
			try {
				if(stmt != null)stmt.close();
			} catch (SQLException e) {
				e.printStackTrace(System.err);
			}
		}
	}


	/*
	 * @see java.sql.Driver#getMajorVersion()
	 */
	public int getMajorVersion() {
		return 1;
	}

	/*
	 * @see java.sql.Driver#getMinorVersion()
	 */
	public int getMinorVersion() {
		return 0;
	}

	/*
	 * @see java.sql.Driver#getPropertyInfo(java.lang.String,
	 * java.util.Properties)
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		// No property descriptions are offered; callers receive null.
		return null;
	}

	/*
	 * @see java.sql.Driver#jdbcCompliant()
	 */
	public boolean jdbcCompliant() {
		return true;
	}

	/*
	 * @see java.sql.Driver#getParentLogger()
	 */
	public Logger getParentLogger() {
		return LOG;
	}

	private Properties _props = new Properties();

	/**
	 * Target for echoed connect errors: the DriverManager log writer with autoflush, or a
	 * logger-backed writer once debug is set.
	 */
	private PrintWriter _out;

	public DisasterJdbcDriver() {
		// Only a log writer present when this instance is built is picked up; the registered
		// instance is built during class loading.
		if (DriverManager.getLogWriter() != null) {
			// We use autoflush = true
			_out = new PrintWriter(DriverManager.getLogWriter(), true);
		}
	}

	private ConnectionPoolManager _cpm = ConnectionPoolManager.getInstance();

	private static XmlConfig _config;

	/**
	 * Shared by all instances, so the table check stops once any connect succeeds.
	 */
	private static boolean _isTableCreated;
	/**
	 * The same table name that the log insert in DisasterConnection targets.
	 */
	final static String TABLE_LOG = "DIASTER$JDBC_LOG";

	final static private String TABLE_LOG_DDL = "create table DIASTER$JDBC_LOG "
			+ " ("
			+ "   log_id               VARCHAR(128)                    not null,"
			+ "   transaction_id       VARCHAR(128)                    not null,"
			+ "   create_time          TIMESTAMP                      default SYSDATE not null,"
			+ "   sql                  VARCHAR(4000)                  not null,"
			+ "   sql_value            VARCHAR(4000),"
			+ "   effected_rows        NUMBER(9) not null,"
			+ "   last_handle_time     TIMESTAMP,"
			+ "   last_handle_error    VARCHAR(4000),"
			+ "   last_try_count       NUMBER(9)                      default 0 not null,"
			+ "   state                CHAR(1)                        default 'A',"
			+ "   constraint PK_DIASTER$JDBC_LOG primary key (log_id)" + ")";

	private static boolean _autoRep = false;

	/**
	 * The real DSN of the last connect, which holds the log table, and the target DSN named by
	 * ReplicationDSN in its disaster DSN section.
	 */
	private static String _logDsn;
	private static String _replicationDsn;

	/**
	 * One replication object serves all connections; synchronizing on it lets only one replication
	 * run at a time.
	 */
	private static final DisasterReplication _replication = new DisasterReplication(0, 0, 10);

	/**
	 * Does nothing unless autorep was set; otherwise it borrows a pooled connection for each of
	 * the log and replication DSNs from the last connect and closes both afterwards.
	 */
	static void tryReplication() {
		if(!_autoRep)return;
		Connection logCon = null;
		Connection targetCon = null;
		try {
			ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();
			logCon = cpm.getConnection(_logDsn);
			targetCon = cpm.getConnection(_replicationDsn);
			synchronized (_replication) {
				int n = _replication.doReplication(logCon, targetCon);
				if(LOG.isLoggable(Level.FINE))LOG.fine("Replicated " + n + " to " + _replicationDsn);
			}
		} catch (Exception e) { // NOSONAR
			// The commit has already succeeded; a failed replication is only logged.
			LOG.log(Level.WARNING, "Replication from " + _logDsn + " to " + _replicationDsn + " failed", e);
		} finally {
			try {
				if (logCon != null) logCon.close();
				if (targetCon != null) targetCon.close();
			} catch (SQLException e) {
				e.printStackTrace(System.err);
			}
		}
	}

}
