/*
 * Wraps a PreparedStatement as a dynamic-proxy handler that records parameter values as they are
 * set, so a finished update can be written to a replication log. setParameter keeps one Para per
 * parameter index in _listParas. execute and executeUpdate run the real statement, encode that
 * list as text, and pass it with the SQL, transaction ID and affected-row count to the
 * connection's logDisaster. When the caller's original mode was auto-commit, they then commit the
 * real connection and try replication. Batch calls are refused, and every other call goes straight
 * to the wrapped statement.
 */
package com.hp.bon.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DisasterPreparedStatement implements InvocationHandler
{
	/**
	 * Separates the encoded fields, so setParameter rejects any value string containing it;
	 * otherwise the replay split would shift fields.
	 */
	private static final char PARA_SEPERATOR = '|';

	public DisasterPreparedStatement(DisasterConnection conn, PreparedStatement st, String sql)
	{
		_st = st;
		_conn = conn;
		_sql = sql;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object rt = null;
		try
		{
			if (method.getName().equals("addBatch"))
			{
				throw new SQLException("Batch operations were not supported yet!");
			}
			else if ("execute".equals(method.getName()))
			{
				rt = execute(method, args);
			}
			else if ("executeUpdate".equals(method.getName()))
			{
				rt = executeUpdate(method, args);
			}
			else if (method.getName().startsWith("set") && method.getDeclaringClass().equals(PreparedStatement.class))
			{
				rt = setParameter(method, args);
			}
			else
			{
				rt = method.invoke(this._st, args);
			}
			return rt;
		}
		catch (InvocationTargetException ite)
		{
			// Unwraps reflection so the caller sees the statement's own exception.
			throw ite.getTargetException();
		}
		catch (SQLException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
		}
	}

	private Object setParameter(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException,
	        SQLException
	{
		// The real setter runs first, so if it throws, nothing is recorded.
		Object rt = method.invoke(_st, args);
		Para para ;
		ParameterType type ;
		try
		{
			type = ParameterType.valueOf(method.getName().substring(3));
		}
		catch (IllegalArgumentException exp)
		{
			// A setter name with no ParameterType constant is applied to the statement but not
			// recorded.
			return rt;
		}
		// A null value, e.g. setString(2, null), is recorded as setNull, so the replay sets SQL NULL too.
		if (args[1] == null)
			type = ParameterType.Null;

		para = new Para();
		para.type = type;
		para.index = (Integer) args[0];
		para.value = args[1];
		para.sqlType = -1;

		//create sql string value
		switch (type)
		{
		case String:
		case Byte:
		case Short:
		case Int:
		case Long:
		case Double:
		case Float:
		case BigDecimal:
			// Numbers use toString, e.g. setInt(1, 42) records "42".
			para.sqlValue = para.value.toString();
			break;

		case Date:
		case Time:
		case Timestamp:
			// Forms with a Calendar argument are refused.
			if (args.length > 2)
				throw _conn.unsupportException(method, args);
			// FORMAT_TIME is a shared static SimpleDateFormat, which is not thread-safe, hence the
			// lock. The pattern keeps whole seconds only.
			synchronized (FORMAT_TIME)
			{
				para.sqlValue = FORMAT_TIME.format(para.value);
			}
			break;

		case Null:
			// For setNull, args[1] is the java.sql.Types code; a null value of another setter has none.
			para.sqlType = args[1] == null ? Types.NULL : (Integer) args[1];
			para.sqlValue = "";
			break;

		case Object:
			para.sqlValue = para.value.toString();
			// setObject(index, value, targetSqlType) keeps the target type for replay; the
			// four-argument form is refused below.
			if (args.length == 3)
			{
				para.sqlType = (Integer) args[2];
			}
			if (args.length > 3)
				throw _conn.unsupportException(method, args);
			break;

		default:
			// Types such as Boolean, Bytes, NString and the stream setters are refused.
			throw _conn.unsupportException(method, args);
		}

		if (para.sqlValue.indexOf(PARA_SEPERATOR) >= 0)
			throw new SQLException("Value must not include " + PARA_SEPERATOR + " in para:" + para);

		// Para equality is by index alone, so each index appears at most once in the list; a new
		// value for an index replaces the one recorded before.
		int idx = _listParas.indexOf(para);
		if (idx >= 0)
			_listParas.set(idx, para);
		else
			_listParas.add(para);
		if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
			DisasterJdbcDriver.LOG.fine("SetParameter " + para);

		return rt;
	}

	private Object executeUpdate(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException,
	        SQLException
	{
		// The update runs before anything is logged, so a failing update leaves no log entry.
		Object rt = method.invoke(_st, args); //call original method

		int effectedRows = (Integer) rt;
		if (args != null && args.length > 1)
		{
			//only the plain form is supported
			throw _conn.unsupportException(method, args);
		}

		String tid = _conn.getTransactionID();

		// Each parameter becomes index|type|value|sqlType| plus one more separator. For example,
		// setInt(1,42) then setString(2,"a") gives "1|Int|42|-1||2|String|a|-1||".
		StringBuilder vb = new StringBuilder();
		for (Para para : _listParas)
		{
			vb.append(para.index).append(PARA_SEPERATOR);

			vb.append(para.type).append(PARA_SEPERATOR);

			vb.append(para.sqlValue).append(PARA_SEPERATOR);

			vb.append(para.sqlType).append(PARA_SEPERATOR);

			vb.append(PARA_SEPERATOR);
		}

		if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
			DisasterJdbcDriver.LOG.fine("DiasterPreparedStatement executeUpdate: TID=" + tid + ", SQL=" + _sql
			        + " Parameters=" + vb.toString());
		// The affected-row count is stored so the replay can compare its own count with it.
		_conn.logDisaster(tid, _sql, vb.toString(), effectedRows); //log the disaster

		// The wrapped connection does not auto-commit on its own, so the change is committed here
		// on behalf of an auto-commit caller.
		if (_conn.isOrgAutoCommit())
		{
			//commit change
			_st.getConnection().commit();
			if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
				DisasterJdbcDriver.LOG.fine("DiasterPreparedStatement executeUpdate: commit change by TID:" + tid);

			DisasterJdbcDriver.tryReplication();
		}

		return rt;
	}

	private Object execute(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException,
	        SQLException
	{
		Object rt = method.invoke(_st, args); //call original method
		Boolean success = (Boolean) rt;

		// true means a result set was produced, so there is no change to log.
		if (success)
			return rt; //a result set was returned, nothing to log

		String tid = _conn.getTransactionID();

		StringBuilder vb = new StringBuilder();
		for (Para para : _listParas)
		{
			vb.append(para.index).append(PARA_SEPERATOR);

			vb.append(para.type).append(PARA_SEPERATOR);

			vb.append(para.sqlValue).append(PARA_SEPERATOR);

			vb.append(para.sqlType).append(PARA_SEPERATOR);

			vb.append(PARA_SEPERATOR);
		}

		if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
			DisasterJdbcDriver.LOG.fine("DiasterPreparedStatement executeUpdate: TID=" + tid + ", SQL=" + _sql
			        + " Parameters=" + vb.toString());
		// execute returns no row count, so it is read with getUpdateCount.
		_conn.logDisaster(tid, _sql, vb.toString(), _st.getUpdateCount()); //log the disaster

		if (_conn.isOrgAutoCommit())
		{
			//commit change
			_st.getConnection().commit();
			if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
				DisasterJdbcDriver.LOG.fine("DiasterPreparedStatement executeUpdate: commit change by TID:" + tid);

			DisasterJdbcDriver.tryReplication();
		}

		return rt;
	}

	//Parameter types, named after the PreparedStatement setXXX methods
	public enum ParameterType
	{
		Array,
		AsciiStream,
		BigDecimal,
		BinaryStream,
		Blob,
		Boolean,
		Byte,
		Bytes,
		CharacterStream,
		Clob,
		Date,
		Double,
		Float,
		Int,
		Long,
		NCharacterStream,
		NClob,
		NString,
		Null,
		Object,
		Ref,
		RowId,
		Short,
		SQLXML,
		String,
		Time,
		Timestamp,
		UnicodeStream,
		URL;
	}
	/**
	 * One Para is recorded for each parameter set on the statement
	 *
	 */

	private static class Para
	{
		int index; //parameter index, start with 1
		ParameterType type; //parameter type
		Object value; //Parameter value
		String sqlValue; //value string
		int sqlType; //SQL type for setNull/setObject, -1 if none

		/**
		 * Compares the index only, which lets indexOf in setParameter find the earlier entry for
		 * the same index.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Para))
				return false;
			return index == ((Para) obj).index;
		}

		@Override
		public String toString()
		{
			return "Para{" + "index=" + index + ", type=" + type + ", value=" + value + ", sqlValue='" + sqlValue
			        + '\'' + ", sqlType=" + sqlType + '}';
		}
	}

	private DisasterConnection _conn;
	private PreparedStatement _st; //original statement
	/**
	 * Entries keep the order in which each index was first set, and that is the order in which
	 * they are encoded.
	 */
	private List<Para> _listParas = new ArrayList<Para>();
	private String _sql; //original sql
	private static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("yyyyMMddHHmmss");
}
