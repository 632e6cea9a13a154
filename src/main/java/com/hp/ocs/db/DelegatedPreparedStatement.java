/*
 * Wraps a driver-supplied PreparedStatement and times every execution that passes through it.
 * Parameter setters, getters and most other calls are handed straight to the wrapped statement.
 * The execute, executeQuery, executeUpdate and executeBatch variants do more: each measures the
 * delegate call with System.nanoTime and folds the result into running minimum, maximum, total and
 * count fields. Any call slower than a configurable threshold is counted separately and printed to
 * standard output together with the statement's SQL. statReset clears the figures, and
 * getStatLatencyAverage derives the mean from them. close is left empty, and getConnection returns
 * the connection given to the constructor rather than asking the delegate.
 */
package com.hp.ocs.db;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DelegatedPreparedStatement implements PreparedStatement {

	/**
	 * The statement all real work is forwarded to. close here never closes it, so its lifetime
	 * belongs to whoever created this wrapper.
	 */
	private PreparedStatement _ps;

	/**
	 * SQL text captured at construction. It is only read when building the slow-call message.
	 */
	private String _sql;

	/**
	 * Handed back by getConnection, so callers see the connection passed to the constructor and
	 * not whatever the delegate would report.
	 */
	private Connection _jdbcConn;

	/**
	 * Slowest recorded call in nanoseconds. statReset sets it to Long.MIN_VALUE so that the first
	 * sample always replaces it; it keeps that sentinel until a call is recorded.
	 */
	long _statLatencyMax;

	/**
	 * Fastest recorded call in nanoseconds. It starts at Long.MAX_VALUE after a reset, for the
	 * same reason as the maximum.
	 */
	long _statLatencyMin;

	/**
	 * Threshold in nanoseconds, set through setStatementLantecyWarning. A call must take strictly
	 * longer than this to be counted and printed.
	 */
	long _latencyWarning;

	/**
	 * Sum of all recorded durations in nanoseconds. getStatLatencyAverage divides it by
	 * _statLatencyCount.
	 */
	long _statLatencyTotal;

	long _statLatencyCount;

	/**
	 * Number of recorded calls that exceeded _latencyWarning. These calls are also included in
	 * _statLatencyCount.
	 */
	long _statCountWarning;

	/**
	 * Package-private, so instances are only created within com.hp.ocs.db. The statistics are
	 * reset before the default threshold is applied, and statReset does not touch the threshold.
	 */
	DelegatedPreparedStatement(Connection conn, String sql, PreparedStatement ps) {
		_sql = sql;
		_jdbcConn = conn;
		_ps = ps;
		statReset();
		// The default is 200 ms, which becomes 200,000,000 ns. A later call with a positive value
		// replaces it.
		setStatementLantecyWarning(200);
	}

	/**
	 * Field initializers run before the constructor body, wherever they appear in the source. The
	 * constructor's statReset therefore overwrites this value at once with a fresh wall-clock time
	 * in milliseconds.
	 */
	long _statLastResetTime = System.currentTimeMillis();

	/**
	 * Puts the sentinels back so the next sample becomes both the minimum and the maximum. It
	 * zeroes the counters and total and records when the reset happened. _latencyWarning is left
	 * as it was.
	 */
	public void statReset() {
		_statLastResetTime = System.currentTimeMillis();
		_statLatencyMax = Long.MIN_VALUE;
		_statLatencyMin = Long.MAX_VALUE;
		_statCountWarning = 0;
		_statLatencyCount = 0;
		_statLatencyTotal = 0;
	}

	/**
	 * Returns -1 when nothing has been recorded since the last reset, which also avoids dividing
	 * by zero. Otherwise the result is the mean in nanoseconds, truncated; a total
	 * of 3,000,001 over 2 calls gives 1,500,000.
	 */
	long getStatLatencyAverage() {
		if (_statLatencyCount < 1)
			return -1;
		return _statLatencyTotal / _statLatencyCount;
	}

	/**
	 * Converts milliseconds to nanoseconds. The 1000L literal makes the arithmetic long, so 3000
	 * ms gives 3,000,000,000 instead of overflowing int. A zero or negative argument is ignored
	 * and the previous threshold stays in force.
	 */
	public void setStatementLantecyWarning(int warningMillis) {
		if (warningMillis > 0) {
			_latencyWarning = warningMillis * 1000L * 1000;
		}
	}

	/*
	 * DELEGATED METHODS FOR INTERFACE PreparedStatement
	 */

	public void close() throws SQLException {
		// does not close the wrapped statement
	}

	/**
	 * Only the delegate call is timed. For a query this means the time until the ResultSet is
	 * returned; fetching rows from it later is not included.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		long start = System.nanoTime();
		// If the delegate throws, the exception leaves before any statistic is updated, so failed
		// calls are never counted or printed.
		ResultSet res = _ps.executeQuery();
		long nanos = System.nanoTime() - start;
		// The max and min checks are separate ifs, not else-if. This lets the first sample after a
		// reset set both fields at once.
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		// Both values are printed in microseconds. With the default threshold, a 250 ms call
		// prints "250000 > 200000" followed by the SQL, while a call of exactly 200 ms is neither
		// counted nor printed.
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	/**
	 * Uses the same bookkeeping as executeQuery. Updates and queries feed one shared set of
	 * figures, so the statistics do not distinguish them.
	 */
	@Override
	public int executeUpdate() throws SQLException {
		long start = System.nanoTime();
		int res = _ps.executeUpdate();
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		_ps.setNull(parameterIndex, sqlType);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		_ps.setBoolean(parameterIndex, x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		_ps.setByte(parameterIndex, x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		_ps.setShort(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		_ps.setInt(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		_ps.setLong(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		_ps.setFloat(parameterIndex, x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		_ps.setDouble(parameterIndex, x);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		_ps.setBigDecimal(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		_ps.setString(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		_ps.setBytes(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		_ps.setDate(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		_ps.setTime(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		_ps.setTimestamp(parameterIndex, x);
	}

	/**
	 * The int-length stream setters are forwarded unchanged. Any stream limits are left to the
	 * driver.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		_ps.setAsciiStream(parameterIndex, x, length);
	}

	/**
	 * The override is marked deprecated to match the interface method. The suppression silences
	 * the warning from calling the deprecated delegate method.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		_ps.setUnicodeStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		_ps.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Only the delegate's bound values are cleared. The latency figures are unaffected.
	 */
	@Override
	public void clearParameters() throws SQLException {
		_ps.clearParameters();
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		_ps.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		_ps.setObject(parameterIndex, x, targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		_ps.setObject(parameterIndex, x);
	}

	/**
	 * Timed like the other execute paths. The boolean result is passed back untouched, so callers
	 * still use getResultSet or getUpdateCount to read the outcome.
	 */
	@Override
	public boolean execute() throws SQLException {
		long start = System.nanoTime();
		boolean res = _ps.execute();
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	/**
	 * Adding to a batch is not timed. Its cost shows up as part of the single sample taken in
	 * executeBatch.
	 */
	@Override
	public void addBatch() throws SQLException {
		_ps.addBatch();
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		_ps.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		_ps.setRef(parameterIndex, x);
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		_ps.setBlob(parameterIndex, x);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		_ps.setClob(parameterIndex, x);
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		_ps.setArray(parameterIndex, x);
	}

	/**
	 * Metadata requests go straight to the delegate and are not recorded.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return _ps.getMetaData();
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		_ps.setDate(parameterIndex, x, cal);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		_ps.setTime(parameterIndex, x, cal);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		_ps.setTimestamp(parameterIndex, x, cal);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		_ps.setNull(parameterIndex, sqlType, typeName);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		_ps.setURL(parameterIndex, x);
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return _ps.getParameterMetaData();
	}

	/**
	 * Plain SQL passed here is run on the delegate but still adds to the same figures as the
	 * parameterised calls.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		long start = System.nanoTime();
		ResultSet res = _ps.executeQuery(sql);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		long start = System.nanoTime();
		int res = _ps.executeUpdate(sql);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return _ps.getMaxFieldSize();
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		_ps.setMaxFieldSize(max);
	}

	@Override
	public int getMaxRows() throws SQLException {
		return _ps.getMaxRows();
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		_ps.setMaxRows(max);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		_ps.setEscapeProcessing(enable);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return _ps.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		_ps.setQueryTimeout(seconds);
	}

	/**
	 * Forwarded without touching the statistics. A call interrupted this way is only recorded if
	 * the delegate's execute returns normally.
	 */
	@Override
	public void cancel() throws SQLException {
		_ps.cancel();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return _ps.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		_ps.clearWarnings();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		_ps.setCursorName(name);
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		long start = System.nanoTime();
		boolean res = _ps.execute(sql);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	/**
	 * Returns the delegate's current result set directly, without wrapping it.
	 */
	@Override
	public ResultSet getResultSet() throws SQLException {
		return _ps.getResultSet();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return _ps.getUpdateCount();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return _ps.getMoreResults();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		_ps.setFetchDirection(direction);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return _ps.getFetchDirection();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		_ps.setFetchSize(rows);
	}

	@Override
	public int getFetchSize() throws SQLException {
		return _ps.getFetchSize();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return _ps.getResultSetConcurrency();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return _ps.getResultSetType();
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		_ps.addBatch(sql);
	}

	@Override
	public void clearBatch() throws SQLException {
		_ps.clearBatch();
	}

	/**
	 * A whole batch counts as one sample, so a batch of 500 rows and a batch of 1 each add 1 to
	 * _statLatencyCount.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		long start = System.nanoTime();
		int[] res = _ps.executeBatch();
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	/**
	 * Returns the stored constructor argument. The delegate is never asked.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return _jdbcConn;
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		return _ps.getMoreResults(current);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return _ps.getGeneratedKeys();
	}

	/**
	 * The key-returning variants are timed the same way. getGeneratedKeys afterwards is a plain
	 * forward and is not timed.
	 */
	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		long start = System.nanoTime();
		int res = _ps.executeUpdate(sql, autoGeneratedKeys);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		long start = System.nanoTime();
		int res = _ps.executeUpdate(sql, columnIndexes);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		long start = System.nanoTime();
		int res = _ps.executeUpdate(sql, columnNames);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		long start = System.nanoTime();
		boolean res = _ps.execute(sql, autoGeneratedKeys);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		long start = System.nanoTime();
		boolean res = _ps.execute(sql, columnIndexes);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		long start = System.nanoTime();
		boolean res = _ps.execute(sql, columnNames);
		long nanos = System.nanoTime() - start;
		if (nanos > _statLatencyMax) {
			_statLatencyMax = nanos;
		}
		if (nanos < _statLatencyMin) {
			_statLatencyMin = nanos;
		}
		_statLatencyTotal += nanos;
		_statLatencyCount++;
		if (nanos > _latencyWarning) {
			_statCountWarning++;
			System.out.println("Time:" + System.currentTimeMillis() + " SQL latency(us)(" + (nanos / 1000) + " > " + (_latencyWarning / 1000) + "):"
			        + _sql);
		}
		return res;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return _ps.getResultSetHoldability();
	}

	/**
	 * The setters from here down are forwarded one-to-one, so parameter indexes and any exceptions
	 * come from the driver.
	 */
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		_ps.setRowId(parameterIndex, x);
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		_ps.setNString(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		_ps.setNCharacterStream(parameterIndex, value, length);
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		_ps.setNClob(parameterIndex, value);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		_ps.setClob(parameterIndex, reader, length);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		_ps.setBlob(parameterIndex, inputStream, length);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		_ps.setNClob(parameterIndex, reader, length);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		_ps.setSQLXML(parameterIndex, xmlObject);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		_ps.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		_ps.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		_ps.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		_ps.setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		_ps.setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		_ps.setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		_ps.setNCharacterStream(parameterIndex, value);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		_ps.setClob(parameterIndex, reader);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		_ps.setBlob(parameterIndex, inputStream);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		_ps.setNClob(parameterIndex, reader);
	}

	/**
	 * Reports the delegate's state. Because close here does nothing, calling it does not change
	 * this answer.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return _ps.isClosed();
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		_ps.setPoolable(poolable);
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return _ps.isPoolable();
	}

	/**
	 * Forwarded so the delegate can close itself once its result sets are closed. That is the only
	 * route shown by which the wrapped statement gets closed through this class.
	 */
	@Override
	public void closeOnCompletion() throws SQLException {
		_ps.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return _ps.isCloseOnCompletion();
	}

	/**
	 * Unwrapping is answered entirely by the delegate, so callers reach the driver's own statement
	 * object and bypass the timing.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return _ps.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return _ps.isWrapperFor(iface);
	}
}
