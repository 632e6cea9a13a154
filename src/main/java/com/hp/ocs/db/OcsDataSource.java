/*
 * A pooled JDBC DataSource. The constructor checks its settings, loads the JDBC driver, builds a
 * commons-pool GenericObjectPool that uses this object as its factory, and registers itself under
 * its DSN in OcsDataSourceFactory. getConnection borrows an OcsJdbcConnection from the pool. The
 * pool calls back into makeObject, activateObject, validateObject, passivateObject and
 * destroyObject, and returnConnection gives a connection back. Activation and passivation add and
 * remove entries in _conn2Info, the live map of borrowed connections that the debug dumps,
 * statement statistics and latency settings walk. _out serves as both log writer and debug switch,
 * and getJMXBean exposes the monitoring methods as a model MBean.
 */
package com.hp.ocs.db;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class OcsDataSource implements DataSource, PoolableObjectFactory, Referenceable
{

	/**
	 * Fails with SQLException if the DSN is already registered, or if DSN, driver, URL or username
	 * is null; the password is not checked. A null logWriter leaves debug output off.
	 */
	public OcsDataSource(String dsn, String driver, String url, String username, String password,
			PrintWriter logWriter) throws SQLException
	{
		// Refuses a second data source under a name that is already registered;
		// OcsDataSourceFactory.put checks again at the end of the constructor.
		if (OcsDataSourceFactory.getDataSource(dsn) != null)
		{
			throw new SQLException("DSN " + dsn + " has already registered.");
		}
		_dsn = dsn;
		if (_dsn == null)
		{
			throw new SQLException("DSN can not be NULL !!!");
		}

		_driver = driver;
		if (_driver == null)
		{
			throw new SQLException("Driver can not be NULL !!!");
		}

		_url = url;
		if (_url == null)
		{
			throw new SQLException("URL can not be NULL !!!");
		}

		_username = username;
		if (_username == null)
		{
			throw new SQLException("Username can not be NULL !!!");
		}
		_password = password;

		_out = logWriter;

		// WHEN_EXHAUSTED_GROW makes borrowObject create another connection instead of blocking or
		// failing once maxActive connections are out. testOnBorrow runs validateObject on each
		// connection handed out.
		_poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_GROW;
		_poolConfig.testOnBorrow = true;
		// Passing this as the factory makes the pool call makeObject, activateObject and the other
		// factory methods below.
		_pool = new GenericObjectPool(this, _poolConfig);
		try
		{
			// Class.forName runs the driver's static initializer, which normally registers the
			// driver with DriverManager. getDriver then checks that some registered driver accepts
			// the URL.
			Class.forName(_driver);
			if (DriverManager.getDriver(_url) == null)
			{
				Object obj = Class.forName(_driver).newInstance();
				if (obj instanceof Driver)
				{
					DriverManager.registerDriver((Driver) obj);
					if (DriverManager.getDriver(_url) == null)
					{
						throw new SQLException("Can not find any valid JDBC Driver for URL:" + _url);
					}
				} else
				{
					throw new SQLException("Invalid JDBC Driver :" + _driver);
				}
			}
			if (_out != null)
			{
				_out.println("Loaded JDBC Driver " + _driver + ", URL=" + _url);
			}
		} catch (SQLException e)
		{
			e.printStackTrace(System.err);
			throw e;
		} catch (Exception e)
		{
			// Any other failure, such as a missing driver class or one that cannot be
			// instantiated, becomes an SQLException naming the driver. Both catch paths print the
			// stack trace to stderr first.
			e.printStackTrace(System.err);
			throw new SQLException("Invalid JDBC Driver " + driver + ", " + e.getMessage());
		}

		// Registration comes last, so a data source whose driver failed to load never enters the
		// registry.
		OcsDataSourceFactory.put(_dsn, this);
	}

	private GenericObjectPool _pool;
	/**
	 * Only whenExhaustedAction and testOnBorrow are set here; the other fields keep the
	 * commons-pool defaults, and getReference reports several of them.
	 */
	private GenericObjectPool.Config _poolConfig = new GenericObjectPool.Config();

	/**
	 * A null writer means debug mode is off, so logging in this class checks for null before
	 * printing.
	 */
	PrintWriter _out;

	/**
	 * Kept only to answer getLoginTimeout and fill the reference; the timeout itself is pushed to
	 * DriverManager, which applies it across the JVM.
	 */
	private int _jdbcLoginTimeout;

	private String _dsn;
	private String _driver;
	private String _url;
	private String _username;
	private String _password;
	/**
	 * The query run by validateObject. While it is null, every connection counts as valid without
	 * a round trip.
	 */
	private String _validatingSql;

	public String getValidatingSql()
	{
		return _validatingSql;
	}

	public void setValidatingSql(String validatingSql)
	{
		_validatingSql = validatingSql;
	}

	
	/**
	 * Both counts come straight from the pool: active means borrowed and not yet returned, idle
	 * means waiting in the pool.
	 */
	public int getNumActive()
	{
		return _pool.getNumActive();
	}
	private int numActive = 10;

	public int getNumIdle()
	{
		return _pool.getNumIdle();
	}

	/**
	 * Debug mode means a log writer is set, whether through the constructor, setLogWriter or
	 * debug.
	 */
	public boolean isDebug()
	{
		return _out != null;
	}

	/**
	 * Debug / Monitor tools
	 */
	public String dumpConnectionsInfo()
	{
		// Create stacks are captured in activateObject only while _out is set, so without it there
		// would be nothing useful to show.
		if (!isDebug())
		{
			return "*** Connection info will be available in debug mode only!";
		}
		StringWriter w = new StringWriter();
		PrintWriter ps = new PrintWriter(w);
		// Walks a snapshot of the borrowed connections while borrows and returns keep changing the
		// map.
		List infos = new ArrayList(_conn2Info.values());
		for (Iterator iter = infos.iterator(); iter.hasNext();)
		{
			ConnInfo ci = (ConnInfo) iter.next();
			String stack = ci.createStack == null ? "" : ci.createStack;
			// Drops the first four lines of the captured trace: the exception header and the first
			// frames, which start in activateObject. When no newline is left, pos is 0 and the
			// string stays unchanged. When the text ends right after a newline, pos equals the
			// length and nothing is cut.
			for (int i = 0; i < 4; i++)
			{
				int pos = stack.indexOf('\n') + 1;
				if (stack.length() > pos)
				{
					stack = stack.substring(pos);
				}
			}
			// Duration counts from the latest borrow, because activateObject resets createTime on
			// every checkout; it does not count from when the physical connection was opened.
			ps.printf(
					"\n===============\nConnection:%s,\tDuration:%dms,\tCreated %s\n",
					new Object[] { ci.conn.toString(), Long.valueOf((System.currentTimeMillis() - ci.createTime)),
							stack });
		}
		ps.close();
		String r = w.toString();
		if (_out != null)
		{
			_out.println(r);
		}
		return r;
	}

	/**
	 * Merges per-SQL latency statistics from the prepared statements cached in each borrowed
	 * connection. It writes them as a tab-separated table to a timestamped file in the working
	 * directory, appends the same rows to r separated by '|' and ';', and ends with the file path.
	 * Connections idle in the pool are not counted, since only _conn2Info is walked.
	 */
	public StringBuilder statPreparedStaementInfo(StringBuilder r)
	{
		class Info
		{
			/**
			 * min and max start at opposite extremes, so the first Math.min or Math.max takes the
			 * statement's own value.
			 */
			long max = Long.MIN_VALUE;
			long min = Long.MAX_VALUE;
			long time;
			long count;
			long countWarning;
		}
		// The same SQL text prepared on several connections folds into one Info: counts and total
		// time add up, while max and min keep the extremes.
		Map stmtMap = new HashMap();// SQL->Info
		List infos = new ArrayList(_conn2Info.values());
		for (Iterator iter = infos.iterator(); iter.hasNext();)
		{
			OcsJdbcConnection conn = (OcsJdbcConnection) ((ConnInfo) iter.next()).conn;
			List keys = new ArrayList(conn._mapSql2PreparedStatement.keySet());
			for (Iterator iterator = keys.iterator(); iterator.hasNext();)
			{
				String sql = (String) iterator.next();
				Info info = (Info) stmtMap.get(sql);
				if (info == null)
				{
					info = new Info();
					stmtMap.put(sql, info);
				}
				DelegatedPreparedStatement st = conn._mapSql2PreparedStatement.get(sql);
				info.max = Math.max(info.max, st._statLatencyMax);
				info.min = Math.min(info.min, st._statLatencyMin);
				info.time += st._statLatencyTotal;
				info.count += st._statLatencyCount;
				info.countWarning += st._statCountWarning;
			}
		}
		try
		{
			// The name has the form OCS-DSN-<dsn>-<yyyyMMddHHmmss>.txt and is resolved against the
			// process working directory; FileWriter truncates any file that already has that name.
			File f = new File("OCS-DSN-" + _dsn + "-" + _timeFormat.format(new Date()) + ".txt");
			PrintWriter w = new PrintWriter(new FileWriter(f));
			w.println("WRN\tCNT\tMAX\tMIN\tAVG\tSQL;");
			r.append("WRN|CNT|MAX|MIN|AVG|SQL;");
			List sqls = new ArrayList(stmtMap.keySet());
			for (Iterator iterator2 = sqls.iterator(); iterator2.hasNext();)
			{
				String sql = (String) iterator2.next();
				Info info = (Info) stmtMap.get(sql);
				r.append(info.countWarning).append('|');
				w.print(info.countWarning);
				w.print('\t');

				r.append(info.count).append('|');
				w.print(info.count);
				w.print('\t');

				// Values are divided by 1000 on output. With a count of 0 the column shows -1, so
				// the MIN_VALUE and MAX_VALUE starting points are never printed.
				long value = info.count > 0 ? info.max / 1000 : -1;
				r.append(value).append('|');
				w.print(value);
				w.print('\t');

				value = info.count > 0 ? info.min / 1000 : -1;
				r.append(value).append('|');
				w.print(value);
				w.print('\t');

				// Integer division truncates. Example: a total of 5000 over a count of 2 gives
				// 2500 / 1000 = 2.
				value = info.count > 0 ? info.time / info.count / 1000 : -1;
				r.append(value).append('|');
				w.print(value);
				w.print('\t');

				r.append(sql).append(";");
				w.print(sql);
				w.println(';');
			}
			w.close();
			r.append("           \n***===>>>" + f.getAbsolutePath());
		} catch (IOException e)
		{
			// PrintWriter swallows write errors, so an IOException can only come from opening the
			// file, before anything is appended; r then holds just the message.
			e.printStackTrace();
			r.append(e.getMessage());
		}
		return r;
	}

	/**
	 * Gives JMX a no-argument operation that returns a String; each call also writes a new file.
	 */
	public String dumpStatementInfo()
	{
		StringBuilder r = new StringBuilder();
		statPreparedStaementInfo(r);
		return r.toString();
	}

	/**
	 * Calls reset on borrowed connections only; connections idle in the pool are not reached.
	 */
	public void resetStat()
	{
		List infos = new ArrayList(_conn2Info.values());
		for (Iterator iter = infos.iterator(); iter.hasNext();)
		{
			ConnInfo ci = (ConnInfo) iter.next();
			OcsJdbcConnection c = (OcsJdbcConnection) ci.conn;
			c.reset();
		}
	}

	/**
	 * Like resetStat, this reaches only connections borrowed right now. Zero or negative values
	 * are refused with a message rather than an exception, since the result goes back to the JMX
	 * caller.
	 */
	public String setStatementLantecyWarning(int ms)
	{
		if (ms <= 0)
		{
			return "Invalid value:" + ms;
		}
		List infos = new ArrayList(_conn2Info.values());
		for (Iterator iter = infos.iterator(); iter.hasNext();)
		{
			ConnInfo ci = (ConnInfo) iter.next();
			OcsJdbcConnection c = (OcsJdbcConnection) ci.conn;
			c.setStatementLantecyWarning(ms);
		}
		return "setStatementLantecyWarning to " + ms + " ms.";
	}

	/**
	 * Gives a second-resolution timestamp for dump file names.
	 */
	private SimpleDateFormat _timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * DataSource Interface
	 */
	public Connection getConnection() throws SQLException
	{
		try
		{
			// Borrowing may create a connection through makeObject, then runs activateObject and,
			// because testOnBorrow is set, validateObject.
			return (OcsJdbcConnection) _pool.borrowObject();
		} catch (SQLException e)
		{
			throw e;
		} catch (Exception e)
		{
			if (_out != null)
			{
				e.printStackTrace(_out);
			}
			e.printStackTrace(System.err);
			throw new SQLException("Exception while getConnection " + e.getMessage());
		}
	}

	public Connection getConnection(String username, String password) throws SQLException
	{
		// Per-call credentials are refused; every pooled connection uses the username and password
		// given to the constructor.
		throw new SQLException("Unsupport variable while getConnection, use getConnection instead!");
	}

	public PrintWriter getLogWriter() throws SQLException
	{
		return _out;
	}

	/**
	 * The new writer also changes isDebug, and it is what makeObject passes to
	 * DriverManager.setLogWriter for later connections.
	 */
	public void setLogWriter(PrintWriter out) throws SQLException
	{
		_out = out;
		if (_out != null)
		{
			_out.println("Set Datasource " + this + " LogWriter to " + out);
		}
	}

	public void setLoginTimeout(int seconds) throws SQLException
	{
		_jdbcLoginTimeout = seconds;
		// DriverManager's login timeout is JVM-wide, so it affects every
		// DriverManager.getConnection call, not only this pool's.
		DriverManager.setLoginTimeout(_jdbcLoginTimeout);
	}

	public int getLoginTimeout() throws SQLException
	{
		return _jdbcLoginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		// Logging goes to the log writer; the parent logger is the driver's, as with the timeout.
		try
		{
			return DriverManager.getDriver(_url).getParentLogger();
		} catch (SQLFeatureNotSupportedException e)
		{
			throw e;
		} catch (SQLException e)
		{
			// Any other SQLException, such as no driver for the URL, is turned into
			// SQLFeatureNotSupportedException to fit the method's signature.
			throw new SQLFeatureNotSupportedException(e.getMessage());
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only unwraps to types this object itself implements.
		if (iface.isInstance(this))
		{
			return iface.cast(this);
		}
		throw new SQLException(this + " is not a wrapper for " + iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	/**
	 * Pool Implementation
	 */
	public Object makeObject() throws Exception
	{
		// Resets DriverManager's JVM-wide log writer each time a connection is made, so a null
		// _out also turns driver-manager logging off.
		DriverManager.setLogWriter(_out);
		Connection c = null;
		c = DriverManager.getConnection(_url, _username, _password);
		if (_out != null)
		{
			_out.println(this + " create a real connection " + c);
		}
		// Callers only ever get the wrapper; the physical connection is closed through
		// closeActually in destroyObject.
		return new OcsJdbcConnection(this, c);
	}

	public void destroyObject(Object obj) throws Exception
	{
		// The pool may destroy a connection it activated without passivating it first.
		_conn2Info.remove((Connection) obj);
		((OcsJdbcConnection) obj).closeActually();
		if (_out != null)
		{
			_out.println(this + " close a real connection " + obj);
		}
	}

	public boolean validateObject(Object obj)
	{
		if (_validatingSql == null)
		{
			return true;
		}
		OcsJdbcConnection c = (OcsJdbcConnection) obj;
		if (_out != null)
		{
			_out.println(this + " validing a real connection " + obj + ", SQL:" + _validatingSql);
		}
		Statement st = null;
		try
		{
			// Runs on the raw _jdbcConn field rather than through the wrapper.
			st = c._jdbcConn.createStatement();
			st.execute(_validatingSql);
			return true;
		} catch (SQLException e)
		{
			if (_out != null)
			{
				e.printStackTrace(_out);
			}
			// Only successful execution counts: the result of execute is ignored, and any
			// SQLException marks the connection invalid.
			return false;
		} finally
		{
			// Errors from closing the statement are swallowed so they cannot change the validation
			// result.
			try
			{
				if (st != null)
				{
					st.close();
				}
			} catch (SQLException e)
			{
			}
		}
	}

	/**
	 * Runs on every borrow, so createTime and createStack describe the latest checkout, not when
	 * the physical connection was created.
	 */
	public void activateObject(Object obj) throws Exception
	{
		ConnInfo info = new ConnInfo();
		info.conn = (Connection) obj;
		info.createTime = System.currentTimeMillis();
		_conn2Info.put(info.conn, info);
		if (_out != null)
		{
			_out.println(this + " active a real connection " + obj);
		}
		if (_out != null)
		{
			// A throwaway exception records the current call stack, which dumpConnectionsInfo
			// later trims. This happens only in debug mode.
			Exception e = new Exception();
			StringWriter s = new StringWriter();
			e.printStackTrace(new PrintWriter(s));
			info.createStack = s.toString();
		}
	}

	/**
	 * Runs when a connection goes back to the pool, so _conn2Info holds only connections currently
	 * checked out.
	 */
	public void passivateObject(Object obj) throws Exception
	{
		if (_out != null)
		{
			_out.println(this + " passive a real connection " + obj);
		}
		_conn2Info.remove((Connection) obj);
	}

	/**
	 * Package-private, so only classes in this package can hand connections back to the pool.
	 */
	void returnConnection(OcsJdbcConnection conn) throws SQLException
	{
		try
		{
			_pool.returnObject(conn);
		} catch (SQLException e)
		{
			throw e;
		} catch (Exception e)
		{
			if (_out != null)
			{
				e.printStackTrace(_out);
			}
			e.printStackTrace(System.err);
			throw new SQLException("Exception while  returnConnection:" + e.getMessage());
		}
	}

	/**
	 * The data source stays registered in OcsDataSourceFactory under its DSN after the pool is
	 * closed.
	 */
	public void close()
	{
		try
		{
			_pool.close();
		} catch (Exception e)
		{
			if (_out != null)
			{
				e.printStackTrace(_out);
			}
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Referenceable
	 */

	public Reference getReference() throws NamingException
	{
		String className = OcsDataSourceFactory.class.getName();
		// The factory class name lets a JNDI lookup resolve the reference through
		// OcsDataSourceFactory.getObjectInstance, which reads only the DSN address. The other
		// addresses are informational, and the password is left out.
		Reference ref = new Reference(getClass().getName(), className, null);
		ref.add(new StringRefAddr("DSN", _dsn));
		ref.add(new StringRefAddr("driver", _driver));
		ref.add(new StringRefAddr("loginTimeout", String.valueOf(_jdbcLoginTimeout)));
		ref.add(new StringRefAddr("user", _username));
		ref.add(new StringRefAddr("url", _url));
		ref.add(new StringRefAddr("poolPreparedStatements", String.valueOf(true)));
		ref.add(new StringRefAddr("maxActive", String.valueOf(_poolConfig.maxActive)));
		ref.add(new StringRefAddr("maxIdle", String.valueOf(_poolConfig.maxIdle)));
		ref.add(new StringRefAddr("timeBetweenEvictionRunsMillis", String
				.valueOf(_poolConfig.timeBetweenEvictionRunsMillis)));
		ref.add(new StringRefAddr("numTestsPerEvictionRun", String.valueOf(_poolConfig.numTestsPerEvictionRun)));
		ref.add(new StringRefAddr("minEvictableIdleTimeMillis", String.valueOf(_poolConfig.minEvictableIdleTimeMillis)));
		ref.add(new StringRefAddr("description", "OcsDataSource by maintainer@ocs.example "));
		return ref;
	}

	/**
	 * Keyed by the wrapper object that passes through the pool. ConcurrentHashMap lets monitoring
	 * calls read while borrows and returns change it.
	 */
	private Map<Connection, ConnInfo> _conn2Info = new ConcurrentHashMap<Connection, ConnInfo>();

	/**
	 * createStack stays null outside debug mode, and dumpConnectionsInfo treats null as empty.
	 */
	private class ConnInfo
	{
		Connection conn;
		long createTime;
		String createStack;
	}

	/**
	 * Set only by debug; when it is non-null, _out is a writer this class opened itself and closes
	 * later.
	 */
	private File _debugFile;

	/**
	 * Reports File when debug writes to a file, Logger when a writer came from the constructor or
	 * setLogWriter, and Disabled otherwise.
	 */
	public String getDebugFile()
	{
		if (_debugFile != null)
		{
			return "File:" + _debugFile.getAbsolutePath();
		} else if (_out != null)
		{
			return "Logger.";
		} else
		{
			return "Disabled.";
		}
	}

	/**
	 * A null or blank path turns debug off; any other path opens or truncates that file and makes
	 * it the log writer. The earlier writer is closed only if debug had opened it, so a writer
	 * supplied by a caller is not closed here.
	 */
	public String debug(String file)
	{
		StringWriter w = new StringWriter();
		// The writer of an earlier debug file is closed once it is replaced or debug is turned off.
		PrintWriter old = _debugFile != null ? _out : null;
		if (file == null || file.trim().length() < 1)
		{
			_out = null;
			_debugFile = null;
			if (old != null)
			{
				old.close();
			}
			return "Debug is disabled.";
		}
		File f = new File(file);
		try
		{
			// The true flag turns on auto-flush for println, so log lines reach the file without
			// an explicit flush.
			_out = new PrintWriter(new FileWriter(f), true);
			_debugFile = f;
			// The old writer is closed only after the new one has opened, so logging never stops
			// in between.
			if (old != null)
			{
				old.close();
			}
			w.write("Debug information will be output to " + f.getAbsolutePath());
		} catch (IOException e1)
		{
			// If the file cannot be opened, the previous writer and _debugFile stay in place and
			// the returned text reports the error.
			if (_out != null)
			{
				e1.printStackTrace(_out);
			} else
			{
				e1.printStackTrace(System.err);
			}
			w.write("Create file error:" + e1.getMessage());
		}
		w.write(".\n");
		return w.toString();
	}

	/**
	 * JMX Bean
	 */
	private RequiredModelMBean _jmxBean;

	/**
	 * Built once and cached. The managed resource is this object, so JMX calls invoke the methods
	 * named in createModelMBeanInfo on it.
	 */
	public RequiredModelMBean getJMXBean() throws MBeanException
	{
		if (_jmxBean != null)
		{
			return _jmxBean;
		}
		try
		{
			_jmxBean = new RequiredModelMBean();
			_jmxBean.setManagedResource(this, "objectReference");
			ModelMBeanInfo info = createModelMBeanInfo();
			_jmxBean.setModelMBeanInfo(info);
		} catch (MBeanException e1)
		{
			if (_out != null)
			{
				e1.printStackTrace(_out);
			} else
			{
				e1.printStackTrace(System.err);
			}
			throw e1;
		} catch (Exception e1)
		{
			if (_out != null)
			{
				e1.printStackTrace(_out);
			} else
			{
				e1.printStackTrace(System.err);
			}
			throw new MBeanException(e1, "Create JMX Bean ERROR.");
		}
		return _jmxBean;
	}

	/**
	 * Describes four read-only attributes and nine operations. Each attribute's getMethod
	 * descriptor names a method that RequiredModelMBean must also find among the operations, which
	 * is why the getters are listed again as operations.
	 */
	private ModelMBeanInfo createModelMBeanInfo() throws NoSuchMethodException, IntrospectionException

	{
		DescriptorSupport desc = new DescriptorSupport();
		desc.setField("name", "NumActive");
		desc.setField("descriptorType", "attribute");
		desc.setField("displayName", "NumActive");
		desc.setField("getMethod", "getNumActive");
		ModelMBeanAttributeInfo numActive = new ModelMBeanAttributeInfo("NumActive", "int",
				"Number of Active JDBC Connections", true, false, false, desc);
		ModelMBeanOperationInfo numActiveGet = new ModelMBeanOperationInfo("getNumActive",
				"number of active connections", null, "int", 0, null);

		desc = new DescriptorSupport();
		desc.setField("name", "NumIdle");
		desc.setField("descriptorType", "attribute");
		desc.setField("displayName", "NumIdle");
		desc.setField("getMethod", "getNumIdle");
		ModelMBeanAttributeInfo numIdle = new ModelMBeanAttributeInfo("NumIdle", "int",
				"Number of Idle JDBC Connections", true, false, false, desc);
		ModelMBeanOperationInfo numIdleGet = new ModelMBeanOperationInfo("getNumIdle", "Number of idel connections",
				null, "int", 0, null);
		desc = new DescriptorSupport();
		desc.setField("name", "Debug");
		desc.setField("descriptorType", "attribute");
		desc.setField("displayName", "Debug");
		desc.setField("getMethod", "isDebug");
		// The final true marks Debug as an is-style getter, matching isDebug.
		ModelMBeanAttributeInfo debug = new ModelMBeanAttributeInfo("Debug", "boolean", "Is debug enable?", true,
				false, true, desc);
		ModelMBeanOperationInfo debugGet = new ModelMBeanOperationInfo("isDebug", "Is debug enable?", null, "boolean",
				0, null);
		desc = new DescriptorSupport();
		desc.setField("name", "DebugFile");
		desc.setField("descriptorType", "attribute");
		desc.setField("displayName", "DebugFile");
		desc.setField("getMethod", "getDebugFile");
		ModelMBeanAttributeInfo debugFile = new ModelMBeanAttributeInfo("DebugFile", "java.lang.String",
				"Debug output place.", true, false, false, desc);
		desc = new DescriptorSupport("name=getDebugFile", "descriptorType=operation",
				"class=com.hp.ocs.db.OcsDataSource", "role=operation");
		ModelMBeanOperationInfo debugFileGet = new ModelMBeanOperationInfo("getDebugFile", "get debug file name.",
				null, "java.lang.String", 0, desc);
		desc = new DescriptorSupport("name=dumpConnectionsInfo", "descriptorType=operation",
				"class=com.hp.ocs.db.OcsDataSource", "role=operation");
		ModelMBeanOperationInfo dumpConnections = new ModelMBeanOperationInfo("dumpConnectionsInfo",
				"Dump connection infomation.", null, "java.lang.String", 0, desc);
		desc = new DescriptorSupport("name=debug", "descriptorType=operation", "class=com.hp.ocs.db.OcsDataSource",
				"role=operation");
		ModelMBeanOperationInfo debugEnable = new ModelMBeanOperationInfo("debug", "Enable debug and log to file.",
				new MBeanParameterInfo[] { new MBeanParameterInfo("file", "java.lang.String", "Logger File's Path") },
				"java.lang.String", 0, desc);
		desc = new DescriptorSupport("name=dumpStatementInfo", "descriptorType=operation",
				"class=com.hp.ocs.db.OcsDataSource", "role=operation");
		ModelMBeanOperationInfo dumpStatement = new ModelMBeanOperationInfo("dumpStatementInfo",
				"Dump statement infomation.", null, "java.lang.String", 0, desc);
		desc = new DescriptorSupport("name=resetStat", "descriptorType=operation", "class=com.hp.ocs.db.OcsDataSource",
				"role=operation");
		ModelMBeanOperationInfo resetStat = new ModelMBeanOperationInfo("resetStat", "reset stat infomation.", null,
				"void", 0, desc);

		desc = new DescriptorSupport("name=setStatementLantecyWarning", "descriptorType=operation",
				"class=com.hp.ocs.db.OcsDataSource", "role=operation");
		ModelMBeanOperationInfo warningDuration = new ModelMBeanOperationInfo("setStatementLantecyWarning",
				"set Statement Lantecy Warning(ms).", new MBeanParameterInfo[] { new MBeanParameterInfo("ms", "int",
						"Latency warning(ms)") }, "java.lang.String", 0, desc);

		// Constructors and notifications are passed as null, so none are advertised.
		return new ModelMBeanInfoSupport(RequiredModelMBean.class.getName(), "OcsDataSource",
				new ModelMBeanAttributeInfo[] { numActive, numIdle, debug, debugFile }, null, new ModelMBeanOperationInfo[] {
						debugEnable, dumpStatement, dumpConnections, resetStat, warningDuration, numIdleGet,
						numActiveGet, debugGet, debugFileGet }, null, null);
	}

}
