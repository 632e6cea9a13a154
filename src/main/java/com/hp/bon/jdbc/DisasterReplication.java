package com.hp.bon.jdbc;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Replays statements from DIASTER$JDBC_LOG onto the target database, one transaction at a time in
 * log_id order. Entries are marked X on success or warning and E on failure, and old X entries are
 * deleted.
 */
public class DisasterReplication
{

	/**
	 * A maxCountOneCall of zero or less means no limit per call. Replicated entries are kept
	 * logReservedSec seconds. Deletes run at most once per logEvictionIntervalSec.
	 */
	public DisasterReplication(int maxCountOneCall, int logReservedSec, int logEvictionIntervalSec)
	{
		_maxCountOneCall = maxCountOneCall;
		_logEvictIntervalSec = logEvictionIntervalSec;
		_logReserveSec = logReservedSec;
	}

	/**
	 *
	 * @param logCon     connection point to logDatabase
	 * @param targetCon    connection point to target database.
	 * @return total records has been replication
	 * @throws SQLException
	 */
	public int doReplication(Connection logCon, Connection targetCon) throws SQLException
	{
		// A transaction ID repeats once per logged statement. After the first replay, each repeat
		// finds no 'A' rows and counts 0.
		String sql = "SELECT transaction_id FROM DIASTER$JDBC_LOG WHERE state='A' ORDER BY log_id";
		int rt = 0;
		Statement st = null;
		ResultSet rs = null;
		try
		{
			// An SQLException from eviction is caught below, like one from replay.
			tryEviction(logCon); //eviction log records
			st = logCon.createStatement();
			rs = st.executeQuery(sql);
			while (rs.next())
			{
				int cnt = doReplicationTransaction(logCon, targetCon, rs.getString("transaction_id"));
				// A failure stops the pass, so no later transaction is replayed ahead of a failed
				// one. The count so far is still returned.
				if (cnt < 0)
				{
					DisasterJdbcDriver.LOG.warning("Skip duplicating because duplicatation was failed!");
					return rt;
				}
				else if (cnt > 0)
				{
					rt += cnt;
				}

				// The limit is checked only after a whole transaction, e.g. a limit of 100 with
				// transactions of 60 and 50 replays 110.
				if (rt >= _maxCountOneCall && _maxCountOneCall > 0)
				{
					break;
				}
			}
		}
		catch (SQLException stex)
		{
			DisasterJdbcDriver.LOG.log(Level.WARNING, "ERROR", stex);
			// -1 is returned only when nothing was replicated before the error.
			if (rt > 0)
				return rt;
			else
				return -1;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
			}
			catch (SQLException stex)
			{
				DisasterJdbcDriver.LOG.log(Level.WARNING, "ERROR", stex);
			}
		}
		return rt;
	}

	/**
	 * Replication for the transaction
	 *
	 * @param logConnection   logConnection connection point to log database
	 * @param targetConnection  targetConnection connection point to target database.
	 * @param transactionID transactionID Replication transaction ID
	 * @return return action count if successfully replicated otherwise return -1
	 * @throws SQLException
	 */
	private int doReplicationTransaction(Connection logConnection, Connection targetConnection, String transactionID)
	        throws SQLException
	{
		int rt = 0;
		String sql = "SELECT * FROM DIASTER$JDBC_LOG WHERE transaction_id=? and state='A' ORDER BY log_id";

		String sql_update_success = "UPDATE DIASTER$JDBC_LOG SET state=?, last_handle_time=sysdate WHERE log_id=?";
		String sql_update = "UPDATE DIASTER$JDBC_LOG SET state=?, last_handle_error=?, last_try_count=?, last_handle_time=sysdate WHERE log_id=?";

		PreparedStatement ps_sel = null;
		PreparedStatement ps_ud_success = null;
		PreparedStatement ps_ud = null;
		ResultSet rs = null;

		// Both connections leave auto-commit so a transaction's replays and its state updates are
		// committed together at the end.
		targetConnection.setAutoCommit(false);
		logConnection.setAutoCommit(false);

		try
		{
			ps_sel = logConnection.prepareStatement(sql);
			ps_sel.setString(1, transactionID);

			rs = ps_sel.executeQuery();
			while (rs.next())
			{
				try
				{
					String log_id = rs.getString("log_id");
					String logSql = rs.getString("sql");

					String sql_value = rs.getString("sql_value");

					int last_try_count = rs.getInt("last_try_count");

					// The result is 0 on success, 1 on a row count mismatch and negative on
					// failure.
					int replication_rt = doReplicationRecord(targetConnection, logSql, sql_value,
					        rs.getInt("effected_rows"), rs.getString("last_handle_error"));
					if (replication_rt == 0)
					{
						//success

						ps_ud_success = logConnection.prepareStatement(sql_update_success);
						ps_ud_success.setString(1, "X"); //Deal successfully
						ps_ud_success.setString(2, log_id);

						ps_ud_success.executeUpdate();
						if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
							DisasterJdbcDriver.LOG.fine("Duplicating success: " + transactionID + "/" + log_id + ","
							        + logSql + "," + sql_value + "," + last_try_count);

						rt++;

						_statSyncCountSucc++;
					}
					else
					{
						// A mismatch still counts as success: the entry is marked X and the
						// mismatch text is kept in last_handle_error.
						if (replication_rt > 0)
						{
							//warning (results not matched) we still think it 's successfully done
							_statSyncCountWarning++;
							_lastSyncError = "Duplicating warning " + _doReplicationRecordError + ": " + transactionID + "/"
							        + log_id + "," + logSql + "," + sql_value + "," + last_try_count;
							DisasterJdbcDriver.LOG.warning(_lastSyncError);

							ps_ud = logConnection.prepareStatement(sql_update);
							ps_ud.setString(4, log_id);
							ps_ud.setString(1, "X"); //Deal with warning
							ps_ud.setString(2, _doReplicationRecordError);
							ps_ud.setInt(3, last_try_count + 1);

							ps_ud.executeUpdate();

							rt++;

							_statSyncCountSucc++;
							continue;

						}
						else
						{
							//error replay failed
							_statSyncCountError++;
							_lastSyncError = "Duplicating fail " + replication_rt + ": " + transactionID + "/" + log_id
							        + "," + logSql + "," + sql_value + "," + last_try_count;
							DisasterJdbcDriver.LOG.severe(_lastSyncError);

							// The target's changes for this transaction are undone, and so are the X
							// marks of its entries replayed before; only the E mark is committed. The
							// state='A' queries no longer select an E entry.
							targetConnection.rollback();
							logConnection.rollback();
							_statSyncCountSucc -= rt;

							ps_ud = logConnection.prepareStatement(sql_update);
							ps_ud.setString(1, "E");
							ps_ud.setString(2, _lastSyncError);
							ps_ud.setInt(3, last_try_count + 1);
							ps_ud.setString(4, log_id);

							ps_ud.executeUpdate();

							logConnection.commit();

							// Nothing of this transaction was replicated, so the pass stops.
							return -1;
						}
					}
				}
				finally
				{
					//close sub resources during the while loop

					if (ps_ud_success != null)
					{
						ps_ud_success.close();
						ps_ud_success = null;
					}
					if (ps_ud != null)
					{
						ps_ud.close();
						ps_ud = null;
					}
				}
			}
			// Target changes are committed before the log entries are committed as done.
			targetConnection.commit();
			logConnection.commit();
		}
		catch (SQLException e)
		{
			// A log-side error undoes the target's changes with the X marks, so the retry starts clean.
			targetConnection.rollback();
			logConnection.rollback();
			throw e;
		}
		finally
		{
			//close main resources
			if (rs != null)
				rs.close();
			if (ps_sel != null)
				ps_sel.close();
		}
		return rt;
	}

	/**
	 * Replication one disasterLog
	 * @param con    con connection point to target database.
	 * @param sql    sql string.
	 * @param sql_values sql_values The SQL string parameter values .
	 * @return return 0 if successfully replicated otherwise error code
	 */
	private int doReplicationRecord(Connection con, String sql, String sql_values, int rt_count, String last_try_error)
	{
		int rt = 0;
		_doReplicationRecordError = null;
		PreparedStatement ps = null;
		Statement st = null;
		// A null or blank parameter string, as logged by DisasterStatement, is replayed on a plain
		// Statement.
		boolean bPrepare = sql_values != null && sql_values.trim().length() > 0; //prepare only with parameters
		try
		{
			if (bPrepare)
			{
				//prepare and insert secondary parameters
				ps = con.prepareStatement(sql);
				// Fields come in groups of five: index, type, value, sqlType and the empty field of
				// the extra separator. Empty fields are kept, so an empty value (setNull) keeps its
				// place.
				String[] fields = sql_values.split("\\|", -1);
				for (int i = 0; i + 3 < fields.length; i += 5)
				{
					String para_sql_index = fields[i];
					String para_sql_paraType = fields[i + 1];
					String para_sql_value = fields[i + 2];
					String para_sql_paraSqlType = fields[i + 3];

					_doReplicationRecordError = setPara(ps, Integer.parseInt(para_sql_index), para_sql_paraType,
					        para_sql_value, Integer.parseInt(para_sql_paraSqlType));
					if (_doReplicationRecordError != null)
					{
						_doReplicationRecordError = "setPara(" + para_sql_index + "," + para_sql_paraType + ","
						        + para_sql_value + "," + para_sql_paraSqlType + ") ERROR:" + _doReplicationRecordError;
						return -1;//error for setPara(...)	
					}
				}
				rt = ps.executeUpdate();
			}
			else
			{
				//static sql
				st = con.createStatement();
				rt = st.executeUpdate(sql);
			}

			// The replayed row count must equal the count logged when the statement first ran.
			if (rt != rt_count)
			{
				_doReplicationRecordError = "Unmatched effcted rows, expect " + rt_count + ", act " + rt;
				//error for results not matched
				return 1;
			}
			return 0; //success
		}
		catch (Throwable se)
		{
			_doReplicationRecordError = se.getMessage();
			if (_doReplicationRecordError == null)
				_doReplicationRecordError = "null";
			// An error equal to the one from the previous try is not logged again.
			if (!_doReplicationRecordError.equals(last_try_error))
				DisasterJdbcDriver.LOG.log(Level.WARNING, se.getMessage(), se);
			return -2; //error for exception occurs
		}
		finally
		{
			try
			{
				if (st != null)
					st.close();
				if (ps != null)
					ps.close();
			}
			catch (SQLException stex)
			{
				DisasterJdbcDriver.LOG.log(Level.WARNING, stex.getMessage(), stex);
			}
		}
	}

	/**
	 * Returns null on success or an error message otherwise. An SQLException is rethrown.
	 */
	private String setPara(PreparedStatement ps, int para_sql_index, String para_sql_paraType, String para_sql_value,
	        int para_sql_paraSqlType) throws SQLException
	{
		//reflect SQL parameter type, call right setXXX to set the parameters
		Method m = null;
		Object value = null;

		// Setter methods are cached by type name.
		m = _mapType2Method.get(para_sql_paraType);
		try
		{
			Class claOjbValue = null, claType = null, claSqlType = null;
			DisasterPreparedStatement.ParameterType pt = DisasterPreparedStatement.ParameterType.valueOf(para_sql_paraType);
			switch (pt)
			{
			case Object:
				claOjbValue = Object.class;
				value = para_sql_value;
				if (para_sql_paraSqlType >= 0)
					claSqlType = int.class;

				// Looked up every time, since the form with and without the SQL type share the name.
				m = PreparedStatement.class.getMethod("set" + para_sql_paraType, claSqlType == null ? new Class[] {
				        int.class, claOjbValue } : new Class[] { int.class, claOjbValue, claSqlType });
				break;
			// These cases fall through on purpose. Each one sets the value and class only while
			// they are still null, so the first matching case wins. The String case then looks up
			// the setter, e.g. "Int" with "42" gives setInt(int, int) with the Integer 42.
			case BigDecimal:
				if (value == null)
					value = new BigDecimal(para_sql_value);
				if (claType == null)
					claType = BigDecimal.class;
			case Byte:
				if (value == null)
					value = new Byte(para_sql_value);
				if (claType == null)
					claType = Byte.TYPE;
			case Double:
				if (value == null)
					value = new Double(para_sql_value);
				if (claType == null)
					claType = Double.TYPE;
			case Float:
				if (value == null)
					value = new Float(para_sql_value);
				if (claType == null)
					claType = Float.TYPE;
			case Int:
				if (value == null)
					value = new Integer(para_sql_value);
				if (claType == null)
					claType = Integer.TYPE;
			case Long:
				if (value == null)
					value = new Long(para_sql_value);
				if (claType == null)
					claType = Long.TYPE;
			case Short:
				if (value == null)
					value = new Short(para_sql_value);
				if (claType == null)
					claType = Short.TYPE;
			case String:
				if (value == null)
					value = para_sql_value; //no need to cast
				if (claType == null)
					claType = String.class; //no need to cast

				if (m == null)
				{
					m = PreparedStatement.class.getMethod("set" + para_sql_paraType,
					        new Class[] { int.class, claType });
				}
				break;

			// Date and Time fall through to Timestamp in the same way. The class is then loaded by
			// name, e.g. java.sql.Time.
			case Date:
				if (value == null)
					value = new Date(FORMAT_TIME.parse(para_sql_value).getTime());
			case Time:
				if (value == null)
					value = new Time(FORMAT_TIME.parse(para_sql_value).getTime());
			case Timestamp:
				if (value == null)
					value = new Timestamp(FORMAT_TIME.parse(para_sql_value).getTime());
				claType = Class.forName("java.sql." + pt);

				if (m == null)
				{
					m = PreparedStatement.class.getMethod("set" + para_sql_paraType,
					        new Class[] { int.class, claType });
				}
				break;

			case Null:
				value = para_sql_paraSqlType;
				claType = int.class;

				if (m == null)
				{
					m = PreparedStatement.class.getMethod("set" + para_sql_paraType,
					        new Class[] { int.class, claType });
				}
				break;

			default:
				// doReplicationRecord turns this into result -2.
				throw new SQLException("Unsupport parameter type " + para_sql_index + "," + para_sql_paraType + ","
				        + para_sql_value + "," + para_sql_paraSqlType);

			}

			_mapType2Method.put(para_sql_paraType, m); //save to cache, avoid query every time!

			//call set value method of PreparedStatement
			if (m.getParameterTypes().length == 3)
				m.invoke(ps, para_sql_index, value, para_sql_paraSqlType);
			else
				m.invoke(ps, para_sql_index, value);
			return null;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			//report any other exception as an error message
			String s = e.getMessage() == null ? "null" : e.getMessage();
			DisasterJdbcDriver.LOG.log(Level.SEVERE, s, e);
			return s;
		}
	}

	/**
	 * Runs at most once per interval and deletes only X entries older than _logReserveSec, e.g. a
	 * value of 3600 keeps one hour of replicated entries.
	 */
	private int tryEviction(Connection con) throws SQLException
	{

		//evict too long records
		if (System.currentTimeMillis() - _lastTimeEviction < _logEvictIntervalSec * 1000L)
		{
			//do nothing 
			return 0;
		}

		int rt = 0;
		String sql = "DELETE FROM DIASTER$JDBC_LOG WHERE state='X' AND last_handle_time < ?";

		PreparedStatement st = null;

		try
		{
			st = con.prepareStatement(sql);
			st.setTimestamp(1, new Timestamp(System.currentTimeMillis() - _logReserveSec * 1000L));

			rt = st.executeUpdate();
			// Set only after a successful delete, so a failed delete is tried again on the next
			// call.
			_lastTimeEviction = System.currentTimeMillis();
		}
		finally
		{
			try
			{
				if (st != null)
					st.close();
			}
			catch (SQLException stex)
			{
				DisasterJdbcDriver.LOG.log(Level.WARNING, stex.getMessage(), stex);
				return -1;
			}
		}

		return rt;
	}

	private int _logEvictIntervalSec = 10; //Seconds delay for every time of evict request
	private int _logReserveSec = 0;
	/**
	 * Starts at construction, so the first eviction comes only after one full interval.
	 */
	private long _lastTimeEviction = System.currentTimeMillis();

	private int _maxCountOneCall;

	//statistics parameters
	private long _statSyncCountSucc; //Total synchronized successfully count
	private long _statSyncCountWarning; //Total synchronized with warning count

	private long _statSyncCountError; //Total synchronized failed count
	private long _statLastResetTime;
	private String _lastSyncError;

	//for doReplicationRecord
	private String _doReplicationRecordError; //Error of the last doReplicationRecord() call

	private Map<String, Method> _mapType2Method = new HashMap<String, Method>();

	private static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("yyyyMMddHHmmss");

	public void statReset()
	{
		_statSyncCountSucc = 0;
		_statSyncCountError = 0;
		_statLastResetTime = System.currentTimeMillis();
	}

	public String getLastSyncError()
	{
		return _lastSyncError;
	}

	public long getStatSyncCountSucc()
	{
		return _statSyncCountSucc;
	}

	public long getStatSyncCountError()
	{
		return _statSyncCountError;
	}

	public Date getStatLastResetTime()
	{
		return new Date(_statLastResetTime);
	}

	public int getLogEvictIntervalSec()
	{
		return _logEvictIntervalSec;
	}

	public int getLogReserveSec()
	{
		return _logReserveSec;
	}

	public int getMaxCountOneCall()
	{
		return _maxCountOneCall;
	}

	public Date getLastTimeEviction()
	{
		return new Date(_lastTimeEviction);
	}
}
