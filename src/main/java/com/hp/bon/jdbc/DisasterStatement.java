package com.hp.bon.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Proxy handler around a plain Statement. After execute or executeUpdate changes rows, it logs the
 * SQL text with no parameters. It commits for connections that were in auto-commit mode.
 */
public class DisasterStatement implements InvocationHandler {

    public DisasterStatement(DisasterConnection conn, Statement st) {
        _st = st;
        _conn = conn;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object rt = null;
        try {
            // Any method with "Batch" in its name is refused, so addBatch, clearBatch and
            // executeBatch all fail.
            if (method.getName().indexOf("Batch") >= 0) {
                throw new SQLException("Batch operations were not supported yet!");
            } else if ("execute".equals(method.getName())) {
                rt = execute(method, args);
            } else if ("executeUpdate".equals(method.getName())) {
                rt = executeUpdate(method, args);
            } else {
                rt = method.invoke(this._st, args);
            }
            return rt;
        } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        } catch (SQLException se) {
            throw se;
        } catch (Exception e) {
            throw new RuntimeException("unexpected invocation exception: "
                    + e.getMessage());
        }
    }

    private Object executeUpdate(Method method, Object[] args)
            throws InvocationTargetException, IllegalAccessException,
            SQLException {
        if (args.length > 1) {
            //only the plain form is supported; refused before the statement runs
            throw _conn.unsupportException(method, args);
        }
        Object rt = method.invoke(_st, args); //call original method

        int effectedRows = (Integer) rt;
        String sql = (String) args[0];

        // Only SQL the connection accepts for replication is logged. Any other SQL is only
        // committed for an auto-commit caller and returns its result untouched.
        if (!_conn.mayDisaster(sql)) {
            if (_conn.isOrgAutoCommit())
                _st.getConnection().commit(); //the real connection never commits by itself
            return rt; //return directly for none disaster SQL
        }

        String tid = _conn.getTransactionID();

        if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
            DisasterJdbcDriver.LOG.fine("DiasterStatement executeUpdate: TID="
                    + tid + ", SQL " + sql);
        // The null parameter string makes the replay run through a plain Statement.
        _conn.logDisaster(tid, sql, null, effectedRows); //log the disaster

        // The commit is done only after the log entry is written. Replication is then attempted.
        if (_conn.isOrgAutoCommit()) {
            //commit the change on behalf of the original auto-commit mode
            _st.getConnection().commit();
            if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
                DisasterJdbcDriver.LOG
                        .fine("DiasterStatement executeUpdate: commit change by TID:"
                                + tid);

            DisasterJdbcDriver.tryReplication();
        }

        return rt;
    }

    private Object execute(Method method, Object[] args)
            throws InvocationTargetException, IllegalAccessException,
            SQLException {
        if (args.length > 1) {
            //only the plain form is supported; refused before the statement runs
            throw _conn.unsupportException(method, args);
        }
        Object rt = method.invoke(_st, args); //call original method
        Boolean success = (Boolean) rt;

        if (success) {
            return rt; //a result set was returned, nothing to log
        }

        String sql = (String) args[0];

        if (!_conn.mayDisaster(sql)) {
            if (_conn.isOrgAutoCommit())
                _st.getConnection().commit(); //the real connection never commits by itself
            return rt; //return directly for none disaster SQL
        }

        String tid = _conn.getTransactionID();

        if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
            DisasterJdbcDriver.LOG.fine("DiasterStatement execute: TID=" + tid
                    + ", SQL " + sql);

        // This row count is compared again when the statement is replayed.
        _conn.logDisaster(tid, sql, null, _st.getUpdateCount());

        if (_conn.isOrgAutoCommit()) {
            //commit the change on behalf of the original auto-commit mode
            _st.getConnection().commit();
            if (DisasterJdbcDriver.LOG.isLoggable(Level.FINE))
                DisasterJdbcDriver.LOG
                        .fine("DiasterStatement execute: commit change by TID:"
                                + tid);

            DisasterJdbcDriver.tryReplication();
        }

        return rt;
    }

    private DisasterConnection _conn;
    private Statement _st; //original statement
}
