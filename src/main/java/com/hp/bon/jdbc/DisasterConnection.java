/*
 * Serves as the InvocationHandler behind the Connection proxy that DisasterJdbcDriver.connect
 * returns. It keeps the real connection in manual commit while reporting the caller's autocommit
 * flag, handles transaction calls itself and reflects the rest onto the real connection.
 * Statements, and prepared statements that write a configured table, are wrapped in handlers given
 * this connection. logDisaster inserts log rows through the same real connection, so they commit
 * or roll back with the caller's work. A commit then calls DisasterJdbcDriver.tryReplication.
 */
package com.hp.bon.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.logging.Level;

/**
 * Disaster replication implementation for java.sql.Connection. Create
 * PreparedStatement for generate DisasterPreparedStatement, the same with
 * Statement.
 * 
 * The major responsibility of this class is to generate the identifier of
 * transaction(tid) and log(lid), and the unique connection information like
 * transaction tables, autocommit mode, etc.
 * 
 */
public class DisasterConnection implements InvocationHandler {

	private Connection _jdbc;

	private Collection<String> _tables;

	/**
	 * The mode the caller sees; the real connection stays in manual commit.
	 */
	private boolean _orgAutoCommit;

	/**
	 * Null means the next getTransactionID generates one; commit, rollback and setAutoCommit reset
	 * it.
	 */
	private String _transactionID;

	public DisasterConnection(Connection conn1, Collection<String> tables)
			throws SQLException {
		if (conn1 == null) {
			throw new SQLException("conn1 must not be null!");
		}
		this._jdbc = conn1;
		this._tables = tables;
		// Read before switching it off so getAutoCommit can still report it; manual commit keeps a
		// caller's update and its log row in one transaction.
		_orgAutoCommit = _jdbc.getAutoCommit();
		_jdbc.setAutoCommit(false);
	}

	/*
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
	 * java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object result = null;
		try {
			// Dispatch is by name only, so every overload of a name reaches the same helper.
			if ("setAutoCommit".equals(method.getName())) {
				setAutoCommit(method, args);
			} else if ("getAutoCommit".equals(method.getName())) {
				result = getAutoCommit(method, args);
			} else if ("rollback".equals(method.getName())) {
				rollback(method, args);
			} else if ("commit".equals(method.getName())) {
				commit(method, args);
			} else if ("setSavepoint".equals(method.getName())) {
				setSavepoint(method, args);
			} else if ("createStatement".equals(method.getName())) {
				result = createStatement(method, args);
			} else if ("prepareStatement".equals(method.getName())) {
				result = prepareStatement(method, args);
			} else {
				result = method.invoke(this._jdbc, args);

			}
			return result;
		} catch (InvocationTargetException e) {
			// Unwrapped so callers see the real driver's SQLException, not the reflection wrapper.
			throw e.getTargetException();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("unexpected invocation exception: "
					+ e.getMessage());
		}
	}

	private Object prepareStatement(Method method, Object[] args)
			throws InvocationTargetException, IllegalAccessException,
			SQLException {
		// Prepared first, so SQL that is not logged returns the driver's own statement.
		PreparedStatement ps = (PreparedStatement) method
				.invoke(_jdbc, args);
		String sql = ((String)args[0]);
		if (mayDisaster(sql) == false)
			return ps;
		
		int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
		int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

		// process the parameters
		if (args.length >= 2) {
			// A second argument must be an Integer and is read as the result set type; a String[]
			// of column names is rejected after closing the real statement.
			if (args[1] instanceof Integer == false) {
				ps.close();
				throw unsupportException(method, args);
			}
			resultSetType = (Integer)args[1];
		}
		// A third Integer is the concurrency; four or more arguments, as with holdability, are
		// rejected.
		if (args.length == 3) {
			if (args[2] instanceof Integer == false)
				throw unsupportException(method, args);
			resultSetConcurrency = (Integer)args[2];
		}else if (args.length > 3) {
			ps.close();
			throw unsupportException(method, args);
		}
		// For example CONCUR_UPDATABLE fails here; only read-only result sets are supported.
		if(resultSetConcurrency != ResultSet.CONCUR_READ_ONLY){
			ps.close();
			throw unsupportException(method, args);
		}
		
		return Proxy.newProxyInstance(this.getClass().getClassLoader(),
				new Class[] {PreparedStatement.class},
				new DisasterPreparedStatement(this, ps, sql));
	}

	/**
	 * Returns, rather than throws, an exception that lists the declared parameter types and then
	 * the argument values, each followed by a comma.
	 */
	public SQLException unsupportException(Method method, Object[] args) {
		Class[] ps = method.getParameterTypes();
		StringBuilder pssb = new StringBuilder();
		StringBuilder argssb = new StringBuilder();
		for(int i=0;i<ps.length;i++){
			pssb.append(ps[i]).append(',');
			argssb.append(args[i].toString()).append(',');
		}
		return new SQLException("Unsupport feature: " + method.getDeclaringClass()+"."+method.getName()+"("+pssb.toString()
				+")\n"+argssb.toString());
	}

	private Object createStatement(Method method, Object[] args)
			throws InvocationTargetException, IllegalAccessException {
		// Every Statement is wrapped, since its SQL is only known when it is executed.
		Statement s = (Statement) method.invoke(_jdbc, args);
		return Proxy.newProxyInstance(this.getClass().getClassLoader(),
				new Class[] {Statement.class}, new DisasterStatement(
						this, s));
	}

	private void setSavepoint(Method method, Object[] args)
			throws SQLException {
		throw new SQLException("Savepoint was unsupported yet.");
	}

	private Object getAutoCommit(Method method, Object[] args) {
		return this._orgAutoCommit;
	}

	private void setAutoCommit(Method method, Object[] args)
			throws InvocationTargetException, IllegalAccessException {
		// Only the reported flag changes; the real connection is untouched.
		this._orgAutoCommit = (Boolean) args[0];
		this._transactionID = null;
	}

	private void commit(Method method, Object[] args) throws SQLException {
		// A failing commit throws before replication is tried; the commit includes log rows
		// written by logDisaster.
		this._jdbc.commit();
		_transactionID = null;
		DisasterJdbcDriver.tryReplication();
	}

	private void rollback(Method method, Object[] args) throws SQLException {
		this._jdbc.rollback();
		_transactionID = null;
	}

	/**
	 * Shared by all connections; each counter changes only under its own lock below.
	 */
	private static int _transactionID_seq = 1;
	private static int _logID_seq = 1;

	/**
	 * @return the orgAutoCommit
	 */
	public boolean isOrgAutoCommit() {
		return _orgAutoCommit;
	}

	private static Object _lockTID = new Object();
	private static Object _lockLogID = new Object();

	/**
	 * In autocommit mode each statement is its own transaction, so every call makes a new id;
	 * otherwise one id lasts until it is cleared.
	 */
	public String getTransactionID() {
		if (_orgAutoCommit) {
			// a new transaction id for every call in autocommit mode
			this.genTransactionID();
			return this._transactionID;
		} else if (this._transactionID == null) {
			genTransactionID();
			return this._transactionID;
		}
		return this._transactionID;
	}

	private void genTransactionID() {
		// The format is startPID.threadName.startTime.sequence, for example
		// "Server.main.<startTime>.7" for sequence 7.
		StringBuilder sb = new StringBuilder();
		sb.append(_startPID).append('.');
		sb.append(Thread.currentThread().getName()).append('.');
		synchronized (_lockTID) {
			sb.append(_startTime).append('.').append(_transactionID_seq);
			_transactionID_seq++;
			this._transactionID = sb.toString();
		}

	}

	private String getLogID() {

		synchronized (_lockLogID) {
			// Milliseconds times 1000 plus a counter cycling from 1 to 999: at millisecond 1234
			// with counter 5 the id is 1234005.
			long logId = System.currentTimeMillis() * 1000L + _logID_seq;
			_logID_seq++;
			if (_logID_seq >= 1000)
				_logID_seq = 1;
			return String.valueOf(logId);
		}
	}

	private static long _startTime = System.currentTimeMillis();
	private static String _startPID;
	static {
		// get _startPID from the stack trace
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// The bottom frame of the loading thread names its entry class; the package is dropped, so
		// a.b.Server becomes Server.
		String top = elements[elements.length - 1].getClassName();
		_startPID = (top.lastIndexOf('.') >= 0) ? top.substring(top.lastIndexOf('.') + 1) : top;
		if(_startPID.length() > 20) _startPID=_startPID.substring(0, 20); //truncated to 20 characters.
	}



	/**
	 * After upper-casing, a fixed prefix length for each statement kind is skipped and the table
	 * name is the next word; statements other than INSERT, UPDATE or DELETE return false.
	 */
	public boolean mayDisaster(String sql) {
		String upperSql = sql.trim().toUpperCase().replace('\t', ' ').replace(
				'\n', ' ');
		String table = null;
		if (upperSql.startsWith("INSERT")) {
			// For example, "INSERT INTO ORDERS (A) VALUES (?)" and "INSERT INTO ORDERS(A) ..." yield ORDERS.
			int idx = "insert into ".length();
			table = upperSql.substring(idx).split("[ (]")[0];
		} else if (upperSql.startsWith("UPDATE")) {
			int idx = "update ".length();
			// For example "UPDATE ORDERS SET A = 1" gives ORDERS.
			table = upperSql.substring(idx, upperSql.indexOf(' ', idx));
		} else if (upperSql.startsWith("DELETE")) {
			int idx = "delete from ".length();
			// the table name may end the statement when there is no WHERE clause
			int end = upperSql.indexOf(' ', idx);
			table = upperSql.substring(idx, end < 0 ? upperSql.length() : end);
		} else {
			return false;
		}

		for (String t : _tables) {
			if (t.compareToIgnoreCase(table) == 0) {
				if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE)) {
					DisasterJdbcDriver.LOG.fine("Found disaster table " + t
							+ " in SQL " + sql);
				}
				return true;
			}
		}
		if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE)) {
			DisasterJdbcDriver.LOG
					.fine("Can not Found disaster table in SQL " + sql);
		}
		return false;
	}
	
	/**
	 * Log the update into the disaster log
	 * @param tid
	 * @param sql
	 * @param paras
	 * @param effectedRows
	 * @return
	 */
	public boolean logDisaster(String tid, String sql, String paras,int effectedRows)throws SQLException{
		// log the sql
		String sqlLog = "INSERT INTO DIASTER$JDBC_LOG (log_id,transaction_id,sql,sql_value,effected_rows,state) VALUES(?,?,?,?,?,?)";
	
		// An SQL failure is logged and reported as false; an error while closing the statement is
		// thrown instead.
		PreparedStatement pss = null;
		try {
			pss = _jdbc.prepareStatement(sqlLog);
			pss.setString(1, getLogID());
			pss.setString(2, tid);
			pss.setString(3, sql);
			if (paras != null) {
				pss.setString(4, paras);
			} else {
				pss.setNull(4, Types.VARCHAR);
			}
			pss.setInt(5, effectedRows);
			pss.setString(6, "A");
			int rows = pss.executeUpdate();
			// Zero inserted rows count as a failure and end in the false result.
			if (rows < 1) {
				throw new SQLException(
						"Can not insert data to Disaster log!");
			}
		} catch (SQLException e1) {
			DisasterJdbcDriver.LOG.log(Level.SEVERE,
					"Can not insert disaster log for update " + sql
							+ ", paras:" + paras + ", tid:" + tid, e1);
			return false;
		}finally{
			if(pss!=null)pss.close();
		}			
		return true;
	}
}
